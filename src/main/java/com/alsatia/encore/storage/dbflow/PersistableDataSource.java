/*
 * Loads a list dataset from a persistence strategy on a background executor and publishes it on
 * the main thread, reloading when sync events report relevant changes. Until the library has ever
 * synced, update requests start a sync instead of a load, and the first PLAYABLE sync completion
 * then requests one. A pending-task counter drops requests while a load is queued. The sort
 * captured per load lets a result read with an outdated sort be discarded and re-requested.
 */
package com.alsatia.encore.storage.dbflow;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alsatia.android.encoreui.data_sources.ListDataSource;
import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PersistableDataSource<ContentType> extends ListDataSource<ContentType> {
    final PersistenceStrategy<ContentType> mPersistenceStrategy;
    boolean mHasLibraryEverSynced;
    final Handler mUiHandler;
    private int mSortOption;
    private int mLastLoadSortOption;
    private AtomicInteger mPendingUpdateTasksCount = new AtomicInteger(0);
    final SyncChangesEv.Syncer[] mRelevantSyncers;
    private final Runnable mUpdateFromPersistenceRunnable = new Runnable() {
        public void run() {
            mUpdateInProgress = true;
            // Decrementing before the read lets a request that arrives during the read queue one
            // more load, so changes made mid-read still get loaded.
            mPendingUpdateTasksCount.decrementAndGet();
            clearTmpDataset(false);
            // Captured before the read so the main-thread callback can tell whether the sort
            // changed while the read ran.
            final int usedSort = mSortOption;
            final ArrayList<ContentType> persistedData = mPersistenceStrategy.obtainFromPersistence(usedSort);
            // A null result is treated as a failed read: the error is posted to the main thread
            // and the dataset is left unchanged.
            if (persistedData == null) {
                requestErrorNotification();
                mUpdateInProgress = false;

            } else {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example: a load starts with sort 1, then setSortOption(2, false)
                            // runs before it finishes; the result is dropped and a load with sort
                            // 2 is requested.
                            if (usedSort != mSortOption) {
                                Logger.w(TAG, "Dataset update has outdated sort. Discarding and requesting a new update");

                                requestDatasetUpdateLogic();
                            } else {
                                mLastLoadSortOption = mSortOption;
                                // Bypasses the persistence callback, because this data was just
                                // read from persistence.
                                setDatasetWithoutTriggeringPersistence(persistedData, persistedData.size(), System.currentTimeMillis());
                            }
                        } finally {
                            mUpdateInProgress = false;
                        }
                    }
                });
            }
        }
    };

    @NonNull
    public abstract SyncChangesEv.Syncer[] getListOfSyncersToObserve();

    @Override
    protected void requestDatasetUpdateLogic() {
        if (!isDestroyed()) {
            //Ensure we only update from persistence if the DB is not empty
            if (mHasLibraryEverSynced) {
                //Discard repeated update requests by allowing only 1 per time
                final int pendingUpdates = mPendingUpdateTasksCount.get();
                // At most one load waits in the executor; further requests are dropped, since the
                // queued load reads the latest persisted data when it runs.
                if (pendingUpdates > 0) {
                    Logger.d(TAG, "Discarded dataset update request because we already have " + pendingUpdates + " waiting in queue");
                } else {
                    mPendingUpdateTasksCount.incrementAndGet();
                    getExecutor().submit(mUpdateFromPersistenceRunnable);
                }
            } else {
                //Data cannot be loaded from persistence because DB is empty, which means this sync is needed
                LibraryDataManager.get().syncChanges(false);
            }
        }
    }

    private void requestErrorNotification() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyError();
            }
        });
    }

    @Override
    protected void setDataset(@NonNull ArrayList<ContentType> newDataset, int total, long modifiedAt) {
        super.setDataset(newDataset, total, modifiedAt);
        // Datasets set through this path are handed to the strategy as a clone taken after the
        // superclass stores them.
        mPersistenceStrategy.onDatasetUpdate(getDatasetClone(), modifiedAt);
    }

    private void setDatasetWithoutTriggeringPersistence(@NonNull ArrayList<ContentType> newDataset, int total, long modifiedAt) {
        super.setDataset(newDataset, total, modifiedAt);
    }

    public PersistableDataSource(@NonNull PersistenceStrategy<ContentType> persistenceStrategy) {
        this(persistenceStrategy, -1);
    }

    public PersistableDataSource(@NonNull PersistenceStrategy<ContentType> persistenceStrategy, int sortOption) {
        super();

        mPersistenceStrategy = persistenceStrategy;
        // Called from the constructor, so a subclass implementation runs before that subclass's
        // own fields are initialized and must not rely on them.
        mRelevantSyncers = getListOfSyncersToObserve();
        mHasLibraryEverSynced = SyncManager.getInstance().hasLibraryEverSynced();
        mUiHandler = new Handler(Looper.getMainLooper());
        mSortOption = sortOption;
        mLastLoadSortOption = mSortOption;

        // Registered here and unregistered only in stopAndDestroy.
        EventBus.get().register(this);
    }

    /**
     * Matches by identity against the syncers listed at construction; an empty list matches
     * nothing.
     */
    private boolean isRelevantSyncer(SyncChangesEv.Syncer finishedSyncer) {
        boolean syncerIsRelevant = false;
        for (SyncChangesEv.Syncer syncer : mRelevantSyncers) {
            if (syncer == finishedSyncer) {
                syncerIsRelevant = true;
                break;
            }
        }
        return syncerIsRelevant;
    }

    /**
     * With loadNow false only the option changes, and isDataSetInSyncWithSortOption returns false
     * until a load with the new sort is published.
     */
    public void setSortOption(int option, boolean loadNow) {
        mSortOption = option;

        if (loadNow) {
            sortNow();
        }
    }

    public void sortNow() {
        requestDatasetUpdateLogic();
    }

    public boolean isDataSetInSyncWithSortOption() {
        return mLastLoadSortOption == mSortOption;
    }

    @SuppressWarnings("unused")
    public void onSyncerFinished(SyncChangesEv ev) {
        SyncChangesEv.Syncer finishedSyncer = ev.getFinishedSyncer();

        // The first PLAYABLE completion reloads whatever its change count or relevance, and flips
        // the flag so later requests load from persistence.
        if (!mHasLibraryEverSynced && finishedSyncer == SyncChangesEv.Syncer.PLAYABLE) {
            //After a clean install, the first sync needs to cascade a DS update
            mHasLibraryEverSynced = true;
            Logger.d(TAG, "Library has content for the first time: refreshing DS");
            requestDatasetUpdateLogic();
        } else if (ev.getChanges() > 0 && isRelevantSyncer(finishedSyncer)) {
            Logger.d(TAG, finishedSyncer + " syncer finished w/changes: refreshing DS (" + hashCode() + ")");
            requestDatasetUpdateLogic();
        }
    }


    public void onSyncerFailure(SyncerFailureEv ev) {
        // Once the library has synced, failures produce no notification here.
        if (!mHasLibraryEverSynced) {
            //If this is the first installation, sync failure should notify error
            requestErrorNotification();
        }
    }

    @Override
    public void stopAndDestroy() {
        super.stopAndDestroy();

        // Stops sync events from reaching a destroyed source; requestDatasetUpdateLogic also
        // ignores requests once destroyed.
        EventBus.get().unregister(this);
    }
}
