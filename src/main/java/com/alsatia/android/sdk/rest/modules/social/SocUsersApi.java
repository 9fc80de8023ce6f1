/*
 * Lists, adds and removes follows for one user, named by the user id in each path. Each request
 * sends the caller's context id header, and results come back asynchronously through an
 * EncoreCallback.
 */
package com.alsatia.android.sdk.rest.modules.social;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.android.sdk.rest.responses.FollowsListItemsResponse;
import com.alsatia.android.sdk.rest.responses.social.FollowResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SocUsersApi {

    /**
     * All four query values are optional and are omitted when null; for example passing only
     * filter "abc" yields ?filter=abc.
     */
    @GET("/api/social/user/{user_id}/follows")
    void follows(
            @Header("x-context-id") String contextId,
            @Path("user_id") String userId,
            @Nullable @Query("entity_type") String entityType,
            @Nullable @Query("limit") Integer limit,
            @Nullable @Query("from") String from,
            @Nullable @Query("filter") String filter,
            EncoreCallback<FollowsListItemsResponse<SocialEntityPojo>> callback);

    /**
     * This POST has no body, so the JSON content type is supplied by the header annotation.
     */
    @Headers("content-type: application/json; charset=utf-8")
    @POST("/api/social/user/{user_id}/follows")
    void followUser(@Header("x-context-id") String contextId,
                    @Path("user_id") String userId,
                    @NotNull EncoreCallback<FollowResponse> callback);

    /**
     * A DELETE on the same follows URL reverses followUser, and the callback receives a Boolean.
     */
    @DELETE("/api/social/user/{user_id}/follows")
    void unfollowUser(
            @Header("x-context-id") String contextId,
            @Path("user_id") String userId,
            @NotNull EncoreCallback<Boolean> callback
    );

}
