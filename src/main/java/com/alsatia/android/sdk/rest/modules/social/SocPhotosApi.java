/*
 * Likes, unlikes, lists comments on and posts comments to a single photo. Each request is
 * addressed by the photo id in its path and carries the caller's context id header. Responses go
 * asynchronously to the EncoreCallback given last.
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

public interface SocPhotosApi {

    /**
     * Declares no body, so the content type is set to JSON by header.
     */
    @Headers("content-type: application/json; charset=utf-8")
    @POST("/api/social/photo/{photo_id}/likes")
    void like(@Header("x-context-id") String contextId,
                   @Path("photo_id") String photoId,
                   EncoreCallback<LikePojo> callback
    );

    /**
     * Reverses like with a DELETE on the same likes path; the outcome comes back as a Boolean.
     */
    @DELETE("/api/social/photo/{photo_id}/likes")
    void unlike(
        @Header("x-context-id") String contextId,
        @Path("photo_id") String photoId,
            EncoreCallback<Boolean> callback
    );

    /**
     * Any of limit, since or until left null is omitted, so passing limit 5 alone sends ?limit=5.
     */
    @GET("/api/social/photo/{photo_id}/comments")
    void getComments(
            @Header("x-context-id") String contextId,
            @Path("photo_id") String photoId,
            @Query("limit") @Nullable Integer limit,
            @Query("since") @Nullable Integer since,
            @Query("until") @Nullable Integer until,
            EncoreCallback<SocialListItemsResponse<SocialComment>> callback
    );

    /**
     * Sends the PostCommentBody as the request body; the callback receives a SocialComment.
     */
    @POST("/api/social/photo/{photo_id}/comments")
    void postComment(
            @Header("x-context-id") String contextId,
            @Path("photo_id") String photoId,
            @Body PostCommentBody body,
            EncoreCallback<SocialComment> callback
    );

}
