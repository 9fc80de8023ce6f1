/*
 * Wraps the like and comment endpoints for a single playable item, whose id is placed in every
 * path along with a context id header. Each method is asynchronous and reports back through the
 * EncoreCallback in last position.
 */
package com.alsatia.android.sdk.rest.modules.social;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.android.sdk.rest.pojo.social.actions.LikePojo;
import com.alsatia.android.sdk.rest.requests.PostCommentBody;
import com.alsatia.android.sdk.rest.responses.SocialListItemsResponse;

import org.jetbrains.annotations.Nullable;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SocPlayablesApi {

    /**
     * POST without a body, so the content type is given explicitly as JSON.
     */
    @Headers("content-type: application/json; charset=utf-8")
    @POST("/api/social/playable/{playable_id}/likes")
    void like(
            @Header("x-context-id") String contextId,
            @Path("playable_id") String playableId,
            EncoreCallback<LikePojo> callback
    );

    /**
     * A DELETE against the same likes path removes the like; the callback receives a Boolean.
     */
    @DELETE("/api/social/playable/{playable_id}/likes")
    void unlike(
        @Header("x-context-id") String contextId,
        @Path("playable_id") String playableId,
            EncoreCallback<Boolean> callback
    );

    /**
     * Null values for limit, since or until are left out. With all three null, only the bare
     * comments URL is requested.
     */
    @GET("/api/social/playable/{playable_id}/comments")
    void getComments(
            @Header("x-context-id") String contextId,
            @Path("playable_id") String playableId,
            @Query("limit") @Nullable Integer limit,
            @Query("since") @Nullable Integer since,
            @Query("until") @Nullable Integer until,
            EncoreCallback<SocialListItemsResponse<SocialComment>> callback
    );

    /**
     * The PostCommentBody becomes the request body, and a SocialComment is returned to the
     * callback.
     */
    @POST("/api/social/playable/{playable_id}/comments")
    void postComment(
            @Header("x-context-id") String contextId,
            @Path("playable_id") String playableId,
            @Body PostCommentBody body,
            EncoreCallback<SocialComment> callback
    );

}
