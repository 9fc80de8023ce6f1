/*
 * Reconciles each stored playable's offline flag and downloaded media with whether it should be
 * kept offline, running the work on the supplied executor. syncNow and forcedSyncNow check
 * preconditions on the caller's thread, mark a sync as running, notify the listener of the start
 * and submit the sync runnable. syncInternal then walks every playable in the database and, in its
 * finally block, clears the running flag and reports the number of changes. A premium user whose
 * whole library is synced takes a shortcut that flags every playable and saves them all at once.
 */
package com.alsatia.encore.core.data_source.sync;

import android.os.SystemClock;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.factories.PlayableFactory;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.user.UserManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for downloading and deleting media files according to user playlists
 * offline synchronization settings.
 */
public class MediaFilesSyncer {

    private static final String TAG = MediaFilesSyncer.class.getSimpleName();
    private static final boolean MEDIA_SYNC_DEBUG = false;

    /**
     * Minimum gap between two unforced syncs, counted from the start of the previous one: six
     * minutes, or 360000 ms.
     */
    private static final long MIN_TIME_BETWEEN_SYNCS = TimeUnit.MINUTES.toMillis(6);

    ExecutorService mExecutor;
    PersistenceManager mPersistenceManager;
    MediaDeletionHelper mMediaDeletionHelper;
    MediaSyncerStateListener mSyncerStateListener;

    /**
     * Set on the caller's thread and cleared on the executor thread, so volatile lets each thread
     * see the other's writes; while true it rejects further sync requests.
     */
    volatile boolean mSyncInProgress;
    volatile boolean mIsDestroyed;
    /**
     * -1 means no sync has started yet, which lets the first request through without the time
     * check.
     */
    volatile long mSyncStarted = -1; // this time is obtained with SystemClock.elapsedRealtime()

    private final Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            syncInternal();
        }
    };

    public MediaFilesSyncer(ExecutorService syncExecutor,
                            PersistenceManager persistenceManager,
                            MediaDeletionHelper deletionHelper) {
        mExecutor = syncExecutor;
        mPersistenceManager = persistenceManager;
        mMediaDeletionHelper = deletionHelper;
    }

    public void setSyncerStateListener(MediaSyncerStateListener syncerStateListener) {
        mSyncerStateListener = syncerStateListener;
    }

    public void syncNow() {
        syncNowInternal(false);
    }

    public void forcedSyncNow() {
        syncNowInternal(true);
    }

    /**
     * With disregardTimeout true only the destroyed and running checks apply. The running flag is
     * set before submit, so a call that arrives before the runnable starts is rejected.
     */
    private void syncNowInternal(boolean disregardTimeout) {
        if (validateSyncPreConditions(disregardTimeout)) {
            mSyncInProgress = true;
            notifySyncStart();
            mExecutor.submit(mSyncRunnable);
        } else {
            // A rejected request still calls onSyncFinished(0), without a matching onSyncStarted.
            notifySyncFinished(0);
        }
    }

    private void syncInternal() {
        List<PlayableDb> playables;
        boolean isLibrarySynced;
        int changes = 0;

        try {
            // The time is taken when the run begins, not when it ends, so the six-minute gap
            // counts from the start of the previous sync.
            mSyncStarted = SystemClock.elapsedRealtime();
            playables = DbHelper.getAllPlayables();
            isLibrarySynced = DbHelper.isLibrarySynced();

            // Encore.isInit() is checked before UserManager is queried, and && stops at the first
            // false. On this path changes stays 0, so the listener gets 0 even though the whole
            // library was queued for offline.
            if (isLibrarySynced && Encore.isInit() && UserManager.get().isCurrentUserPremium()) {
                // in case the user is premium and library should be synced the whole library has to be saved for offline directly
                DbHelper.setAllPlayablesAsSyncedForOffline(true);
                mPersistenceManager.saveForOffline(DbHelper.getPlayablePojoList(playables));
            } else {
                for (PlayableDb playableDb : playables) {
                    boolean shouldBeSynced = shouldBeSynced(playableDb, isLibrarySynced);

                    // The stored flag is written only when it differs, and each write counts as
                    // one change; a playable that is both re-flagged and downloaded counts as two.
                    if (playableDb.syncedForOffline != shouldBeSynced) {
                        changes++;
                        playableDb.setSyncedForOffline(shouldBeSynced).save(false);
                    }

                    PlayablePojo playable = PlayableFactory.getFansPlayablePojo(playableDb);
                    // The downloaded state is checked on the pojo built from the row, while
                    // download and removal are called with the row itself.
                    boolean isDownloaded = mPersistenceManager.isMediaAvailableOffline(playable);

                    if (shouldBeSynced) {
                        if (!isDownloaded) {
                            changes++;
                            Logger.d(TAG, "Downloading playable: " + playableDb.title);
                            mPersistenceManager.saveForOffline(playableDb);
                        }

                    } else {
                        // Media already scheduled for deletion by the deletion helper is left
                        // alone, so it is neither removed again nor counted as a change.
                        if (isDownloaded && !mMediaDeletionHelper.isScheduledForDeletion(playable)) {
                            changes++;
                            Logger.d(TAG, "Deleting playable: " + playableDb.title);
                            mPersistenceManager.removeFromOffline(playableDb);
                        }
                    }
                }
            }
        } finally {
            // Runs in finally, so the flag is cleared and the listener notified even when a
            // database call throws; otherwise every later request would be rejected as already
            // running.
            mSyncInProgress = false;
            notifySyncFinished(changes);
        }
    }

    /**
     * True only when the playable is available to the user and either the whole library is synced
     * or at least one playlist holding it is synced. Example: an available song in one synced
     * playlist with the library unsynced gives true; an unavailable song in a synced library gives
     * false.
     */
    private boolean shouldBeSynced(PlayableDb playable, boolean isLibrarySynced) {
        return FansAvailabilityHelper.isAvailableToUser(PlayableFactory.getPlayablePojo(playable), false) &&
                (isLibrarySynced ||
                        DbHelper.isAnyPlayablePlaylistSynced(DbHelper.getDbIdHelper(playable)));
    }

    private boolean validateSyncPreConditions(boolean disregardThreshold) {
        boolean result = false;

        if (mIsDestroyed) {
            Logger.e(TAG, "This syncer has been stopped and destroyed. Update request ignored.");
        } else if (!mSyncInProgress) {
            if (disregardThreshold || mSyncStarted == -1) {
                result = true;
            } else {
                // elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock
                // changes don't move the gap. Example: started at 1000000, now 1300000, so 300000
                // < 360000 and the request is rejected.
                long timePassedMillis = SystemClock.elapsedRealtime() - mSyncStarted;
                result = timePassedMillis >= MIN_TIME_BETWEEN_SYNCS;
            }
        }

        return result;
    }

    private void notifySyncStart() {
        if (mSyncerStateListener != null) {
            mSyncerStateListener.onSyncStarted();
        }
    }

    private void notifySyncFinished(int changes) {
        if (mSyncerStateListener != null) {
            mSyncerStateListener.onSyncFinished(changes);
        }
    }

    public void stopAndDestroy() {
        // Only blocks new requests; a sync already submitted keeps running and still notifies the
        // listener.
        mIsDestroyed = true;
    }
}
