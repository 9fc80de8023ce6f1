/*
 * Handles the follow and comment operations for one artist, named by the artist id in each path,
 * and sends the caller's context id header with every request. Follows are listed with optional
 * filters, added by a bodiless POST and removed by a DELETE on the same URL. Comments are paged by
 * optional limit, since and until values and posted with a PostCommentBody. Every result comes
 * back asynchronously through an EncoreCallback.
 */
package com.alsatia.android.sdk.rest.modules.social;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.android.sdk.rest.requests.PostCommentBody;
import com.alsatia.android.sdk.rest.responses.FollowsListItemsResponse;
import com.alsatia.android.sdk.rest.responses.SocialListItemsResponse;
import com.alsatia.android.sdk.rest.responses.social.FollowResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SocArtistsApi {

    /**
     * Each nullable query argument is dropped when null; for example entityType null, limit 10,
     * from null and filter null send only limit=10. from is a String here, unlike the Integer
     * bounds used for comments.
     */
    @GET("/api/social/artist/{artist_id}/follows")
    void follows(
            @Header("x-context-id") String contextId,
            @Path("artist_id") String artistId,
            @Nullable @Query("entity_type") String entityType,
            @Nullable @Query("limit") Integer limit,
            @Nullable @Query("from") String from,
            @Nullable @Query("filter") String filter,
            EncoreCallback<FollowsListItemsResponse<SocialEntityPojo>> callback);

    /**
     * No body is declared, so the JSON content type is set by header for this POST.
     */
    @Headers("content-type: application/json; charset=utf-8")
    @POST("/api/social/artist/{artist_id}/follows")
    void followArtist(@Header("x-context-id") String contextId,
                           @Path("artist_id") String artistId,
                           @NotNull EncoreCallback<FollowResponse> callback);

    /**
     * A DELETE on the same follows URL reverses followArtist, and the callback receives a Boolean.
     */
    @DELETE("/api/social/artist/{artist_id}/follows")
    void unfollowArtist(
            @Header("x-context-id") String contextId,
            @Path("artist_id") String artistId,
            @NotNull EncoreCallback<Boolean> callback
    );

    /**
     * Any of limit, since or until passed as null is omitted from the query.
     */
    @GET("/api/social/artist/{artist_id}/comments")
    void getComments(
            @Header("x-context-id") String contextId,
            @Path("artist_id") String artistId,
            @Query("limit") @Nullable Integer limit,
            @Query("since") @Nullable Integer since,
            @Query("until") @Nullable Integer until,
            EncoreCallback<SocialListItemsResponse<SocialComment>> callback
    );

    /**
     * The adapter's converter serializes the PostCommentBody as the request body, and the callback
     * receives a SocialComment.
     */
    @POST("/api/social/artist/{artist_id}/comments")
    void postComment(
            @Header("x-context-id") String contextId,
            @Path("artist_id") String artistId,
            @Body PostCommentBody body,
            EncoreCallback<SocialComment> callback
    );

}
