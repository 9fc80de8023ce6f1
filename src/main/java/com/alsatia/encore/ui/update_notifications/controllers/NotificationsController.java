/*
 * Keeps the paging state for one context's notification list and sends two kinds of pull requests
 * to the notifications API: one for items newer than the latest known marker and one for older
 * pages that follows a next cursor. Each successful response first updates the cursor fields from
 * its meta, then goes to the updates manager, and its items then go to the listener. Two
 * in-progress flags stop a second request of the same kind while one is pending. Mark-as-read
 * calls change the manager's local state before the request is sent, and after an OK response they
 * refresh the notification meta before passing each callback stage on to the caller.
 */
package com.alsatia.encore.ui.update_notifications.controllers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.modules.notifications.NotificationsApi;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationPojo;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationsListMeta;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.responses.EncoreResponse;
import com.alsatia.android.sdk.rest.responses.notifications.NotificationItemsResponse;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.update_notifications.UpdatesMgr;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsController {
    private final String TAG = NotificationsController.class.getSimpleName();

    /**
     * When true and the updates manager holds cached meta, creation shows the cached items and
     * then fetches newer ones instead of loading the first page.
     */
    private static final boolean LOAD_FROM_CACHE_IF_AVAILABLE = true;

    /**
     * On success the pre-result method is called before the meta is updated and before the items
     * are delivered. hasMoreData is only ever called with false here.
     */
    public interface NotificationsListener {
        void onNewerNotificationsLoaded(@Nullable ArrayList<NotificationPojo> newerPojos);
        void onMoreNotificationsLoaded(@Nullable ArrayList<NotificationPojo> olderPojos);
        void onFetchNewPreResultCallback(boolean wasSuccessful);
        void onLoadMorePreResultCallback(boolean wasSuccessful);
        void hasMoreData(boolean hasMoreData);
    }

    private NotificationsListener mListener;
    private NotificationsApi mApi;

    private UpdatesMgr mUpdatesMgr;
    private String mCtxId;

    /**
     * Newest-item marker sent with newer fetches. While it is null, a newer fetch asks for a full
     * page of LOAD_MORE_PER_REQUEST items instead of the items after a marker.
     */
    private Long mLatest;
    /**
     * Null until a load-more meta has been applied; while null, hasLoadedAllItems returns false even though
     * mNext is null too.
     */
    private Integer mTotal;
    // when loading more...
    private Integer mFrom;
    /**
     * Cursor sent with each load-more request. It is null at the start, so the first page is
     * requested without a cursor.
     */
    private Integer mNext;

    private final static int LOAD_MORE_PER_REQUEST = 20;

    /**
     * Each flag is set just before its request is sent and cleared in that request's pre-result
     * hook.
     */
    private boolean mLoadMoreInProgress;
    private boolean mFetchNewerInProgress;


    /**
     * With loadOnCreate true, the listener can receive cached items before the constructor
     * returns, so listener code must not depend on state that its owner assigns later.
     */
    public NotificationsController(String ctxId, UpdatesMgr updatesMgr, NotificationsListener listener, boolean loadOnCreate) {
        mListener = listener;
        mCtxId = ctxId;
        mUpdatesMgr = updatesMgr;

        mApi = EncoreSdk.get().getRestClient().getNotifications();

        if (loadOnCreate) {
            initFromMgr(updatesMgr);
        }
    }

    /**
     * Cached meta is applied as a load-more meta, which sets the cursor and the total. The cached
     * items are then delivered as older items. Without cached meta, loadMore requests the first
     * page.
     */
    private void initFromMgr(UpdatesMgr mgr) {
        final NotificationsListMeta meta = mgr.getCachedCtxMeta();
        if (LOAD_FROM_CACHE_IF_AVAILABLE && meta != null) {
            // mLatest is still null here, so updateMeta only copies the cached latest value and
            // starts no fetch. The fetch below then uses that value as its marker.
            updateMeta(meta, true);

            if (mListener != null) {
                mListener.onMoreNotificationsLoaded(mgr.getCachedNotifications());
            }

            // even though we load some data, get active notification's meta, so we can get newer items
            fetchNewNotifications();

        } else {
            // fallback: load more if we don't have data to display: this should trigger the proper flows
            loadMore();
        }
    }

    /**
     * Does nothing while a newer fetch is pending. Repeated triggers from refresh, restart or push
     * therefore collapse into one request.
     */
    public void fetchNewNotifications() {
        if (mFetchNewerInProgress) {
            return;
        }

        mFetchNewerInProgress = true;
        mApi.pull(mCtxId, mLatest, null, (mLatest == null) ? LOAD_MORE_PER_REQUEST : null, new SimpleCallback<NotificationItemsResponse>() {
            @Override
            public void onPreResultCallback() {
                mFetchNewerInProgress = false;
            }

            @Override
            public void onSuccess(NotificationItemsResponse data) {
                mListener.onFetchNewPreResultCallback(true);

                // Passing false means only latest is updated. Total changes only if an earlier
                // load-more has already set it.
                updateMetaFromResponse(data, false);
                mListener.onNewerNotificationsLoaded(data.items);
            }

            @Override
            public void onFailure() {
                mListener.onFetchNewPreResultCallback(false);
            }

            @Override
            public void onPostResultCallback() {
                // This runs after either outcome, so a failed request also reports the end of the
                // list once everything has been loaded.
                if (hasLoadedAllItems()) {
                    mListener.hasMoreData(false);
                }
            }
        });
    }

    /**
     * Returns false when no request was sent because one is already pending or all items are
     * loaded. For example, after a page whose meta has next null, total is set and next is null,
     * so this returns false.
     */
    public boolean loadMore() {
        boolean success = true;
        if (mLoadMoreInProgress || hasLoadedAllItems()) {
            success = false;

        } else {
            mLoadMoreInProgress = true;
            // No latest marker is sent, only the next cursor, with a page size of 20.
            mApi.pull(mCtxId, null, mNext, LOAD_MORE_PER_REQUEST, new SimpleCallback<NotificationItemsResponse>() {
                @Override
                public void onPreResultCallback() {
                    mLoadMoreInProgress = false;
                }

                @Override
                public void onSuccess(NotificationItemsResponse data) {
                    mListener.onLoadMorePreResultCallback(true);

                    updateMetaFromResponse(data, true);
                    mListener.onMoreNotificationsLoaded(data.items);
                }

                @Override
                public void onFailure() {
                    mListener.onLoadMorePreResultCallback(false);
                }

                @Override
                public void onPostResultCallback() {
                    if (hasLoadedAllItems()) {
                        mListener.hasMoreData(false);
                    }
                }
            });
        }
        return success;
    }

    /**
     * The manager is updated before the request is sent, and the shown code does not revert that
     * change if the request fails. On an OK response the meta is refreshed before the caller hears
     * of it.
     */
    public void markAsRead(IdsListPojo notificationIds, @NonNull final EncoreCallback<EncoreResponse> callback) {
        mUpdatesMgr.markAsReadHelper(notificationIds);
        mApi.markAsRead(mCtxId, notificationIds, new EncoreCallback<EncoreResponse>() {
            @Override
            public void onOkResponse(EncoreResponse data) {
                mUpdatesMgr.fetchNotificationMeta();
                callback.onOkResponse(data);
            }

            @Override
            public void onNotOkResponse(ErrorPojo error) {
                callback.onNotOkResponse(error);
            }

            @Override
            public void onResponseFailure(int statusCode, @NotNull Response response) {
                callback.onResponseFailure(statusCode, response);
            }

            @Override
            public void onRequestFailure(@NotNull RetrofitError error) {
                callback.onRequestFailure(error);
            }

            @Override
            public void onPreResultCallback() {
                callback.onPreResultCallback();
            }

            @Override
            public void onPostResultCallback() {
                callback.onPostResultCallback();
            }
        });
    }

    /**
     * Works the same way as markAsRead, but for every notification in the context.
     */
    public void markAllAsRead(@NonNull final EncoreCallback<EncoreResponse> callback) {
        mUpdatesMgr.markAllAsReadHelper();
        mApi.markAllAsRead(mCtxId, new EncoreCallback<EncoreResponse>() {
            @Override
            public void onOkResponse(EncoreResponse data) {
                mUpdatesMgr.fetchNotificationMeta();
                callback.onOkResponse(data);
            }

            @Override
            public void onNotOkResponse(ErrorPojo error) {
                callback.onNotOkResponse(error);
            }

            @Override
            public void onResponseFailure(int statusCode, @NotNull Response response) {
                callback.onResponseFailure(statusCode, response);
            }

            @Override
            public void onRequestFailure(@NotNull RetrofitError error) {
                callback.onRequestFailure(error);
            }

            @Override
            public void onPreResultCallback() {
                callback.onPreResultCallback();
            }

            @Override
            public void onPostResultCallback() {
                callback.onPostResultCallback();
            }
        });
    }


    /**
     *
     * =============== HELPERS =================
     */

    public boolean isLoadingMore() {
        return mLoadMoreInProgress;
    }

    public boolean isFetchingNewer() {
        return mFetchNewerInProgress;
    }

    /**
     * A new controller has total null, so the very first loadMore is allowed even though next is
     * also null.
     */
    public boolean hasLoadedAllItems() {
        return (mTotal != null) && (mNext == null);
    }

    /**
     * Local cursor state is updated before the whole response is passed to the manager under this
     * context id.
     */
    private void updateMetaFromResponse(final NotificationItemsResponse response, final boolean isLoadMore) {
        updateMeta(response.meta, isLoadMore);
        mUpdatesMgr.updateWithResponse(mCtxId, response);
    }

    /**
     * A null meta leaves all state unchanged. Load-more metas move the mFrom/mNext cursor;
     * newer-fetch metas update only latest, and total once a load-more meta has set it.
     */
    private void updateMeta(NotificationsListMeta meta, final boolean isLoadMore) {
        if (meta != null) {
            if (isLoadMore) {
                mFrom = meta.from;
                mNext = meta.next;
                // check if we need to update the latest...
                if (mLatest != null && meta.latest > mLatest) {
                    fetchNewNotifications();
                } else {
                    mLatest = meta.latest;
                }

            } else {
                mLatest = meta.latest;
            }
            // Total starts being tracked with the first load-more meta. Newer fetches before that
            // leave it null, so hasLoadedAllItems keeps reporting false.
            if (isLoadMore || mTotal != null) {
                mTotal = meta.total;
            }
        }
    }

    private void resetMeta() {
        mLatest = null;
        mTotal = null;
        mFrom = null;
        mNext = null;
    }
}
