package com.alsatia.encore.core.bus.events;

/**
 * Notify UI that player is either buffering or not buffering anymore
 */
public class MediaBufferEv {
    boolean mBuffering;

    /**
     * Each buffering change is a separate event carrying the new state.
     */
    public MediaBufferEv(boolean buffering) {
        mBuffering = buffering;
    }

    public boolean isBuffering() {
        return mBuffering;
    }
}
