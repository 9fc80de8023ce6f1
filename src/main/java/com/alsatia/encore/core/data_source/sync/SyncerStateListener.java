/*
 * Reports a checkpoint sync's start, progress at each checkpoint, and finish with final
 * checkpoint, item count and dbv.
 */
package com.alsatia.encore.core.data_source.sync;

public interface SyncerStateListener {
    void onSyncStarted();
    void onSyncFinished(boolean hasAccessToken, String lastProcessedCheckpoint, int processedItems, long dbv);
    void onSyncCheckpoint(String lastProcessedCheckpoint, int processedItems);
}
