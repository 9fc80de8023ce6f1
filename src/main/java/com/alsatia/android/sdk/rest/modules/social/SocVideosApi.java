/*
 * Handles social actions on videos: reporting plays in bulk, and liking, unliking, listing
 * comments on and posting comments to one video id. Every call is asynchronous and delivers its
 * result to an EncoreCallback. All calls except registerPlays also send the context id header.
 */
package com.alsatia.android.sdk.rest.modules.social;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.profiling.PlayInfo;
import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.android.sdk.rest.pojo.social.actions.LikePojo;
import com.alsatia.android.sdk.rest.pojo.social.post.VideoSocialPostPojo;
import com.alsatia.android.sdk.rest.requests.PostCommentBody;
import com.alsatia.android.sdk.rest.responses.SocialListItemsResponse;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SocVideosApi {

    /**
     * Posts the whole PlayInfo list as one body to a path with no video id, and receives a list of
     * VideoSocialPostPojo back. It sends no context id header.
     */
    @POST("/api/social/videos/register_plays")
    void registerPlays(@Body List<PlayInfo> video, EncoreCallback<List<VideoSocialPostPojo>> callback);

    /**
     * Sets the JSON content type by header because this POST declares no body.
     */
    @Headers("content-type: application/json; charset=utf-8")
    @POST("/api/social/video/{video_id}/likes")
    void like(
            @Header("x-context-id") String contextId,
            @Path("video_id") String videoId,
            EncoreCallback<LikePojo> callback
    );

    /**
     * Removes the like with a DELETE on the same path; the callback receives a Boolean.
     */
    @DELETE("/api/social/video/{video_id}/likes")
    void unlike(
            @Header("x-context-id") String contextId,
            @Path("video_id") String videoId,
            EncoreCallback<Boolean> callback
    );

    /**
     * limit, since and until are dropped from the query when null.
     */
    @GET("/api/social/video/{video_id}/comments")
    void getComments(
            @Header("x-context-id") String contextId,
            @Path("video_id") String videoId,
            @Query("limit") @Nullable Integer limit,
            @Query("since") @Nullable Integer since,
            @Query("until") @Nullable Integer until,
            EncoreCallback<SocialListItemsResponse<SocialComment>> callback
    );

    /**
     * The PostCommentBody is sent as the request body, and a SocialComment comes back.
     */
    @POST("/api/social/video/{video_id}/comments")
    void postComment(
            @Header("x-context-id") String contextId,
            @Path("video_id") String videoId,
            @Body PostCommentBody body,
            EncoreCallback<SocialComment> callback
    );

}
