/*
 * Loads one item's comments page by page and polls for newer ones; subclasses make the REST calls
 * through four abstract hooks. bindItem resets the paging state and starts the first page.
 * Callbacks from getCallback copy the oldest and latest cursors and the paging flags from each
 * response, and load-more and polling read them to build their next requests. Each list callback
 * captures mBindGeneration, so results that arrive after a rebind are dropped. onResume and
 * onPause start and stop a repeating poll on the UI handler and should be called in pairs.
 */
package com.alsatia.encore.ui.modals.comments.controllers;

import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.android.sdk.rest.pojo.social.SocialMetaPojo;
import com.alsatia.android.sdk.rest.responses.SocialListItemsResponse;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.stats.StatsMgr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class CommentsController {

    private final String TAG = getClass().getSimpleName();

    /**
     * Both the first page and each later page ask for 25 comments.
     */
    static final int NUM_INITIAL_COMMENTS_LOAD = 25;
    static final int NUM_LOAD_MORE_COMMENTS = 25;
    public static final boolean INJECT_POST_COMMENT_LOCALLY = false;

    public static final int CALLBACK_INITIAL_REQUEST = 0;
    public static final int CALLBACK_LOAD_MORE = 1;
    public static final int CALLBACK_REFRESH_POLL = 2;

    @IntDef({CALLBACK_INITIAL_REQUEST, CALLBACK_LOAD_MORE, CALLBACK_REFRESH_POLL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommentCallback {
    }

    /**
     * 60 * 1000 = 60000 ms, so there is at most one poll a minute while polling is on.
     */
    private static final long POLL_TIMEOUT = 60 * 1000;

    Handler mUiHandler;
    String mItemId;
    CommentsController.CommentsListener mCommentsListener;
    String mUserCtxId;
    /**
     * latest and oldest hold numeric timestamps as strings, starting at "0". They are parsed with
     * Integer.valueOf when a request is sent, so a value from the server that is not an int throws
     * NumberFormatException.
     */
    String latest;
    String oldest;
    int total;
    boolean isFirst;
    boolean isLast;
    boolean mLoadingInProgress;
    boolean mIsPolling;
    /**
     * Bumped by every bindItem call; callbacks compare it with the value captured when they were
     * created.
     */
    int mBindGeneration;

    /**
     * The constructor binds at once, so a non-null id fires the first request from inside the
     * super constructor, before a subclass constructor body has run. Subclass hooks must therefore
     * not rely on subclass fields.
     */
    public CommentsController(@NonNull String itemId, @NonNull String userCtxId,
                              @NonNull CommentsController.CommentsListener listener) {
        latest = "0";
        oldest = "0";

        mUiHandler = Encore.get().getUiHandler();
        mCommentsListener = listener;
        mUserCtxId = userCtxId;

        bindItem(itemId);
    }

    public void onResume() {
        startCommentPolling();
    }

    public void onPause() {
        stopCommentPolling();
    }

    /**
     * Forwards to load-more, which does nothing when all pages are loaded or a load is still in
     * flight.
     */
    public void requestLoadMode() {
        onLoadMoreInternal();
    }

    public void requestPollRefresh() {
        onPollRefreshInternal();
    }

    /**
     * A null id leaves the controller unbound: the meta is reset and no request is made. Binding
     * the same id again still bumps the generation, so its in-flight responses are dropped and the
     * first page is reloaded. A poll already running keeps going and picks up the new id.
     */
    public void bindItem(String itemId) {
        mItemId = itemId;
        mBindGeneration++;
        resetMeta();
        if (mItemId != null) {
            initCommentsInternal();
        }
    }

    public void postComment(String comment) {
        // Whitespace-only text is rejected; "  hi " is sent as "hi".
        if (!isValidComment(comment)) {
            throw new IllegalArgumentException("invalid comment: " + comment);
        }

        postComment(mUserCtxId, mItemId, comment.trim());
    }

    // --------------
    // HELPERS
    // --------------

    public boolean isLoadingInProgress() {
        return mLoadingInProgress;
    }

    public boolean hasLoadedAllItems() {
        return isLast;
    }

    /**
     * Both null and empty ids count as unbound, which stops polling from starting and makes a
     * scheduled poll skip its request.
     */
    public boolean isBoundToItem() {
        return !TextUtils.isEmpty(mItemId);
    }

    public boolean isValidComment(String comment) {
        return comment != null && !comment.trim().isEmpty();
    }

    // --------------------
    // INTERNAL HELPERS
    // --------------------

    protected SimpleCallback<SocialListItemsResponse<SocialComment>> getCallback(@CommentCallback int type) {
        SimpleCallback<SocialListItemsResponse<SocialComment>> callback;
        // The generation is captured when the request is issued. For example, bind A (generation
        // 1) and request, then bind B (generation 2): A's response sees 1 != 2 and is ignored.
        final int generation = mBindGeneration;
        switch (type) {
            case CALLBACK_INITIAL_REQUEST:
                callback = new SimpleCallback<SocialListItemsResponse<SocialComment>>() {

                    @Override
                    public void onSuccess(SocialListItemsResponse<SocialComment> data) {
                        if (generation != mBindGeneration) {
                            return;
                        }
                        // Meta is updated before the listener call, so isLast and total are
                        // already current when the listener runs.
                        updateMeta(data.getMeta(), type);
                        Logger.d(TAG, "> initial load complete: " + data.getItems().size() +
                                " items");
                        mCommentsListener.onInitialDataset(data.getItems());
                    }

                    @Override
                    public void onFailure() {
                        Logger.w(TAG, "load comments: failed");
                    }

                    @Override
                    public void onPostResultCallback() {
                        if (generation != mBindGeneration) {
                            return;
                        }
                        setLoadingInProgress(false);
                        // The listener is told only when no more pages exist, either on the last
                        // page or with zero total; nothing is sent when more remain.
                        if (isLast || total == 0) {
                            mCommentsListener.hasMoreData(false);
                        }
                    }
                };
                break;
            case CALLBACK_LOAD_MORE:
                callback = new SimpleCallback<SocialListItemsResponse<SocialComment>>() {
                    @Override
                    public void onSuccess(SocialListItemsResponse<SocialComment> data) {
                        if (generation != mBindGeneration) {
                            return;
                        }
                        updateMeta(data.getMeta(), type);
                        Logger.d(TAG, "> load more complete");
                        mCommentsListener.onMoreCommentsLoaded(data.getItems());
                        // After each extra page the listener learns whether more pages remain.
                        mCommentsListener.hasMoreData(!isLast);
                    }

                    @Override
                    public void onFailure() {
                        Logger.w(TAG, "load more comments: failed");
                    }

                    @Override
                    public void onPostResultCallback() {
                        // A stale load-more leaves the flag alone, because after a rebind the flag
                        // belongs to the new item's initial request.
                        if (generation == mBindGeneration) {
                            setLoadingInProgress(false);
                        }
                    }
                };
                break;
            case CALLBACK_REFRESH_POLL:
                // The poll callback does not touch mLoadingInProgress, so polls can run alongside
                // initial and load-more requests.
                callback = new SimpleCallback<SocialListItemsResponse<SocialComment>>() {

                    @Override
                    public void onSuccess(SocialListItemsResponse<SocialComment> data) {
                        if (generation != mBindGeneration) {
                            return;
                        }
                        updateMeta(data.getMeta(), type);
                        int newItemsCount = data.getItems().size();
                        // Empty poll results are not passed to the listener.
                        if (newItemsCount > 0) {
                            mCommentsListener.onNewerCommentsLoaded(data.getItems());
                        }
                        Logger.d(TAG, "> refresh complete, new items: " + newItemsCount);
                    }

                    @Override
                    public void onFailure() {
                        Logger.w(TAG, "load comments refresh: failed");
                    }
                };
                break;
            default:
                throw new RuntimeException("Unknown comment callback type: " + type);
        }
        return callback;
    }

    protected final SimpleCallback<SocialComment> getPostCommentCallback() {
        // This callback has no generation check, so a post result still reaches the listener after
        // a rebind. The stats are recorded before the listener is notified.
        return new SimpleCallback<SocialComment>() {
            @Override
            public void onSuccess(SocialComment data) {
                Logger.d(TAG, "comment posted successful");
                StatsMgr.get().registerComment(data);
                mCommentsListener.onPostCommentSuccess(data);
            }

            @Override
            public void onFailure() {
                Logger.d(TAG, "comment post failed");
                mCommentsListener.onPostCommentFailure();
            }
        };
    }


    // -------------------------
    // INTERNAL HELPERS: LOADING
    // -------------------------

    private final Runnable mPollRefreshRunnable = new Runnable() {
        // Reschedules itself every POLL_TIMEOUT as long as mIsPolling is true. While unbound it
        // skips the request but keeps the schedule, so polling resumes once an item is bound.
        @Override
        public void run() {
            if (mIsPolling) {
                if (isBoundToItem()) {
                    onPollRefreshInternal();
                }
                mUiHandler.postDelayed(this, POLL_TIMEOUT);
            }
        }
    };

    private void startCommentPolling() {
        // The guard prevents posting the runnable twice, which would double the poll rate. The
        // first poll comes a full interval after start, not immediately.
        if (!mIsPolling && isBoundToItem()) {
            mIsPolling = true;
            mUiHandler.postDelayed(mPollRefreshRunnable, POLL_TIMEOUT);
            Logger.i(TAG, "Started comment polling (every X secs)");
        }
    }

    private void stopCommentPolling() {
        if (mIsPolling) {
            mIsPolling = false;
            mUiHandler.removeCallbacks(mPollRefreshRunnable);
            Logger.i(TAG, "Stopped comment polling");
        }
    }

    /**
     * "0" cursors give Integer.valueOf a valid number before any response has arrived.
     */
    private void resetMeta() {
        isFirst = false;
        isLast = false;
        oldest = "0";
        latest = "0";
        total = 0;
    }

    /**
     * The initial load sets every field. Load-more moves only oldest and the flags, and a poll
     * moves only latest. Empty cursors in a response keep the previous value, so the next request
     * still has a number to send; total is always replaced.
     */
    private void updateMeta(SocialMetaPojo meta, @CommentCallback int callbackType) {
        switch (callbackType) {
            case CALLBACK_INITIAL_REQUEST:
                this.isFirst = meta.isFirst;
                this.isLast = meta.isLast;
                if (!TextUtils.isEmpty(meta.oldest)) {
                    this.oldest = meta.oldest;
                }
                if (!TextUtils.isEmpty(meta.latest)) {
                    this.latest = meta.latest;
                }
                this.total = meta.total;
                break;
            case CALLBACK_LOAD_MORE:
                this.isFirst = meta.isFirst;
                this.isLast = meta.isLast;
                if (!TextUtils.isEmpty(meta.oldest)) {
                    this.oldest = meta.oldest;
                }
                this.total = meta.total;
                break;
            case CALLBACK_REFRESH_POLL:
                if (!TextUtils.isEmpty(meta.latest)) {
                    this.latest = meta.latest;
                }
                this.total = meta.total;
                break;
            default:
                break;
        }
    }

    private void setLoadingInProgress(boolean loadingInProgress) {
        mLoadingInProgress = loadingInProgress;
    }

    protected abstract void initCommentsList(String userId, String itemId, int size);

    protected abstract void loadMoreComments(String userId, String itemId, int size,
                                             int oldestItemTs);

    protected abstract void pollRefreshComments(String userId, String itemId, int latestItemTs);

    protected abstract void postComment(String userId, String itemId, String comment);

    // ---------------
    // INTERNAL LOAD VALUES
    // ---------------

    private void initCommentsInternal() {
        Logger.d(TAG, "Loading latest " + NUM_INITIAL_COMMENTS_LOAD + " comments");
        setLoadingInProgress(true);
        initCommentsList(mUserCtxId, mItemId, NUM_INITIAL_COMMENTS_LOAD);
    }

    private void onLoadMoreInternal() {
        // Ignored after the last page or while any load, including the initial one, is in flight.
        if (!isLast && !mLoadingInProgress) {
            Logger.d(TAG, "Loading more " + NUM_LOAD_MORE_COMMENTS + " comments");
            setLoadingInProgress(true);
            // The string cursor is parsed to an int, so "12345" is sent as 12345, and "0" is sent
            // before any page has arrived.
            loadMoreComments(mUserCtxId, mItemId, NUM_LOAD_MORE_COMMENTS, Integer.valueOf(oldest));
        }
    }

    private void onPollRefreshInternal() {
        Logger.d(TAG, "Polling for new comments..");
        // Polling does not check mLoadingInProgress.
        pollRefreshComments(mUserCtxId, mItemId, Integer.valueOf(latest));
    }


    // -----------------
    // INTERFACES
    // -----------------

    public interface CommentsListener {
        void onInitialDataset(ArrayList<SocialComment> initialComments);

        void onMoreCommentsLoaded(ArrayList<SocialComment> moreComments);

        void onNewerCommentsLoaded(List<SocialComment> newerComments);

        void onPostCommentSuccess(SocialComment comment);

        void onPostCommentFailure();

        void hasMoreData(boolean hasMoreData);
    }

}
