/*
 * Immutable event that wraps the player manager's MediaInfo for media whose playback started,
 * holding the reference as passed in.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.NonNull;

import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;

public class MediaPlaybackStartedEv {
    private final IEncorePlayerManager.MediaInfo mMediaInfo;

    public MediaPlaybackStartedEv(@NonNull IEncorePlayerManager.MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    public IEncorePlayerManager.MediaInfo getMediaInfo() {
        return mMediaInfo;
    }
}
