/*
 * Says whether the player bar should show or hide and whether that change should animate; both
 * flags are final.
 */
package com.alsatia.encore.core.bus.events;

public class PlayerBarVisibilityEv {
    private final boolean mShow;
    private final boolean mAnimate;

    public PlayerBarVisibilityEv(boolean showPlayerBar, boolean animate) {
        mShow = showPlayerBar;
        mAnimate = animate;
    }

    public boolean isShow() {
        return mShow;
    }

    public boolean isAnimated() {
        return mAnimate;
    }
}
