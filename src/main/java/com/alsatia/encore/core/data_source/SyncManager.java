/*
 * Keeps the app's library in step with the backend by running a chain of syncers: playlists, then
 * playables, then media files, then availability hydration. Each step is started from the finish
 * callback of the step before it. Progress cursors, totals, the backend database version and the
 * last sync time are stored in one shared LibraryInfoDb row, and every write to it goes through a
 * lock. Syncs are gated by an in-progress flag, by network connectivity and by a 20-second
 * throttle, and are repeated on a Handler when the poll strategy asks for it. Offline toggles for
 * the library and for single playlists run as DBFlow transactions whose listeners post UI events,
 * queue downloads or schedule deletions. initInstance must be called before getInstance, and
 * destroyInstance stops everything and allows a later re-init.
 */
package com.alsatia.encore.core.data_source;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsatia.android.encoreui.data_sources.interfaces.SyncStrategy;
import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.library.OverviewTotalsPojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.AppBackgroundChangeEv;
import com.alsatia.encore.core.bus.events.ConnectivityRecoveredEv;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncProcessingEv;
import com.alsatia.encore.core.bus.events.SyncToggleEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.core.data_source.sync.AvailabilityHydrater;
import com.alsatia.encore.core.data_source.sync.HydraterStateListener;
import com.alsatia.encore.core.data_source.sync.LibraryPollStrategy;
import com.alsatia.encore.core.data_source.sync.MediaDeletionHelper;
import com.alsatia.encore.core.data_source.sync.MediaFilesSyncer;
import com.alsatia.encore.core.data_source.sync.MediaSyncerStateListener;
import com.alsatia.encore.core.data_source.sync.PlayableSyncer;
import com.alsatia.encore.core.data_source.sync.PlaylistSyncer;
import com.alsatia.encore.core.data_source.sync.SyncerStateListener;
import com.alsatia.encore.core.data_source.sync.TicketsSyncer;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.LibraryInfoDb;
import com.alsatia.encore.storage.dbflow.models.PlaylistDb;
import com.alsatia.encore.storage.dbflow.transactions.UpdateLibrarySyncTransaction;
import com.alsatia.encore.storage.dbflow.transactions.UpdatePlaylistSyncTransaction;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SyncManager {

    private static final String TAG = SyncManager.class.getSimpleName();
    /**
     * With this constant false, change events reach the UI only when a syncer reports changes or
     * before the first ever sync, and the media files step can run unforced.
     */
    private static final boolean NOTIFY_SYNC_CHECKPOINTS = false;

    /**
     * This is the debounce window for syncChangesDelayed: each call restarts the 15-second wait,
     * so a burst of calls leads to a single forced sync.
     */
    private static final long SYNC_BACKEND_DELAY = TimeUnit.SECONDS.toMillis(15);
    /**
     * This is the minimum gap between two non-forced syncs, measured from the monotonic time of
     * the last successful playable sync.
     */
    private static final long SYNC_MIN_INTERVAL_THRESHOLD = TimeUnit.SECONDS.toMillis(20);

    /**
     * If a failed or rejected sync finds that the last wall-clock success is older than these 15
     * days, a new sign-in is requested.
     */
    private static final long MAX_PERIOD_WITHOUT_SYNC = TimeUnit.DAYS.toMillis(15);

    private static SyncManager sInstance;
    private final SyncStrategy mSyncStrategy;
    final Handler mSchedulingHandler;
    PersistenceManager mPersistenceManager;

    PlaylistSyncer mPlaylistSyncer;
    final SyncerStateListener mPlaylistSyncListener;

    PlayableSyncer mPlayableSyncer;
    final SyncerStateListener mPlayableSyncListener;

    TicketsSyncer mTicketsSyncer;

    MediaFilesSyncer mMediaFilesSyncer;
    final MediaSyncerStateListener mMediaSyncerStateListener;

    AvailabilityHydrater mAvailabilityHydrater;
    final HydraterStateListener mAvailabilitySyncListener;

    final MediaDeletionHelper mMediaDeletionHelper;

    /**
     * It is set true just before a chain starts and cleared only when availability hydration
     * finishes, so validateSyncPreConditions rejects every sync request until the whole chain has
     * ended.
     */
    volatile boolean mSyncInProgress = false;

    /**
     * At startup this comes from the persisted playable cursor; after that it becomes true on the
     * first successful playable sync.
     */
    private boolean mHasLibraryEverSynced;
    /**
     * This wall-clock time is loaded from the database and used only for the 15-day check, so it
     * survives restarts.
     */
    private long mLastSuccessfulSync = 0;
    /**
     * This monotonic time exists only for the current process and stays 0 until the first success
     * here, which disables the throttle until then.
     */
    private long mLastSuccessfulSyncMonotonic = 0;
    private int mLastPlaylistSyncChanges = 0;
    /**
     * The media files finish callback reads this to decide whether availability hydration must be
     * forced.
     */
    private int mLastPlayableSyncChanges = 0;
    /**
     * This is the last backend database version seen, where 0 means none is known yet; updateDbv
     * compares new values against it.
     */
    private long mDbv = 0L;

    LibraryInfoDb mLibraryInfo;
    /**
     * Guards each setter-and-save sequence on mLibraryInfo, because the syncer callbacks, offline
     * toggles and the unsynced-period task all write the same row.
     */
    private final Object mLibraryInfoLock = new Object();
    private boolean mPeriodicSyncEnabled = false;
    /**
     * Unlike mHasLibraryEverSynced, this is never read from storage: it turns true only after a
     * successful playable sync in this process.
     */
    private boolean mFirstSessionSyncFinished = false;

    /**
     * we keep a single {@link ExecutorService} for all library related stuff.
     */
    private ExecutorService mLibrarySyncExecutor;

    /**
     * Carries a forced request from syncHelper down to the media files step. Whichever callback
     * launches the forced media sync resets it to false.
     */
    private boolean mForceMediaFilesSyncer = false;

    /**
     * The library row and the executor must exist before the syncers are built, because the
     * syncers take the stored cursors and the shared executor. Registering on the bus comes last,
     * so subscribed events cannot start a sync before every syncer is wired up.
     */
    private SyncManager(EncoreSdk encoreSdk, SyncStrategy strategy, PersistenceManager persistenceManager, Handler schedulingHandler) {
        initLibraryInfo();
        initLibraryTaskExecutor();
        mSyncStrategy = strategy;
        mSchedulingHandler = schedulingHandler;
        validateSyncConfig();

        mPersistenceManager = persistenceManager;

        mPlaylistSyncListener = new SyncerStateListener() {

            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncCheckpoint(String newSinceValue, int newChanges) {
                // Saving each checkpoint lets a sync that is cut off later resume from this cursor
                // instead of from the last finished sync.
                updatePlaylistsSince(newSinceValue);
            }

            @Override
            public void onSyncFinished(boolean success, String newSinceValue, int syncedChanges, long dbv) {
                // On success the chain moves on to playables, which later start the media files
                // step. On failure it skips playables and goes straight to media files. In both
                // cases the dbv check runs in the finally block.
                try {
                    mLastPlaylistSyncChanges = syncedChanges;
                    if (success) {
                        updatePlaylistsSince(newSinceValue);
                        mPlayableSyncer.syncNow();
                    } else {
                        // if we reported finished sync checkpoints then we must report success/failure too
                        EventBus.get().postOnMainThread(new SyncerFailureEv(SyncChangesEv.Syncer.PLAYLIST));

                        // Without this check, a forced request would be lost when the playlist
                        // step fails, because the playable callback that normally consumes the
                        // flag never runs.
                        if (mForceMediaFilesSyncer) {
                            mForceMediaFilesSyncer = false;
                            mMediaFilesSyncer.forcedSyncNow();
                        } else {
                            mMediaFilesSyncer.syncNow();
                        }
                    }

                    // we want to report success to the UI after launching the deeper sync processes
                    if (NOTIFY_SYNC_CHECKPOINTS || (syncedChanges > 0 || !mHasLibraryEverSynced)) {
                        // With checkpoints off, this posts when syncedChanges > 0 or before any
                        // sync has ever completed. For example, 0 changes on a library that has
                        // synced before posts nothing.
                        EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.PLAYLIST, syncedChanges));
                    }
                } finally {
                    // Running this in finally means a new backend database version is still
                    // handled if a post or a syncer call above throws.
                    updateDbv(dbv);
                }
            }
        };

        mPlayableSyncListener = new SyncerStateListener() {

            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncCheckpoint(String newSinceValue, int newChanges) {
                updatePlayablesSince(newSinceValue);

                if (newChanges <= 0 && !mHasLibraryEverSynced) {
                }
            }

            @Override
            public void onSyncFinished(boolean success, String newSinceValue, int syncedChanges, long dbv) {
                try {
                    // Stored for the media files callback; a failed pass also overwrites the
                    // count, and the value then decides forced hydration.
                    mLastPlayableSyncChanges = syncedChanges;
                    if (success) {
                        updatePlayablesSince(newSinceValue);
                        // Only a successful playable pass counts as a library sync. It restarts
                        // both the 20-second throttle and the 15-day unsynced clock.
                        updateLastSuccessfulSyncTimes();

                        // we want to report success to the UI after launching the deeper sync process
                        if (NOTIFY_SYNC_CHECKPOINTS || (syncedChanges > 0 || !mHasLibraryEverSynced)) {
                            EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.PLAYABLE, syncedChanges));
                        }
                    } else {
                        // if we reported finished sync checkpoints then we must report success/failure too
                        EventBus.get().postOnMainThread(new SyncerFailureEv(SyncChangesEv.Syncer.PLAYABLE));
                    }

                    // The media sync runs unforced only when checkpoints are off, there were no
                    // playable changes, the library has synced before and no force is pending. For
                    // example, 3 changes gives a forced sync, while 0 changes on a synced library
                    // without force gives a normal one. This runs after both success and failure.
                    if (!NOTIFY_SYNC_CHECKPOINTS && syncedChanges <= 0 && mHasLibraryEverSynced && !mForceMediaFilesSyncer) {
                        mMediaFilesSyncer.syncNow();
                    } else {
                        // Clearing the flag before the launch means the next chain starts unforced
                        // unless syncHelper sets the flag again.
                        mForceMediaFilesSyncer = false;
                        mMediaFilesSyncer.forcedSyncNow();
                    }
                } finally {
                    if (success) {
                        // success must be signaled after logic that happens before `MediaFilesSyncer.syncNow()` call
                        signalLibraryHasFinishedSync(NOTIFY_SYNC_CHECKPOINTS);
                    } else {
                        // A failed playable pass checks whether the 15-day window without a
                        // successful sync has passed.
                        onSyncFailed();
                    }

                    // As in the playlist callback, a version bump is processed however the steps
                    // above ended.
                    updateDbv(dbv);
                }
            }
        };

        mMediaSyncerStateListener = new MediaSyncerStateListener() {
            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncFinished(int changes) {
                // Media file results reach the UI only when files actually changed.
                if (changes > 0) {
                    EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.MEDIA_FILES, changes));
                }

                // Hydration is forced when the latest playable pass reported changes, so
                // availability is refreshed for newly synced items.
                requestAvailabilityHydrate(mLastPlayableSyncChanges > 0);
            }
        };

        mAvailabilitySyncListener = new HydraterStateListener() {
            @Override
            public void onHydrateStarted() {
            }

            @Override
            public void onHydrateFinished(boolean success, int updates) {
                // Hydration is the last step of the chain, so clearing the flag here lets the next
                // syncHelper call pass its preconditions.
                mSyncInProgress = false;

                if (success && updates > 0) {
                    // Availability updates are posted under the PLAYABLE syncer tag.
                    EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.PLAYABLE, updates));
                }
            }
        };

        // Each syncer is seeded with its stored cursor, so a sync after a restart continues from
        // the last persisted point.
        mPlaylistSyncer = new PlaylistSyncer(encoreSdk, mLibrarySyncExecutor, mLibraryInfo.playlistsSince);
        mPlaylistSyncer.setSyncerStateListener(mPlaylistSyncListener);

        mPlayableSyncer = new PlayableSyncer(encoreSdk, mLibrarySyncExecutor, mPersistenceManager, mLibraryInfo.playablesSince);
        mPlayableSyncer.setSyncerStateListener(mPlayableSyncListener);

        mTicketsSyncer = new TicketsSyncer(encoreSdk);

        // The deletion helper is shared by the media files syncer and by the library and playlist
        // offline toggles below.
        mMediaDeletionHelper = new MediaDeletionHelper(mPersistenceManager, mSchedulingHandler);

        // The playlist, playable, media files and hydrater syncers all receive the same
        // single-thread library executor.
        mMediaFilesSyncer = new MediaFilesSyncer(mLibrarySyncExecutor, mPersistenceManager, mMediaDeletionHelper);
        mMediaFilesSyncer.setSyncerStateListener(mMediaSyncerStateListener);

        mAvailabilityHydrater = new AvailabilityHydrater(encoreSdk, mLibrarySyncExecutor);
        mAvailabilityHydrater.setHydraterStateListener(mAvailabilitySyncListener);

        EventBus.get().register(this);
    }

    /**
     * A second call throws until destroyInstance has cleared the instance. The poll strategy is
     * always LibraryPollStrategy here.
     */
    public static SyncManager initInstance(EncoreSdk encoreSdk, PersistenceManager persistenceManager, Handler schedulingHandler) {
        if (sInstance != null) {
            throw new IllegalStateException("Instance is already init");
        }

        sInstance = new SyncManager(encoreSdk, new LibraryPollStrategy(), persistenceManager, schedulingHandler);
        return sInstance;
    }

    public static SyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Instance must be init before access");
        }

        return sInstance;
    }

    public static boolean isInit() {
        return sInstance != null;
    }

    /**
     * Does nothing when no instance exists. Afterwards isInit returns false and initInstance may
     * be called again.
     */
    public static void destroyInstance() {
        if (sInstance != null) {
            sInstance.stopAndCleanUp();
            sInstance = null;
        }
    }

    private void initLibraryInfo() {
        // Loads the single library row, or creates and saves an empty one, so mLibraryInfo is
        // never null for the rest of the manager's life.
        mLibraryInfo = DbHelper.getLibraryInfo();
        if (mLibraryInfo == null) {
            mLibraryInfo = new LibraryInfoDb();
            mLibraryInfo.save(true);
        }

        // A playable cursor that parses to the epoch or earlier counts as never synced.
        mHasLibraryEverSynced = DateUtils.getDateFromIso8601(mLibraryInfo.playablesSince).getMillis() > 0;
        mLastSuccessfulSync = mLibraryInfo.lastSyncLocalTimeUtc;
        mDbv = mLibraryInfo.dbv;
    }

    private void initLibraryTaskExecutor() {
        // Uses one worker thread. When a task is rejected, DiscardOldestPolicy drops the oldest
        // queued task and retries the new one, so the newest requests are the ones kept.
        mLibrarySyncExecutor = ExecutorsHelper.newSingleThreadExecutor(false,
                new ThreadPoolExecutor.DiscardOldestPolicy(),
                ExecutorsHelper.getThreadFactoryHelper("SyncManager_Library"));
    }

    public boolean hasLibraryEverSynced() {
        return mHasLibraryEverSynced;
    }

    public boolean hasFirstSessionSyncFinished() {
        return mFirstSessionSyncFinished;
    }

    /**
     * Both flags go up together. The first may already be true from persisted data; the second is
     * only ever set here.
     */
    private void signalLibraryHasFinishedSync(boolean checkpoint) {
        mHasLibraryEverSynced = true;
        mFirstSessionSyncFinished = true;
    }

    private void onSyncPreConditionsFailed() {
        validateUnsyncedPeriod();
    }

    private void onSyncFailed() {
        validateUnsyncedPeriod();
    }

    /**
     * The check does nothing while the last success is recent or unknown (0).
     */
    private void validateUnsyncedPeriod() {
        if (hasMaxUnsyncedPeriodBeenReached()) {
            Logger.i(TAG, "Max unsynced period has been reached. Requesting new user sign in");

            Encore.post(new Runnable() {
                @Override
                public void run() {
                    // restart the unsynced period from now
                    updateDbLastSuccessfulSyncTime(false);

                    // request a new sign in
                    AuthHelper.requestNewSignIn();
                }
            });
        }

    }

    /**
     * @return true if the current time is {@link SyncManager#MAX_PERIOD_WITHOUT_SYNC} after
     * the last {@link SyncManager#mLastSuccessfulSync}, false otherwise
     */
    private boolean hasMaxUnsyncedPeriodBeenReached() {
        // Math.abs makes a clock moved far backwards count as well. For example, a success 16 days
        // ago in either direction returns true, while a stored 0 always returns false.
        return mLastSuccessfulSync > 0 && Math.abs(System.currentTimeMillis() - mLastSuccessfulSync) > MAX_PERIOD_WITHOUT_SYNC;
    }

    /**
     * Builds a snapshot from the cached row without reading the database.
     */
    public OverviewTotalsPojo getLibraryTotals() {
        OverviewTotalsPojo totalsPojo = new OverviewTotalsPojo();
        totalsPojo.playlists = mLibraryInfo.playlistsTotal;
        totalsPojo.songs = mLibraryInfo.songsTotal;
        totalsPojo.albums = mLibraryInfo.albumsTotal;
        totalsPojo.artists = mLibraryInfo.artistsTotal;

        return totalsPojo;
    }

    /**
     * With syncNow true, the next poll is scheduled by syncHelper, since syncNow leads there.
     * Otherwise it is scheduled directly.
     */
    public void resumePeriodicSync(boolean syncNow) {
        if (!mSyncStrategy.requiresPeriodicPoll()) {
            Logger.w(TAG, "Failed to resume periodic sync as current sync strategy does not require it");
            return;
        }

        mPeriodicSyncEnabled = true;

        Logger.d(TAG, "Resuming periodic library sync");

        if (syncNow) {
            syncNow();
        } else {
            scheduleNextPeriodicSync();
        }
    }

    private void scheduleNextPeriodicSync() {
        if (mPeriodicSyncEnabled) {
            // Removing the pending runnable first keeps at most one periodic sync queued. The
            // delay comes from the strategy and depends on whether the connection is metered.
            mSchedulingHandler.removeCallbacks(mScheduledSyncRunnable);
            mSchedulingHandler.postDelayed(mScheduledSyncRunnable,
                    mSyncStrategy.getPeriodicPollTimeout(ConnectivityWire.getInstance().isMeteredConnection()));
        }
    }

    public void pausePeriodicSync() {
        // Returns early when already paused, so repeated calls, as from stopAndCleanUp, do nothing
        // extra.
        if (!mPeriodicSyncEnabled) {
            return;
        }
        mPeriodicSyncEnabled = false;

        mSchedulingHandler.removeCallbacks(mScheduledSyncRunnable);

        Logger.d(TAG, "Pausing periodic library sync");
    }

    public void syncNow() {
        syncHelper(false);
    }

    public void forceSyncNow() {
        syncHelper(true);
    }

    public void syncChangesDelayed() {
        mSchedulingHandler.removeCallbacks(mScheduledForcedSyncRunnable);
        mSchedulingHandler.postDelayed(mScheduledForcedSyncRunnable, SYNC_BACKEND_DELAY);
    }

    private final Runnable mScheduledSyncRunnable = new Runnable() {
        @Override
        public void run() {
            syncNow();
        }
    };

    private final Runnable mScheduledForcedSyncRunnable = new Runnable() {
        @Override
        public void run() {
            forceSyncNow();
        }
    };

    /**
     * Rescheduling happens before the precondition check, so the periodic loop keeps going even
     * when this attempt is rejected.
     */
    private void syncHelper(boolean force) {
        if (mPeriodicSyncEnabled) {
            scheduleNextPeriodicSync();
        }

        if (!validateSyncPreConditions(force)) {
            onSyncPreConditionsFailed();
            return;
        }

        // set this before triggering syncs
        mSyncInProgress = true;
        // Both flags must be set before the playlist syncer starts, because its callbacks read
        // them.
        mForceMediaFilesSyncer = force;

        mPlaylistSyncer.syncNow();
    }

    public void requestTicketsDsUpdate() {
        mTicketsSyncer.requestDatasetUpdate();
    }

    /**
     * Forced hydration is requested by the media files callback when the playable pass had
     * changes; other callers choose the mode themselves.
     */
    public void requestAvailabilityHydrate(boolean forceSync) {
        if (forceSync) {
            mAvailabilityHydrater.forcedSyncNow();
        } else {
            mAvailabilityHydrater.syncNow();
        }
    }

    /**
     * The checks run in this order: in progress, then connectivity, then the throttle, which a
     * forced sync skips. For example, a non-forced call 12000 ms after the last success is
     * rejected because 12000 < 20000, while a forced call at that moment passes.
     */
    private boolean validateSyncPreConditions(boolean force) {
        if (mSyncInProgress) {
            Logger.d(TAG, "Sync is already in progress");
            return false;
        }

        if (!ConnectivityWire.getInstance().isNetworkConnected()) {
            Logger.d(TAG, "Sync requires a data connection to run");
            return false;
        }

        if (force) {
            // forced syncs ignore the minimum interval threshold
            return true;
        }

        // This uses the monotonic clock, so wall-clock changes don't affect the throttle. A value
        // of 0 means no successful sync yet in this process, which is never throttled.
        long timePassed = SystemClock.elapsedRealtime() - mLastSuccessfulSyncMonotonic;
        if (mLastSuccessfulSyncMonotonic > 0 && timePassed < SYNC_MIN_INTERVAL_THRESHOLD) {
            Logger.d(TAG, "Not enough time has passed since the last successful sync (" + timePassed + "ms)");
            return false;
        }

        return true;
    }

    /**
     * Empty cursors are ignored, so a syncer that reports no cursor never erases saved progress.
     */
    public void updatePlayablesSince(String since) {
        if (TextUtils.isEmpty(since)) {
            return;
        }

        synchronized (mLibraryInfoLock) {
            mLibraryInfo.setPlayablesSince(since).save(true);
        }
    }

    public void updatePlaylistsSince(String since) {
        if (TextUtils.isEmpty(since)) {
            return;
        }

        synchronized (mLibraryInfoLock) {
            mLibraryInfo.setPlaylistsSince(since).save(true);
        }
    }

    /**
     * Records the monotonic time for the throttle and the wall-clock time for the 15-day check.
     * The wall-clock time is saved with save(true).
     */
    private void updateLastSuccessfulSyncTimes() {
        mLastSuccessfulSyncMonotonic = SystemClock.elapsedRealtime();

        updateDbLastSuccessfulSyncTime(true);
    }

    /**
     * The unsynced-period reset passes false so the row is written before sign-in is requested;
     * the normal success path passes true.
     */
    private void updateDbLastSuccessfulSyncTime(boolean async) {
        mLastSuccessfulSync = System.currentTimeMillis();
        synchronized (mLibraryInfoLock) {
            mLibraryInfo.setLastLocalSyncTime(mLastSuccessfulSync).save(async);
        }
    }

    /**
     * Non-positive versions are ignored. Because the finally block runs even on the early return,
     * mDbv always takes the new value in memory, but the row is written only when the method
     * reaches the save block. For example, with a stored 3 and a received 4, sign-in with a reset
     * is requested: if granted, mDbv becomes 4 without a save; if denied, both are updated. A
     * first value seen while mDbv is 0 is simply stored.
     */
    private void updateDbv(long dbv) {
        if (dbv <= 0) {
            return;
        }

        boolean save = false;
        try {
            if (mDbv > 0 && dbv > mDbv) {
                // sign out and drop DB
                Logger.d(TAG, "Received updated DBV value. Forcing sign out and DB reset");
                if (!AuthHelper.requestNewSignIn(false, true)) {
                    Logger.w(TAG, "New sign in request was denied");
                } else {
                    return;
                }
            }
        } finally {
            if (dbv != mDbv) {
                mDbv = dbv;
                save = true;
            }
        }

        if (save) {
            synchronized (mLibraryInfoLock) {
                mLibraryInfo.setDbv(dbv).save(true);
            }
        }
    }

    /**
     * Writes all four totals in one save, under the lock, so getLibraryTotals reads them from the
     * same update.
     */
    public void updateLibraryTotals(OverviewTotalsPojo totals) {
        synchronized (mLibraryInfoLock) {
            mLibraryInfo.setPlaylistsTotal(totals.playlists)
                    .setSongsTotal(totals.songs)
                    .setAlbumsTotal(totals.albums)
                    .setArtistsTotal(totals.artists)
                    .save(true);
        }
    }

    private void validateSyncConfig() {
        // Only the metered-connection timeout is checked against the 5000 ms minimum.
        if (mSyncStrategy.requiresPeriodicPoll() && mSyncStrategy.getPeriodicPollTimeout(true) < 5000) {
            throw new IllegalArgumentException("poll timeout can't be smaller than 5000ms");
        }
    }

    /**
     * The manager unregisters from the bus first, so bus events cannot start new syncs during
     * teardown. Then the pending periodic and forced runnables are removed, each syncer is
     * stopped, and shutdownNow interrupts whatever task the executor is running.
     */
    private void stopAndCleanUp() {
        EventBus.get().unregister(this);
        pausePeriodicSync();
        mSchedulingHandler.removeCallbacks(mScheduledForcedSyncRunnable);
        mPlaylistSyncer.stopAndDestroy();
        mPlayableSyncer.stopAndDestroy();
        mTicketsSyncer.stopAndDestroy();
        mMediaFilesSyncer.stopAndDestroy();
        mAvailabilityHydrater.stopAndDestroy();

        mLibrarySyncExecutor.shutdownNow();
    }

    public enum SyncState {
        UNSYNCED,
        SYNCED
    }

    /**
     * The in-memory flag changes at once, before the transaction runs, so the result listener can
     * compare its outcome with the latest state the user chose. The library is identified by the
     * id String.valueOf(0) in events and in the deletion helper.
     */
    public void setLibrarySyncState(boolean state) {
        mLibraryInfo.syncedForOffline = state;

        // signal UI
        EventBus.get().postOnMainThread(new SyncProcessingEv(true, Constants.SyncedEntity.LIBRARY, String.valueOf(0)));

        if(state) {
            // cancel pending delete operations to avoid losing library sync data
            mMediaDeletionHelper.cancelDeletionOf(String.valueOf(0));
        } else {
            // Downloads stay paused until the result listener resumes them, either in its unsynced
            // branch or in its mismatch branch.
            mPersistenceManager.pauseDownloads();
        }


        // post transaction for DB update to avoid UI thread stutters
        TransactionManager.getInstance().addTransaction(new UpdateLibrarySyncTransaction(state, true, mLibrarySyncUpdateListener));

        // The low-storage warning is shown only when turning sync on, after the transaction is
        // queued.
        if(state && !mPersistenceManager.hasEnoughStorageForDownloads()) {
            ToastHelper.show(EncoreToastView.ToastType.ERROR, null, AppUtils.getString(R.string.common_common_low_storage), Toast.LENGTH_SHORT);
        }
    }

    private final TransactionListener<UpdateLibrarySyncTransaction.UpdateLibraryResult> mLibrarySyncUpdateListener
            = new TransactionListener<UpdateLibrarySyncTransaction.UpdateLibraryResult>() {
        @Override
        public void onResultReceived(UpdateLibrarySyncTransaction.UpdateLibraryResult result) {
            // The listener acts only when the transaction result matches the current flag. For a
            // stale result it does nothing else but resume downloads when the result was an
            // unsync, since setLibrarySyncState(false) paused them.
            if(result.synced && mLibraryInfo.syncedForOffline) {
                // the transaction succeeded and the current state still mandates so
                EventBus.get().postOnMainThread(new SyncToggleEv(SyncState.SYNCED, Constants.SyncedEntity.LIBRARY));

                mPersistenceManager.saveForOffline(result.changedPlayables);
            } else if(!result.synced && !mLibraryInfo.syncedForOffline) {
                // the transaction succeeded and the current state still mandates so
                try {
                    EventBus.get().postOnMainThread(new SyncToggleEv(SyncState.UNSYNCED, Constants.SyncedEntity.LIBRARY));

                    // schedule deletion: in this case it's an unsync operation
                    mMediaDeletionHelper.scheduleDeletionOf(String.valueOf(0), result.changedPlayables);
                } finally {
                    // Resuming in finally means downloads are not left paused if posting the event
                    // or scheduling the deletion throws.
                    mPersistenceManager.resumeDownloads();
                }
            } else {
                // the transaction succeeded but the current state SyncManager.mLibraryInfo::syncedForOffline
                // indicates something different
                Logger.w(TAG, "The resulting sync state is no longer the current state. Doing nothing");
                if(!result.synced) {
                    mPersistenceManager.resumeDownloads();
                }
            }

            // The processing-end event is posted on every branch, matching the start event posted
            // by setLibrarySyncState.
            EventBus.get().postOnMainThread(new SyncProcessingEv(false, Constants.SyncedEntity.LIBRARY, String.valueOf(0)));
        }

        @Override
        public boolean onReady(BaseTransaction baseTransaction) {
            return true;
        }

        @Override
        public boolean hasResult(BaseTransaction baseTransaction, UpdateLibrarySyncTransaction.UpdateLibraryResult result) {
            // A null result is reported as having no result.
            return result != null;
        }
    };

    public SyncState getLibrarySyncState() {
        return mLibraryInfo.syncedForOffline ? SyncState.SYNCED : SyncState.UNSYNCED;
    }

    public boolean isLibrarySynced() {
        return mLibraryInfo.syncedForOffline;
    }

    public SyncState getPlaylistSyncState(PlaylistPojo playlist) {
        return isSyncingOffline(playlist) ? SyncState.SYNCED : SyncState.UNSYNCED;
    }

    /**
     * A playlist with no database row counts as not synced.
     */
    public boolean isSyncingOffline(PlaylistPojo playlist) {
        PlaylistDb playlistDb = DbHelper.getPlaylistById(DbHelper.getDbIdHelper(playlist));
        return playlistDb != null ? playlistDb.syncedForOffline : false;
    }

    /**
     * Pending deletions for this playlist are cancelled at once. Playables the caller supplies are
     * queued for download here, and isEmpty is passed on to the transaction.
     */
    public void syncPlaylistForOffline(final PlaylistPojo playlist, List<PlayablePojo> playableList) {
        String playlistId = FansSdkHelper.Playlist.getCollectionId(playlist);

        // signal UI
        EventBus.get().postOnMainThread(new SyncProcessingEv(true, Constants.SyncedEntity.PLAYLIST, playlistId));

        // cancel previous queue: in this case it's an sync operation, don't lose what we enqueued when last it was sync'ed
        mMediaDeletionHelper.cancelDeletionOf(playlistId);

        boolean isEmpty = playableList == null || playableList.isEmpty();

        // post transaction for DB update to avoid UI thread stutters
        TransactionManager.getInstance().addTransaction(new UpdatePlaylistSyncTransaction(playlist, true, true, isEmpty,
                mPlaylistSyncUpdateListener));

        if(!isEmpty) {
            mPersistenceManager.saveForOffline(playableList);
        }

        // Unlike the library toggle, the storage warning here is shown whenever storage is low,
        // even if the list was empty.
        if(!mPersistenceManager.hasEnoughStorageForDownloads()) {
            ToastHelper.show(EncoreToastView.ToastType.ERROR, null, AppUtils.getString(R.string.common_common_low_storage), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Downloads stay paused until the result listener's unsynced branch resumes them.
     */
    public void unsyncPlaylistFromOffline(final PlaylistPojo playlist) {
        String playlistId = FansSdkHelper.Playlist.getCollectionId(playlist);

        // signal UI
        EventBus.get().postOnMainThread(new SyncProcessingEv(true, Constants.SyncedEntity.PLAYLIST, playlistId));

        mPersistenceManager.pauseDownloads();

        // post transaction for DB update to avoid UI thread stutters
        TransactionManager.getInstance().addTransaction(new UpdatePlaylistSyncTransaction(playlist, false, true, false,
                mPlaylistSyncUpdateListener));
    }

    private final TransactionListener<UpdatePlaylistSyncTransaction.UpdatePlaylistResult> mPlaylistSyncUpdateListener
            = new TransactionListener<UpdatePlaylistSyncTransaction.UpdatePlaylistResult>() {
        @Override
        public void onResultReceived(final UpdatePlaylistSyncTransaction.UpdatePlaylistResult result) {
            final String playlistId = FansSdkHelper.Playlist.getCollectionId(result.playlist);
            try {
                if (result.synced) {
                    // cancel previous queue: in this case it's an sync operation, don't lose what we enqueued when last it was sync'ed
                    mMediaDeletionHelper.cancelDeletionOf(playlistId);

                    EventBus.get().postOnMainThread(new SyncToggleEv(SyncState.SYNCED, Constants.SyncedEntity.PLAYLIST));

                    if (result.needToScheduleDownloadsAfter) {
                        // A separate thread loads the changed playables from the database and
                        // queues them for download, so this listener does not wait for that work.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mPersistenceManager.saveForOffline(DbHelper.getPlayablePojoList(result.changedPlayables));
                            }
                        }).start();
                    }
                } else {
                    try {
                        EventBus.get().postOnMainThread(new SyncToggleEv(SyncState.UNSYNCED, Constants.SyncedEntity.PLAYLIST));
                        ArrayList<PlayablePojo> toDelete =  DbHelper.getPlayablePojoList(result.changedPlayables);

                        // schedule deletion: in this case it's an unsync operation
                        mMediaDeletionHelper.scheduleDeletionOf(playlistId, toDelete);
                    } finally {
                        mPersistenceManager.resumeDownloads();
                    }
                }
            } finally {
                EventBus.get().postOnMainThread(new SyncProcessingEv(false, Constants.SyncedEntity.PLAYLIST, playlistId));
            }
        }

        @Override
        public boolean onReady(BaseTransaction baseTransaction) {
            return true;
        }

        @Override
        public boolean hasResult(BaseTransaction baseTransaction, UpdatePlaylistSyncTransaction.UpdatePlaylistResult result) {
            return result != null;
        }
    };

    @Subscribe
    public void onConnectivityRecovered(ConnectivityRecoveredEv event) {
        // A restored connection starts an ordinary sync, which is still subject to the in-progress
        // check and the throttle.
        syncNow();
    }

    @Subscribe
    public void onAppBackgroundChange(AppBackgroundChangeEv event) {
        // Going to the background stops polling. Coming back resumes it with an immediate sync,
        // which still has to pass the preconditions.
        if (event.isNowInBackground()) {
            pausePeriodicSync();
        } else {
            resumePeriodicSync(true);
        }
    }
}
