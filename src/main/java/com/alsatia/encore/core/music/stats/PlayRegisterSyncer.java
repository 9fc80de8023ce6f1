/*
 * Routes each counted play to one of three registers by media source (0 catalogue, 1 collection, 2
 * social) and persists the affected counts asynchronously. Whenever unsynced changes exist and the
 * network is connected, it syncs all three to the backend. The registers share one single-thread
 * executor, so queued work runs in submission order. Each register's listener decides what follows
 * a sync: a success needing a recall syncs again at once, other successes stamp the last sync
 * time, and a failure needing a recall marks it stale. Syncs are also tried at construction and on
 * connectivity-recovered bus events.
 */
package com.alsatia.encore.core.music.stats;

import android.os.SystemClock;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.utils.location.EncoreLocation;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectivityRecoveredEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;
import com.alsatia.encore.utils.AppUtils;
import com.squareup.otto.Subscribe;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PlayRegisterSyncer {
    private static final String TAG = PlayRegisterSyncer.class.getSimpleName();

    public static final boolean PLAY_REGISTER_DEBUG = false;

    public static final int MAX_PLAY_COUNTS_PER_REQUEST = 250;

    private static final long CHANGES_MAX_AGE = TimeUnit.MINUTES.toMillis(10);
    private static final boolean FEATURE_BUNDLE_REQUESTS_ON_MOBILE = false;
    private static final int MOBILE_MIN_NUM_CHANGES = 3;

    /**
     * Starting one CHANGES_MAX_AGE below zero makes a register look ten minutes old before its
     * first sync: at elapsedRealtime 5000, timeSinceLastPush gives 605000 ms.
     */
    long mLastCollectionSyncTime = -CHANGES_MAX_AGE;
    long mLastCatalogueSyncTime = -CHANGES_MAX_AGE;
    long mLastSocialSyncTime = -CHANGES_MAX_AGE;

    private final CollectionPlayRegister mCollectionPlayRegister;
    private final CataloguePlayRegister mCataloguePlayRegister;
    private final SocialPlayRegister mSocialPlayRegister;

    /**
     * Queried by shouldSyncNow before each sync so nothing is attempted while offline.
     */
    private ConnectivityWire mConnectivityWire;

    //needs to be a single threaded executor so that the calls get serialized in the same order
    //of call
    private ExecutorService mAsyncExecutor;

    public PlayRegisterSyncer(EncoreSdk sdk, String userId, SnappyDbWrapper snappyDbWrapper) {

        mConnectivityWire = ConnectivityWire.getInstance();
        mAsyncExecutor = Executors.newSingleThreadExecutor(ExecutorsHelper.getThreadFactoryHelper(TAG));

        mCollectionPlayRegister = new CollectionPlayRegister(sdk, userId, snappyDbWrapper, mAsyncExecutor);
        mCataloguePlayRegister = new CataloguePlayRegister(sdk, userId, snappyDbWrapper, mAsyncExecutor);
        mSocialPlayRegister = new SocialPlayRegister(sdk, userId, snappyDbWrapper, mAsyncExecutor);

        //Register to know when we should schedule the next call
        mCollectionPlayRegister.setPlayRegisterListener(new AbstractPlayRegister.PlayRegisterListener() {
            @Override
            public void onPostRegister(boolean hasSucceeded, int syncedCount, boolean requiresRecall) {
                // A success needing a recall syncs again without stamping the time, so the
                // timestamp moves only once a sync needs no follow-up. A failure without a recall
                // leaves the previous time in place.
                if (hasSucceeded) {
                    if (requiresRecall) {
                        mCollectionPlayRegister.syncToBackend(false);
                    } else {
                        //if we don't need to do recalls, then we set the last sync time to now
                        mLastCollectionSyncTime = SystemClock.elapsedRealtime();
                    }
                } else {
                    if (requiresRecall) {
                        mLastCollectionSyncTime = -CHANGES_MAX_AGE;
                    }
                }
            }
        });

        // Same rules as the collection listener, applied to the catalogue timestamp.
        mCataloguePlayRegister.setPlayRegisterListener(new AbstractPlayRegister.PlayRegisterListener() {
            @Override
            public void onPostRegister(boolean hasSucceeded, int syncedCount, boolean requiresRecall) {
                if (hasSucceeded) {
                    if (requiresRecall) {
                        mCataloguePlayRegister.syncToBackend(false);
                    } else {
                        mLastCatalogueSyncTime = SystemClock.elapsedRealtime();
                    }
                } else {
                    if (requiresRecall) {
                        mLastCatalogueSyncTime = -CHANGES_MAX_AGE;
                    }
                }
            }
        });

        // Same rules again, applied to the social timestamp.
        mSocialPlayRegister.setPlayRegisterListener(new AbstractPlayRegister.PlayRegisterListener() {
            @Override
            public void onPostRegister(boolean hasSucceeded, int syncedCount, boolean requiresRecall) {
                if (hasSucceeded) {
                    if (requiresRecall) {
                        mSocialPlayRegister.syncToBackend(false);
                    } else {
                        mLastSocialSyncTime = SystemClock.elapsedRealtime();
                    }
                } else {
                    if (requiresRecall) {
                        mLastSocialSyncTime = -CHANGES_MAX_AGE;
                    }
                }
            }
        });

        // If plays are left from an earlier session and a connection exists, syncing starts here,
        // before this object is registered on the bus.
        if(shouldSyncNow()) {
            syncToBackend(false);
        }

        EventBus.get().register(PlayRegisterSyncer.this);
    }

    public void addPlay(String playableId, int mediaSrc, SdkConstants.StreamType type,
                        String tag, long timestamp, EncoreLocation location) {
        // Source 0 goes to catalogue and 2 to social. Any value other than 0, 1 or 2 is reported
        // through AppUtils.throwOrLog and, if that returns, falls through into case 1, so the play
        // is stored as collection.
        switch (mediaSrc) {
            case 0:
                mCataloguePlayRegister.addPlay(playableId, type, tag, timestamp, location);
                break;
            default:
                AppUtils.throwOrLog(TAG, "Received play with unknown media src..falling back to collection");
            case 1:
                mCollectionPlayRegister.addPlay(playableId, type, tag, timestamp, location);
                break;
            case 2:
                mSocialPlayRegister.addPlay(playableId, type, tag, timestamp, location);
                break;
        }
        //Ensure this is always persisted
        persistPlayCounts(true, mediaSrc);

        // The check runs after each play, so plays added while offline wait for a later play, the
        // constructor check or onConnectivityRecovered.
        if(shouldSyncNow()) {
            syncToBackend(false);
        }
    }

    public void stopAndCleanUp() {
        // The executor is shut down before the registers clean up: tasks already submitted still
        // run, but new submissions are rejected.
        mAsyncExecutor.shutdown();
        mCollectionPlayRegister.stopAndCleanUp();
        mCataloguePlayRegister.stopAndCleanUp();
        mSocialPlayRegister.stopAndCleanUp();

        EventBus.get().unregister(PlayRegisterSyncer.this);
    }

    /**
     * Sum over the three registers; one pending change anywhere is enough for shouldSyncNow to
     * return true when online.
     */
    private int getTotalUnsyncedChanges() {
        return mCollectionPlayRegister.getUnsyncedChangesCount()
                + mCataloguePlayRegister.getUnsyncedChangesCount()
                + mSocialPlayRegister.getUnsyncedChangesCount();
    }

    /*
        Persistence methods
     */
    private void persistPlayCounts(boolean async, int mediaSrc) {
        // Same mapping as addPlay (1 collection, 0 catalogue, 2 social). Any other value persists
        // all three, which covers addPlay's fallback into collection.
        switch (mediaSrc) {
            case 1:
                mCollectionPlayRegister.persistPlayCounts(async);
                break;
            case 0:
                mCataloguePlayRegister.persistPlayCounts(async);
                break;
            case 2:
                mSocialPlayRegister.persistPlayCounts(async);
                break;
            default:
                persistAllPlayCounts(async);
                break;
        }
    }

    private void persistAllPlayCounts(boolean async) {
        mCollectionPlayRegister.persistPlayCounts(async);
        mCataloguePlayRegister.persistPlayCounts(async);
        mSocialPlayRegister.persistPlayCounts(async);
    }

    /*
        Syncing methods
     */
    private void syncToBackend(boolean userIsSigningOff){
        // All three registers are asked to sync even if only one has changes; every call site in
        // this class passes false.
        mCollectionPlayRegister.syncToBackend(userIsSigningOff);
        mCataloguePlayRegister.syncToBackend(userIsSigningOff);
        mSocialPlayRegister.syncToBackend(userIsSigningOff);
    }


    /*
        Returns true if we should sync now, but the caller should still invoke the syncToBackend
    */
    private boolean shouldSyncNow() {
        // Example: zero unsynced changes returns false even with a connection, and five changes
        // while offline also return false.
        boolean shouldSync = false;

        int totalUnsyncedChanges = getTotalUnsyncedChanges();
        if(totalUnsyncedChanges > 0){
            if(mConnectivityWire.isNetworkConnected()) {
                shouldSync = true;
            }
        }
        return shouldSync;
    }

    /**
     * Milliseconds since the last recorded sync for source 1, 0 or 2; an unknown source reports
     * exactly CHANGES_MAX_AGE.
     */
    private long timeSinceLastPush(int mediaSrc) {
        long time;

        switch (mediaSrc) {
            case 1:
                time = SystemClock.elapsedRealtime() - mLastCollectionSyncTime;
                break;
            case 0:
                time = SystemClock.elapsedRealtime() - mLastCatalogueSyncTime;
                break;
            case 2:
                time = SystemClock.elapsedRealtime() - mLastSocialSyncTime;
                break;
            default:
                time = CHANGES_MAX_AGE;
                break;
        }
        return time;
    }

    @Subscribe
    public void onConnectivityRecovered(ConnectivityRecoveredEv ev) {
        // Received only while registered, between the constructor's registration and
        // stopAndCleanUp.
        if(shouldSyncNow()) {
            syncToBackend(false);
        }
    }

}
