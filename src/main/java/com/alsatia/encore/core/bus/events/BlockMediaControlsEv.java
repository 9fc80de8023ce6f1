package com.alsatia.encore.core.bus.events;

/**
 * Event that tells any components that need player to block the controls
 */
public class BlockMediaControlsEv {
    boolean mBlockPlayerInteractions;

    /**
     * True blocks the player controls; false lifts an earlier block.
     */
    public BlockMediaControlsEv(boolean blockPlayerInteractions) {
        mBlockPlayerInteractions = blockPlayerInteractions;
    }

    public boolean isBlock() {
        return mBlockPlayerInteractions;
    }
}
