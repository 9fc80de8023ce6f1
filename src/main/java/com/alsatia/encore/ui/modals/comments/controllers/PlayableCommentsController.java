/*
 * Loads and posts comments for a playable by passing the activity id, the media id and the shared
 * callbacks to the SDK's playables REST service. The CommentsController base class chooses when
 * each request runs and which named callback handles its reply.
 */
package com.alsatia.encore.ui.modals.comments.controllers;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.requests.PostCommentBody;

public class PlayableCommentsController extends CommentsController {

    public PlayableCommentsController(@NonNull String id, @NonNull String ctxId,
                                      @NonNull CommentsListener listener) {
        super(id, ctxId, listener);
    }

    @Override
    protected void initCommentsList(String activityId, String mediaId, int initialLimit) {
        // Opens the list with a limit of initialLimit and nulls in both of the following argument
        // slots. The reply goes to the CALLBACK_INITIAL_REQUEST handler.
        EncoreSdk.get().getRestClient().
                getSocial().getPlayables().getComments(activityId, mediaId, initialLimit,
                null, null, getCallback(CALLBACK_INITIAL_REQUEST));
    }

    @Override
    protected void loadMoreComments(String activityId, String mediaId, int pageSize, int level) {
        // Unlike the poll below, level goes in the fifth argument slot and the fourth stays null.
        EncoreSdk.get().getRestClient().getSocial().getPlayables().getComments(activityId,
                mediaId, pageSize, null, level,
                getCallback(CALLBACK_LOAD_MORE));
    }

    @Override
    protected void pollRefreshComments(String activityId, String mediaId, int level) {
        // The count is null here and level goes in the fourth slot, so a poll is asked for by
        // position rather than by size.
        EncoreSdk.get().getRestClient().
                getSocial().getPlayables().getComments(activityId, mediaId, null,
                level, null, getCallback(CALLBACK_REFRESH_POLL));
    }

    @Override
    protected void postComment(String userId, String mediaId, String comment) {
        EncoreSdk.get().getRestClient().getSocial().getPlayables().
                postComment(userId, mediaId, new PostCommentBody(comment),
                        getPostCommentCallback());
    }
}
