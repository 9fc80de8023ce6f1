/*
 * Reports, for one media type code, whether playback is now possible; both values are stored as
 * given.
 */
package com.alsatia.encore.core.bus.events;

public class MediaPlaybackCapabilityChangeEv {
    int mMediaType;
    boolean mCanPlayback;

    public MediaPlaybackCapabilityChangeEv(int mediaType, boolean canPlayback) {
        mMediaType = mediaType;
        mCanPlayback = canPlayback;
    }

    public int mediaType() {
        return mMediaType;
    }

    public boolean canPlayback() {
        return mCanPlayback;
    }
}
