/*
 * Immutable event carrying a single play state from Constants.Player, set once in the constructor.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.encore.constants.Constants;

public class PlayStateEv {
    private final Constants.Player.PlayState mPlayState;

    public PlayStateEv(Constants.Player.PlayState newState) {
        this.mPlayState = newState;
    }

    public Constants.Player.PlayState getState() {
        return mPlayState;
    }
}
