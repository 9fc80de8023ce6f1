/*
 * Reports that one syncer finished and how many changes it made. The Syncer enum names which one,
 * and SyncerFailureEv reuses that enum for failures.
 */
package com.alsatia.encore.core.bus.events;

import org.jetbrains.annotations.NotNull;

public class SyncChangesEv {

    public enum Syncer {
        PLAYLIST,
        PLAYABLE,
        MEDIA_FILES,
        TICKETS
    }

    final Syncer mFinishedSyncer;
    final int mChanges;

    public SyncChangesEv(@NotNull Syncer finished, int changes) {
        mFinishedSyncer = finished;
        mChanges = changes;
    }

    public Syncer getFinishedSyncer() {
        return mFinishedSyncer;
    }

    public int getChanges() {
        return mChanges;
    }

}
