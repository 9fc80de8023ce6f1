/*
 * One boolean marks start versus end, and the entity enum plus id say what is syncing. Every query
 * method derives its answer from these three final fields.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.encore.constants.Constants;

/**
 * Simple event to communicate entity syncing has started/ended.
 */
public class SyncProcessingEv {
    final boolean starting;
    final Constants.SyncedEntity entity;
    final String id;

    public SyncProcessingEv(boolean starting, Constants.SyncedEntity entity, String id) {
        this.starting = starting;
        this.entity = entity;
        this.id = id;
    }

    public boolean isStarting() {
        return starting;
    }

    /**
     * Always the opposite of isStarting, since a single flag encodes both phases.
     */
    public boolean hasFinished() {
        return !starting;
    }

    /**
     * Both type checks compare against one enum constant, so any other entity, or null, makes both
     * return false.
     */
    public boolean isPlaylistSync() {
        return entity == Constants.SyncedEntity.PLAYLIST;
    }

    public boolean isLibrarySync() {
        return entity == Constants.SyncedEntity.LIBRARY;
    }

    public String getEntityId() {
        return id;
    }
}
