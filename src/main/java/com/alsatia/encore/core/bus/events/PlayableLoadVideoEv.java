/*
 * Carries the playable whose video is to load plus a position; the playable is final, and the
 * position is not final but has no setter.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

public class PlayableLoadVideoEv {
    private final PlayablePojo mPlayable;
    private int mPosition;

    public PlayableLoadVideoEv(@NonNull PlayablePojo playable, int position) {
        this.mPlayable = playable;
        this.mPosition = position;
    }

    public PlayablePojo getPlayable() {
        return mPlayable;
    }

    public int getPosition() {
        return mPosition;
    }
}
