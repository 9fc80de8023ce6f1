/*
 * Immutable event that wraps the player manager's MediaInfo for a loaded media item, stored as
 * given without copying.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.NonNull;

import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;

public class MediaLoadedEv {
    private final IEncorePlayerManager.MediaInfo mMediaInfo;

    public MediaLoadedEv(@NonNull IEncorePlayerManager.MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    public IEncorePlayerManager.MediaInfo getMediaInfo() {
        return mMediaInfo;
    }
}
