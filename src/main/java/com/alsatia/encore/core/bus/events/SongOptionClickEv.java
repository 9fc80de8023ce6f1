/*
 * Immutable event that carries the playable whose option was clicked. The playable may be null,
 * and readers must handle that.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

public class SongOptionClickEv {

    private final PlayablePojo mPlayable;

    public SongOptionClickEv(@Nullable PlayablePojo playable){
        mPlayable = playable;
    }

    @Nullable
    public PlayablePojo getPlayable(){
        return mPlayable;
    }
}
