package com.alsatia.encore.core.bus.events;

/**
 * This event is used to communicate that a specific syncer failed
 */
public class SyncerFailureEv {

    /**
     * Uses the same Syncer enum as SyncChangesEv, so failures and completions can be matched.
     */
    private final SyncChangesEv.Syncer mSyncer;

    public SyncerFailureEv(SyncChangesEv.Syncer syncer) {
        mSyncer = syncer;
    }

    public SyncChangesEv.Syncer getSyncer() {
        return mSyncer;
    }
}
