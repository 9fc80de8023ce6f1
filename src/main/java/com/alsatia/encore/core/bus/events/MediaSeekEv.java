/*
 * Carries the target position of a seek, stored and returned as given.
 */
package com.alsatia.encore.core.bus.events;

public class MediaSeekEv {
    private final int mNewPosition;

    public MediaSeekEv(int newPosition) {
        mNewPosition = newPosition;
    }

    public int getNewPosition() {
        return mNewPosition;
    }
}
