/*
 * Asks for one playable to be played at a queue position with a media type code, all kept in final
 * fields.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

import org.jetbrains.annotations.NotNull;

public class PlayMediaEv {
    private final PlayablePojo mPlaySong;
    private final int mQueuePos;

    private final int mMediaType;

    /**
     * queuePos and mediaType are stored without any range or value checks.
     */
    public PlayMediaEv(@NotNull PlayablePojo playable, int queuePos, int mediaType) {
        mPlaySong = playable;
        mQueuePos = queuePos;

        mMediaType = mediaType;
    }

    public @NotNull  PlayablePojo getSong() {
        return mPlaySong;
    }

    public int getQueuePos() {
        return mQueuePos;
    }

    public int getMediaType() {
        return mMediaType;
    }
}
