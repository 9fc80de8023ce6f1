/*
 * Fills CommentsController's hooks with the photo comment endpoints of the SDK's social client.
 * Initial and load-more requests ask for a page of the given size, and load-more passes the oldest
 * timestamp last to step back through older comments. Polls pass a null size and the latest
 * timestamp in the middle to get only newer comments. Each call uses the base-class callback for
 * its request kind, which keeps the paging state and listener in sync.
 */
package com.alsatia.encore.ui.modals.comments.controllers;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.requests.PostCommentBody;

public class PhotoCommentsController extends CommentsController {

    public PhotoCommentsController(@NonNull String itemId, @NonNull String userCtxId,
                                   @NonNull CommentsListener commentsListener) {
        super(itemId, userCtxId, commentsListener);
    }

    @Override
    protected void initCommentsList(String userId, String itemId, int size) {
        EncoreSdk.get().getRestClient().getSocial().getPhotos().getComments(userId, itemId, size,
                null, null, getCallback(CALLBACK_INITIAL_REQUEST));
    }

    @Override
    protected void loadMoreComments(String userId, String itemId, int size, int oldestItemTs) {
        EncoreSdk.get().getRestClient().getSocial().getPhotos().getComments(userId, itemId, size,
                null, oldestItemTs, getCallback(CALLBACK_LOAD_MORE));
    }

    @Override
    protected void pollRefreshComments(String userId, String itemId, int latestItemTs) {
        EncoreSdk.get().getRestClient().getSocial().getPhotos().getComments(userId, itemId, null,
                latestItemTs, null, getCallback(CALLBACK_REFRESH_POLL));
    }

    @Override
    protected void postComment(String userId, String itemId, String comment) {
        // Posting does not change the paging cursors; the listener gets the new comment through
        // the shared post callback.
        EncoreSdk.get().getRestClient().getSocial().getPhotos().postComment(userId, itemId,
                new PostCommentBody(comment), getPostCommentCallback());
    }

}
