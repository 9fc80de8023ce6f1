/*
 * Carries a playback position and the total duration; both ints are stored as given, with no check
 * that position lies within duration.
 */
package com.alsatia.encore.core.bus.events;

public class MediaPositionEv {
    private final int mPosition;
    private final int mDuration;

    public MediaPositionEv(int currentPos, int duration) {
        mPosition = currentPos;
        mDuration = duration;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getDuration() {
        return mDuration;
    }
}
