/*
 * Runs incremental syncs of changes since a saved checkpoint. syncNow asks the inherited change
 * source for changes after mLastCheckpoint, and the listener below receives each batch, the final
 * batch, or a failure. Every batch is handed to the subclass's processSync on the sync executor,
 * and the checkpoint advances only after that call returns. A processSync exception sets
 * mBatchFailed, so batches still queued for that sync are skipped and the state listener gets a
 * failed finish carrying the last checkpoint that was processed.
 */
package com.alsatia.encore.core.data_source.sync;

import android.os.SystemClock;

import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class AbstractSyncer<ContentType> extends SyncChangesDS<ContentType> {
    /**
     * Compile-time switch for the start, finish and failure log lines.
     */
    private static final boolean SYNCER_DEBUG_LOGS = true;

    protected final String TAG = getClass().getSimpleName();

    /**
     * Every processSync call runs here; the listener callbacks only queue work and return.
     */
    final ExecutorService mSyncExecutor;

    /**
     * Elapsed-realtime stamp taken when a request is accepted, used only to log the sync duration.
     */
    long mSyncStarted;
    /**
     * Checkpoint passed to the next request; it moves forward only after a batch has been
     * processed.
     */
    String mLastCheckpoint;

    /** Set when a batch of the current sync throws; later batches of that sync are skipped. */
    volatile boolean mBatchFailed;

    SyncerStateListener mSyncerStateListener;

    final ChangesUpdateListener<ContentType> mDsChangesListener = new ChangesUpdateListener<ContentType>() {
        @Override
        public boolean onRequestCheckpoint(final ArrayList<ContentType> newContent, final String lastCheckpoint, int processed) {
            // Returns true as soon as the batch is queued, before it has been processed.
            mSyncExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // An earlier batch of this sync threw, so this batch is dropped and its
                    // checkpoint is not saved.
                    if (mBatchFailed) {
                        return;
                    }
                    try {
                        processSync(newContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.wtf(TAG, "processSync crashed: " + e.getMessage());
                        FabricHelper.logException(e);
                        mBatchFailed = true;
                        // Reports mLastCheckpoint, the checkpoint of the last batch that
                        // succeeded, not the checkpoint of this batch.
                        notifySyncFinished(false, mLastCheckpoint, 0);
                        return;
                    }
                    saveLastProcessedCheckpoint(lastCheckpoint);
                    notifySyncCheckpoint(lastCheckpoint, newContent.size());
                }
            });
            return true;
        }

        @Override
        public void onRequestFinished(final ArrayList<ContentType> newContent, final ArrayList<ContentType> allContent, final String lastCheckpoint) {
            mSyncExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mBatchFailed) {
                        return;
                    }
                    try {
                        processSync(newContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.wtf(TAG, "processSync crashed: " + e.getMessage());
                        FabricHelper.logException(e);
                        mBatchFailed = true;
                        notifySyncFinished(false, mLastCheckpoint, 0);
                        return;
                    }
                    saveLastProcessedCheckpoint(lastCheckpoint);
                    if (SYNCER_DEBUG_LOGS) {
                        Logger.i(TAG, ">> " + TAG + ": Sync finished in " + (SystemClock.elapsedRealtime() - mSyncStarted) + " ms (last checkpoint: " + lastCheckpoint + ") <<");
                    }
                    // The total reported is the size of allContent, the whole list of changes, not
                    // just the last batch.
                    notifySyncFinished(true, lastCheckpoint, allContent.size());
                }
            });

        }

        @Override
        public void onRequestFailed(ArrayList<ContentType> allContent, String lastCheckpoint) {
            if (SYNCER_DEBUG_LOGS) {
                Logger.w(TAG, ">> " + TAG + ": Sync failed. Processed " + allContent.size() + " changes<<");
            }
            notifySyncFinished(false, lastCheckpoint, allContent.size());
        }
    };

    public AbstractSyncer(ExecutorService syncExecutor, String lastCheckpoint) {
        mSyncExecutor = syncExecutor;
        mLastCheckpoint = lastCheckpoint;
        // Registered in the constructor so that every request made by this instance reports to the
        // listener.
        setChangesUpdateListener(mDsChangesListener);
    }

    public void syncNow() {
        // Cleared so that a failure in a previous sync does not make this sync skip its batches.
        mBatchFailed = false;
        if (requestChanges(mLastCheckpoint)) {
            mSyncStarted = SystemClock.elapsedRealtime();
            if (SYNCER_DEBUG_LOGS) {
                Logger.i(TAG, ">> " + TAG + ": sync started <<");
            }
            notifySyncStart();
        } else {
            // The request was refused, so a failed finish is sent without any start notification.
            notifySyncFinished(false, mLastCheckpoint, 0);
        }
    }

    /**
     * Called on the sync executor with one batch of changes. Throwing from it aborts the rest of
     * the current sync.
     */
    protected abstract void processSync(List<ContentType> content);

    private void saveLastProcessedCheckpoint(String lastCheckpoint) {
        mLastCheckpoint = lastCheckpoint;
    }

    public void setSyncerStateListener(SyncerStateListener syncerStateListener) {
        mSyncerStateListener = syncerStateListener;
    }

    private void notifySyncStart() {
        if (mSyncerStateListener != null) {
            mSyncerStateListener.onSyncStarted();
        }
    }

    private void notifySyncCheckpoint(String lastCheckpoint, int newChanges) {
        if (mSyncerStateListener != null) {
            mSyncerStateListener.onSyncCheckpoint(lastCheckpoint, newChanges);
        }
    }

    private void notifySyncFinished(boolean successful, String lastCheckpoint, int totalChanges) {
        if (mSyncerStateListener != null) {
            mSyncerStateListener.onSyncFinished(successful, lastCheckpoint, totalChanges, mDbv);
        }
    }
}
