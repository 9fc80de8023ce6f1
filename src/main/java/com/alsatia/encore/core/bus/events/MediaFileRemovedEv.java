/*
 * Event carrying how many media files were deleted, returned unchanged.
 */
package com.alsatia.encore.core.bus.events;

public class MediaFileRemovedEv {
    int numDeletions;

    public MediaFileRemovedEv(int numDeletions) {
        this.numDeletions = numDeletions;
    }

    public int getNumDeletions() {
        return numDeletions;
    }
}
