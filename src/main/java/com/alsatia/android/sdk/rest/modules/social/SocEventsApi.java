/*
 * Lets the caller like, unlike, list comments on and comment on one event, whose id fills the path
 * of every request. Each call also sends the context id header and reports its result
 * asynchronously to an EncoreCallback.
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

public interface SocEventsApi {

    /**
     * POST with no body, so the header sets the content type to JSON.
     */
    @Headers("content-type: application/json; charset=utf-8")
    @POST("/api/social/event/{event_id}/likes")
    void like(
            @Header("x-context-id") String contextId,
            @Path("event_id") String eventId,
            EncoreCallback<LikePojo> callback
    );

    /**
     * Undoes like by sending a DELETE to the same likes URL; the result arrives as a Boolean.
     */
    @DELETE("/api/social/event/{event_id}/likes")
    void unlike(
            @Header("x-context-id") String contextId,
            @Path("event_id") String eventId,
            EncoreCallback<Boolean> callback
    );

    /**
     * A null limit, since or until is left out of the query string.
     */
    @GET("/api/social/event/{event_id}/comments")
    void getComments(
            @Header("x-context-id") String contextId,
            @Path("event_id") String eventId,
            @Query("limit") @Nullable Integer limit,
            @Query("since") @Nullable Integer since,
            @Query("until") @Nullable Integer until,
            EncoreCallback<SocialListItemsResponse<SocialComment>> callback
    );

    /**
     * The comment itself travels as the PostCommentBody request body, and the callback receives a
     * SocialComment.
     */
    @POST("/api/social/event/{event_id}/comments")
    void postComment(
            @Header("x-context-id") String contextId,
            @Path("event_id") String eventId,
            @Body PostCommentBody body,
            EncoreCallback<SocialComment> callback
    );

}
