package com.alsatia.encore.core.bus.events;

import com.google.android.youtube.player.YouTubeInitializationResult;

/**
 * Event to require a recovery initialization to the error provided
 */
public class YoutubeErrorRecoverReqEv {

    /**
     * Initialization result from the YouTube player that subscribers should try to recover from.
     */
    YouTubeInitializationResult error;

    public YoutubeErrorRecoverReqEv(YouTubeInitializationResult error) {
        this.error = error;
    }

    public YouTubeInitializationResult getError() {
        return error;
    }
}
