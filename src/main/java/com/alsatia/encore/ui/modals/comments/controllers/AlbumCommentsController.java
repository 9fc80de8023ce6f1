/*
 * Connects CommentsController's four hooks to the album endpoints of the SDK's social REST client.
 * The initial load and load-more ask for a page of the given size, and load-more passes the oldest
 * timestamp as the last argument. A poll passes no size and puts the latest timestamp in the
 * middle argument so that only newer comments come back. Each request gets the base-class callback
 * for its kind, which updates paging state and notifies the listener.
 */
package com.alsatia.encore.ui.modals.comments.controllers;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.requests.PostCommentBody;

public class AlbumCommentsController extends CommentsController {

    public AlbumCommentsController(@NonNull String itemId, @NonNull String userCtxId,
                                   @NonNull CommentsListener commentsListener) {
        super(itemId, userCtxId, commentsListener);
    }

    @Override
    protected void initCommentsList(String userId, String itemId, int size) {
        EncoreSdk.get().getRestClient().getSocial().getAlbums().getComments(userId, itemId, size,
                null, null, getCallback(CALLBACK_INITIAL_REQUEST));
    }

    @Override
    protected void loadMoreComments(String userId, String itemId, int size, int oldestItemTs) {
        EncoreSdk.get().getRestClient().getSocial().getAlbums().getComments(userId, itemId, size,
                null, oldestItemTs, getCallback(CALLBACK_LOAD_MORE));
    }

    @Override
    protected void pollRefreshComments(String userId, String itemId, int latestItemTs) {
        EncoreSdk.get().getRestClient().getSocial().getAlbums().getComments(userId, itemId,
                null, latestItemTs, null, getCallback(CALLBACK_REFRESH_POLL));
    }

    @Override
    protected void postComment(String userId, String itemId, String comment) {
        // New comments reach the UI only through the listener's onPostCommentSuccess, not through
        // the list callbacks.
        EncoreSdk.get().getRestClient().getSocial().getAlbums().postComment(userId, itemId,
                new PostCommentBody(comment), getPostCommentCallback());
    }
}
