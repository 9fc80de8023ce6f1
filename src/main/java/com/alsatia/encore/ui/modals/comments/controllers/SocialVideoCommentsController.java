/*
 * Loads and posts comments for a social video through the SDK's videos REST service, using the
 * same argument layout as the playable controller. CommentsController decides when each request
 * runs and routes replies through its named callbacks.
 */
package com.alsatia.encore.ui.modals.comments.controllers;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.requests.PostCommentBody;

public class SocialVideoCommentsController extends CommentsController {

    public SocialVideoCommentsController(@NonNull String socialId, @NonNull String ctxId,
                                         @NonNull CommentsListener listener) {
        super(socialId, ctxId, listener);
    }

    @Override
    protected void initCommentsList(String activityId, String socialId, int limit) {
        // The first load passes only a limit and leaves both position slots null. Its reply is
        // handled by CALLBACK_INITIAL_REQUEST.
        EncoreSdk.get().getRestClient().getSocial().getVideos().getComments(activityId, socialId,
                limit, null, null, getCallback(CALLBACK_INITIAL_REQUEST));
    }

    @Override
    protected void loadMoreComments(String activityId, String socialId, int limit, int until) {
        // Paging puts until in the fifth slot, so the server returns up to limit comments bounded
        // by that value.
        EncoreSdk.get().getRestClient().getSocial().getVideos().getComments(activityId, socialId,
                limit, null, until, getCallback(CALLBACK_LOAD_MORE));
    }

    @Override
    protected void pollRefreshComments(String userId, String socialId, int start) {
        // A refresh poll sends no limit and puts start in the fourth slot, the opposite slot from
        // paging.
        EncoreSdk.get().getRestClient().getSocial().getVideos().getComments(userId, socialId,
                null, start, null, getCallback(CALLBACK_REFRESH_POLL));
    }

    @Override
    protected void postComment(String userId, String socialId, String comment) {
        EncoreSdk.get().getRestClient().getSocial().getVideos().
                postComment(userId, socialId, new PostCommentBody(comment), getPostCommentCallback());
    }
}
