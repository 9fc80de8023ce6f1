/*
 * Carries the playable whose option control was clicked and whether it counts as a video item.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class PlayableOptionClickEv {
    private final PlayablePojo mPlayable;
    private final boolean mVideoItem;

    /**
     * Works out the video flag once through FansSdkHelper.Playable.isVideoItem; the second
     * constructor takes the flag from the caller and skips that lookup.
     */
    public PlayableOptionClickEv(@NonNull PlayablePojo playable) {
        this.mPlayable = playable;
        this.mVideoItem = FansSdkHelper.Playable.isVideoItem(playable);
    }

    public PlayableOptionClickEv(@NonNull PlayablePojo playable, boolean videoItem) {
        this.mPlayable = playable;
        this.mVideoItem = videoItem;
    }

    public PlayablePojo getPlayable() {
        return mPlayable;
    }

    public boolean isVideoItem() {
        return mVideoItem;
    }
}
