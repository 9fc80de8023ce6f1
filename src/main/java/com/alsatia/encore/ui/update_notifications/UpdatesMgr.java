package com.alsatia.encore.ui.update_notifications;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.notifications.CtxNotificationMeta;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationPojo;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationsListMeta;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.responses.notifications.NotificationItemsResponse;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.UnreadNotificationEv;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the update notifications state of the signed-in user: the per-context counters from the
 * server (stored per user in SnappyDB, so the drawer badge shows before the first request), and, for
 * the active context, the notifications loaded so far, so the updates screen can open with them.
 * Every change of the active context's unread count is posted as an UnreadNotificationEv.
 */
public class UpdatesMgr {

    private static final String TAG = UpdatesMgr.class.getSimpleName();

    private final Handler mThreadedHandler;
    private final SnappyDbWrapper mSnappyDb;
    private final Object mLock = new Object();

    private String mUserId;
    private String mCtxId;

    /** Counters per context id, for the current user. */
    private HashMap<String, CtxNotificationMeta> mCtxMetas = new HashMap<>();

    /** The active context's notifications loaded so far, newest first, and their list meta. */
    private ArrayList<NotificationPojo> mCachedNotifications;
    private NotificationsListMeta mCachedMeta;

    private boolean mMetaFetchInProgress;

    /**
     * @param threadedHandler a handler on a background thread, for the storage work
     */
    public UpdatesMgr(Handler threadedHandler, SnappyDbWrapper snappyDbWrapper) {
        mThreadedHandler = threadedHandler;
        mSnappyDb = snappyDbWrapper;
    }

    // =============================================================================================
    // User and context
    // =============================================================================================

    /**
     * Called on every user or active context change. The cached notifications belong to the old
     * context and are dropped; a new user's stored counters are loaded in the background.
     */
    public void updateUser(@Nullable final String userId, @Nullable String ctxId) {
        final boolean userChanged;
        synchronized (mLock) {
            userChanged = !AppUtils.equals(userId, mUserId);
            mUserId = userId;
            mCtxId = ctxId;
            mCachedNotifications = null;
            mCachedMeta = null;
            if (userChanged) {
                mCtxMetas = new HashMap<>();
            }
        }

        if (userChanged && userId != null) {
            mThreadedHandler.post(new Runnable() {
                @Override
                public void run() {
                    final HashMap<String, CtxNotificationMeta> stored = mSnappyDb.getCtxNotificationsMeta(userId);
                    synchronized (mLock) {
                        // A later user change wins over this load.
                        if (!AppUtils.equals(userId, mUserId)) {
                            return;
                        }
                        // Counters that arrived meanwhile are newer than the stored ones.
                        stored.putAll(mCtxMetas);
                        mCtxMetas = stored;
                    }
                    postUnreadCount();
                }
            });
        }
        postUnreadCount();
    }

    // =============================================================================================
    // Counters
    // =============================================================================================

    /**
     * Unread notifications of the active context; 0 when unknown.
     */
    public int getUnreadCount() {
        synchronized (mLock) {
            final CtxNotificationMeta meta = (mCtxId != null) ? mCtxMetas.get(mCtxId) : null;
            return (meta != null && meta.unread != null) ? Math.max(0, meta.unread) : 0;
        }
    }

    /**
     * Asks the server for the counters of every context of the user (a pull with no items). Does
     * nothing without an active context or while a request is in flight.
     */
    public void fetchNotificationMeta() {
        final String ctxId;
        synchronized (mLock) {
            if (mCtxId == null || mMetaFetchInProgress) {
                return;
            }
            mMetaFetchInProgress = true;
            ctxId = mCtxId;
        }

        EncoreSdk.get().getRestClient().getNotifications().pull(ctxId, null, null, 0, new SimpleCallback<NotificationItemsResponse>() {
            @Override
            public void onPreResultCallback() {
                synchronized (mLock) {
                    mMetaFetchInProgress = false;
                }
            }

            @Override
            public void onSuccess(NotificationItemsResponse data) {
                updateCountersHelper(ctxId, data);
            }

            @Override
            public void onFailure() {
                Logger.w(TAG, "failed to fetch the notifications meta");
            }
        });
    }

    /**
     * Takes in a pull response of the given context: its counters and, for the active context,
     * its notifications (NotificationsController calls this for every page it gets).
     */
    public void updateWithResponse(String ctxId, NotificationItemsResponse response) {
        synchronized (mLock) {
            if (AppUtils.equals(ctxId, mCtxId) && response.items != null) {
                mergeIntoCacheHelper(response);
            }
        }
        updateCountersHelper(ctxId, response);
    }

    private void updateCountersHelper(String ctxId, NotificationItemsResponse response) {
        synchronized (mLock) {
            if (response.contexts != null) {
                mCtxMetas.putAll(response.contexts);
            } else if (response.meta != null) {
                mCtxMetas.put(ctxId, copyCounters(response.meta));
            } else {
                return;
            }
        }
        storeCountersHelper();
        postUnreadCount();
    }

    // =============================================================================================
    // Cached notifications (active context)
    // =============================================================================================

    /**
     * Meta describing the cached notifications as one page from the start: next is where the
     * following page starts, or null when the cache holds them all. Null when nothing is cached.
     */
    @Nullable
    public NotificationsListMeta getCachedCtxMeta() {
        synchronized (mLock) {
            return mCachedMeta;
        }
    }

    /**
     * A copy of the cached notifications, newest first; null when nothing is cached.
     */
    @Nullable
    public ArrayList<NotificationPojo> getCachedNotifications() {
        synchronized (mLock) {
            return mCachedNotifications != null ? new ArrayList<>(mCachedNotifications) : null;
        }
    }

    /**
     * Items already cached are replaced by their newer copy. Items newer than the newest cached
     * one (a fetch of newer notifications) go first; the others (an older page) go last.
     */
    private void mergeIntoCacheHelper(NotificationItemsResponse response) {
        if (mCachedNotifications == null) {
            mCachedNotifications = new ArrayList<>(response.items.size());
        }
        final long newestCached = mCachedNotifications.isEmpty() ? Long.MIN_VALUE : mCachedNotifications.get(0).latest;

        final ArrayList<NotificationPojo> newer = new ArrayList<>();
        final ArrayList<NotificationPojo> older = new ArrayList<>();
        for (NotificationPojo item : response.items) {
            removeCachedHelper(item.id);
            if (item.latest >= newestCached) {
                newer.add(item);
            } else {
                older.add(item);
            }
        }
        mCachedNotifications.addAll(0, newer);
        mCachedNotifications.addAll(older);

        final NotificationsListMeta meta = new NotificationsListMeta();
        final NotificationsListMeta responseMeta = response.meta;
        meta.from = 0;
        meta.limit = mCachedNotifications.size();
        meta.total = (responseMeta != null && responseMeta.total != null) ? responseMeta.total :
                (mCachedMeta != null ? mCachedMeta.total : null);
        meta.latest = mCachedNotifications.isEmpty() ? (responseMeta != null ? responseMeta.latest : null)
                : mCachedNotifications.get(0).latest;
        if (meta.total != null) {
            meta.next = (mCachedNotifications.size() < meta.total) ? mCachedNotifications.size() : null;
        } else {
            meta.next = (responseMeta != null && responseMeta.next != null) ? mCachedNotifications.size() : null;
        }
        mCachedMeta = meta;
    }

    private void removeCachedHelper(String id) {
        final Iterator<NotificationPojo> it = mCachedNotifications.iterator();
        while (it.hasNext()) {
            if (AppUtils.equals(id, it.next().id)) {
                it.remove();
            }
        }
    }

    // =============================================================================================
    // Read state (applied locally before the request; the next meta fetch corrects the counters)
    // =============================================================================================

    /**
     * Marks the given notifications of the active context read. Callers pass unread notifications
     * only (the updates screen may have flagged its copy read already), so each id counts as one
     * unread less.
     */
    public void markAsReadHelper(IdsListPojo notificationIds) {
        final List<String> ids = notificationIds.getIds();
        if (ids == null || ids.isEmpty()) {
            return;
        }
        synchronized (mLock) {
            final int newlyRead = ids.size();
            for (String id : ids) {
                final NotificationPojo cached = findCachedHelper(id);
                if (cached != null) {
                    cached.unread = false;
                }
            }
            final CtxNotificationMeta meta = (mCtxId != null) ? mCtxMetas.get(mCtxId) : null;
            if (meta != null && meta.unread != null) {
                meta.unread = Math.max(0, meta.unread - newlyRead);
                if (meta.read != null) {
                    meta.read = meta.read + newlyRead;
                }
            }
        }
        storeCountersHelper();
        postUnreadCount();
    }

    /**
     * Marks every notification of the active context read.
     */
    public void markAllAsReadHelper() {
        synchronized (mLock) {
            if (mCachedNotifications != null) {
                for (NotificationPojo pojo : mCachedNotifications) {
                    pojo.unread = false;
                }
            }
            final CtxNotificationMeta meta = (mCtxId != null) ? mCtxMetas.get(mCtxId) : null;
            if (meta != null) {
                meta.unread = 0;
                meta.read = meta.total;
            }
        }
        storeCountersHelper();
        postUnreadCount();
    }

    @Nullable
    private NotificationPojo findCachedHelper(String id) {
        if (mCachedNotifications != null) {
            for (NotificationPojo pojo : mCachedNotifications) {
                if (AppUtils.equals(id, pojo.id)) {
                    return pojo;
                }
            }
        }
        return null;
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    private static CtxNotificationMeta copyCounters(CtxNotificationMeta from) {
        final CtxNotificationMeta meta = new CtxNotificationMeta();
        meta.latest = from.latest;
        meta.total = from.total;
        meta.read = from.read;
        meta.unread = from.unread;
        return meta;
    }

    /**
     * Stores a snapshot of the counters for the current user, in the background.
     */
    private void storeCountersHelper() {
        final String userId;
        final HashMap<String, CtxNotificationMeta> snapshot = new HashMap<>();
        synchronized (mLock) {
            userId = mUserId;
            for (Map.Entry<String, CtxNotificationMeta> entry : mCtxMetas.entrySet()) {
                snapshot.put(entry.getKey(), copyCounters(entry.getValue()));
            }
        }
        if (userId != null) {
            mThreadedHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSnappyDb.storeNotificationMeta(userId, snapshot);
                }
            });
        }
    }

    private void postUnreadCount() {
        EventBus.get().postOnMainThread(new UnreadNotificationEv(getUnreadCount()));
    }
}
