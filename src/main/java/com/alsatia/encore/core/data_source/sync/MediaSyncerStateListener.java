/*
 * Reports a media sync's start and its finish with the number of local media changes.
 */
package com.alsatia.encore.core.data_source.sync;

public interface MediaSyncerStateListener {
    void onSyncStarted();
    void onSyncFinished(int changesInLocalMediaStorage);
}
