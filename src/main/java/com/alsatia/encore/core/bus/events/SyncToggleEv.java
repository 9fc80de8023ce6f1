/*
 * Pairs a requested SyncManager.SyncState with the Constants.SyncedEntity it applies to. Both are
 * fixed at construction and read back unchanged.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.data_source.SyncManager;

/**
 * Simple data holder event for toggling a SyncState for an entity
 */
public class SyncToggleEv {

    final SyncManager.SyncState mNewState;
    final Constants.SyncedEntity mEntity;

    /**
     * Neither argument is checked, so a null passes straight through to subscribers.
     */
    public SyncToggleEv(SyncManager.SyncState newState, Constants.SyncedEntity entity) {
        mNewState = newState;
        mEntity = entity;
    }

    public SyncManager.SyncState getNewState() {
        return mNewState;
    }

    public Constants.SyncedEntity getEntity() {
        return mEntity;
    }
}
