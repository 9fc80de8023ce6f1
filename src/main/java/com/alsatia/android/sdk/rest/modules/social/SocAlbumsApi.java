/*
 * Likes, unlikes, lists comments on and posts comments to one album, named by the album id in each
 * path. Every call sends the caller's context id in the x-context-id header and reports its result
 * asynchronously through an EncoreCallback.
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

public interface SocAlbumsApi {

    /**
     * This POST declares no body, so the JSON content type is set explicitly by header.
     */
    @Headers("content-type: application/json; charset=utf-8")
    @POST("/api/social/album/{album_id}/likes")
    void like(
            @Header("x-context-id") String contextId,
            @Path("album_id") String albumId,
            EncoreCallback<LikePojo> callback
    );

    /**
     * Removes the like with a DELETE on the same path that like posts to; the callback receives a
     * Boolean.
     */
    @DELETE("/api/social/album/{album_id}/likes")
    void unlike(
        @Header("x-context-id") String contextId,
        @Path("album_id") String albumId,
            EncoreCallback<Boolean> callback
    );

    /**
     * limit, since and until are optional, and any passed as null is left out of the query string.
     * So getComments(ctx, id, null, null, null, cb) requests the bare comments URL.
     */
    @GET("/api/social/album/{album_id}/comments")
    void getComments(
            @Header("x-context-id") String contextId,
            @Path("album_id") String albumId,
            @Query("limit") @Nullable Integer limit,
            @Query("since") @Nullable Integer since,
            @Query("until") @Nullable Integer until,
            EncoreCallback<SocialListItemsResponse<SocialComment>> callback
    );

    @POST("/api/social/album/{album_id}/comments")
    void postComment(
            @Header("x-context-id") String contextId,
            @Path("album_id") String albumId,
            @Body PostCommentBody body,
            EncoreCallback<SocialComment> callback
    );

}
