/*
 * Carries the player's shuffle and repeat-all settings as a pair, set once in the constructor and
 * exposed read-only.
 */
package com.alsatia.encore.core.bus.events;

public class PlayerConfigChangeEv {
    private boolean mShuffle;
    private boolean mRepeatAll;

    public PlayerConfigChangeEv(boolean shuffle, boolean repeatAll) {
        mShuffle = shuffle;
        mRepeatAll = repeatAll;
    }

    public boolean isShuffle() {
        return mShuffle;
    }

    public boolean isRepeatAll() {
        return mRepeatAll;
    }
}
