/*
 * Removes playables from offline storage after a delay, so the removal can still be called off.
 * scheduleDeletionOf cancels their downloads at once, then posts a runnable that removes them
 * after 10 seconds on the given Handler. Pending runnables are kept by entity in a map guarded by
 * this helper's monitor. Scheduling an entity again replaces its pending deletion,
 * cancelDeletionOf unposts it, and isScheduledForDeletion searches every pending list by stable
 * id. A runnable deletes only if its entity still has an entry in the map when it runs.
 */
package com.alsatia.encore.core.data_source.sync;

import android.os.Handler;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import java.util.HashMap;
import java.util.List;

public class MediaDeletionHelper {
    private static final String TAG = MediaDeletionHelper.class.getSimpleName();
    /**
     * Delay in milliseconds, 10 seconds, between scheduling a deletion and removing the files.
     */
    private static final long TIMEOUT_BEFORE_DELETING_UNSYNCED_ITEMS = 10000;

    PersistenceManager mPersistenceManager;
    Handler mSchedulingHandler;

    /* Scheduled deletions keyed by entity id, so that a deletion scheduled again for the same
     * entity replaces the previous one, and a cancelled deletion can be found and unscheduled.
     */
    HashMap<String, MediaDeletionRunnable> mPendingDeletions;

    public MediaDeletionHelper(PersistenceManager persistenceManager, Handler schedulingHandler) {
        mPersistenceManager = persistenceManager;
        mSchedulingHandler = schedulingHandler;

        // Initial capacity 3; the map grows if more entities are pending.
        mPendingDeletions = new HashMap<>(3);
    }

    public synchronized void scheduleDeletionOf(String entity, List<PlayablePojo> playablesToDelete) {
        if (mPendingDeletions.get(entity) != null) {
            Logger.d(TAG, "Canceling the already scheduled deletion associated with this entity: " + entity);
            // Cancelling first unposts the old runnable as well, instead of leaving it on the
            // Handler after its map entry is overwritten.
            cancelDeletionOf(entity);
        }

        Logger.d(TAG, "Scheduling the deletion of " + playablesToDelete.size() + " playables (entity: " + entity + ")");

        // Downloads stop right away, while the files are removed only after the delay. Cancelling
        // the deletion later does not restart these downloads.
        mPersistenceManager.cancelDownloads(playablesToDelete);
        MediaDeletionRunnable deletionRunnable = new MediaDeletionRunnable(entity, playablesToDelete);
        mPendingDeletions.put(entity, deletionRunnable);
        // The runnable runs on the Handler's thread, not on the caller's.
        mSchedulingHandler.postDelayed(deletionRunnable, TIMEOUT_BEFORE_DELETING_UNSYNCED_ITEMS);
    }

    public synchronized void cancelDeletionOf(String entity) {
        // An entity with nothing pending gives null here, so the call does nothing.
        final MediaDeletionRunnable deletionRunnable = mPendingDeletions.remove(entity);
        if (deletionRunnable != null) {
            Logger.d(TAG, "Canceled deletions from entity: " + entity);
            mSchedulingHandler.removeCallbacks(deletionRunnable);
        }
    }

    public synchronized boolean isScheduledForDeletion(PlayablePojo playable) {
        boolean result = false;
        for (MediaDeletionRunnable pendingDeletion : mPendingDeletions.values()) {
            // Searches every pending entity's list, so the cost grows with the total number of
            // playables waiting.
            if (pendingDeletion != null && pendingDeletion.includesPlayable(playable)) {
                result =true;
                break;
            }
        }
        return result;
    }

    public class MediaDeletionRunnable implements Runnable {
        String id;
        List<PlayablePojo> delete;

        public MediaDeletionRunnable(String id, List<PlayablePojo> delete) {
            this.id = id;
            this.delete = delete;
        }

        public boolean includesPlayable(PlayablePojo playable) {
            boolean result = false;
            if (delete != null) {
                for (PlayablePojo pendingPlayable : delete) {
                    // Matches by stable id, so a different object describing the same playable
                    // still counts.
                    if (FansSdkHelper.AlsatiaMedia.areStableIdsEqual(pendingPlayable, playable)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        public void run() {
            if (delete != null)
                Logger.i(TAG, "Deleting " + delete.size() + " playables (entity: " + id + ")");

            final MediaDeletionRunnable deletionRunnable;
            // Takes the same lock as the public methods, so removing the entry cannot interleave
            // with a schedule or cancel of this entity.
            synchronized (MediaDeletionHelper.this) {
                deletionRunnable = mPendingDeletions.remove(id);
            }
            // If the entity was cancelled after this runnable had already been dequeued, its entry
            // is gone and nothing is deleted.
            if (deletionRunnable != null)
                mPersistenceManager.removeFromOffline(delete);
        }
    }
}
