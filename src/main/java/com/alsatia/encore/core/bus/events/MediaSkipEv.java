package com.alsatia.encore.core.bus.events;

/**
 * Tells player to go forward or backtrack its songs
 */
public class MediaSkipEv {
    private final boolean mIsNext;

    /**
     * True moves forward to the next item; false goes back.
     */
    public MediaSkipEv(boolean isNext) {
        mIsNext = isNext;
    }

    public boolean isNext() {
        return mIsNext;
    }
}
