/*
 * Immutable event that pairs a new player play state with a flag telling whether a user action
 * caused it. Both values are set once in the constructor.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.encore.constants.Constants;

public class PlayerStateEv {

    private final Constants.Player.PlayState mPlayState;

    private final boolean mUserGeneratedEv;

    public PlayerStateEv(Constants.Player.PlayState newState, boolean userGeneratedEv){
        mPlayState = newState;
        mUserGeneratedEv = userGeneratedEv;
    }

    public Constants.Player.PlayState getState(){
        return mPlayState;
    }

    public boolean isUserGenerated() {
        return mUserGeneratedEv;
    }
}
