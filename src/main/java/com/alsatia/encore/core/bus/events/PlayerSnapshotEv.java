/*
 * Packages the player's state for the event bus. The constructor captures the queue, current item,
 * play state, index, repeat and shuffle flags and media type. It passes position and duration
 * through PlayerUtils.getNormalizedPositionDuration before storing them. The getters only read the
 * stored fields, and toString prints them one per line, with the media type turned into text by
 * AppUtils.
 */
package com.alsatia.encore.core.bus.events;

import android.support.v4.util.Pair;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.music.player.PlayerUtils;
import com.alsatia.encore.utils.AppUtils;

import java.util.ArrayList;

public class PlayerSnapshotEv {

    /**
     * Stored as passed and not copied, so later changes the caller makes to this list show through
     * getQueue.
     */
    private final ArrayList<PlayablePojo> mQueue;
    private final PlayablePojo mPlayingMedia;
    private final Constants.Player.PlayState mPlayState;
    private final int mPlayingMediaIndex;
    private final boolean mRepeating;
    private final boolean mShuffle;
    private final int mMediaType;
    private int mPositionMs;
    private int mDurationMs;

    public PlayerSnapshotEv(ArrayList<PlayablePojo> queue, PlayablePojo playingMedia, Constants.Player.PlayState playState, int playingMediaIndex, int durationMs, int positionMs, boolean repeating, boolean shuffle, int mediaType) {
        mQueue = queue;
        mPlayingMedia = playingMedia;
        mPlayState = playState;
        mPlayingMediaIndex = playingMediaIndex;
        mRepeating = repeating;
        mShuffle = shuffle;
        mMediaType = mediaType;

        // The constructor takes duration before position, but the helper takes position first; the
        // pair comes back as position then duration. The getters report these returned values, not
        // the raw arguments.
        Pair<Integer, Integer> normalized = PlayerUtils.getNormalizedPositionDuration(positionMs, durationMs);
        mPositionMs = normalized.first;
        mDurationMs = normalized.second;
    }

    public ArrayList<PlayablePojo> getQueue() {
        return mQueue;
    }

    public PlayablePojo getPlayingMedia() {
        return mPlayingMedia;
    }

    public Constants.Player.PlayState getPlayState() {
        return mPlayState;
    }

    public int getPlayingMediaIndex() {
        return mPlayingMediaIndex;
    }

    public int getDurationMs() {
        return mDurationMs;
    }

    public int getPositionMs() {
        return mPositionMs;
    }

    public boolean isRepeating() {
        return mRepeating;
    }

    public boolean isShuffle() {
        return mShuffle;
    }

    public int getMediaType() {
        return mMediaType;
    }

    @Override
    public String toString() {
        // Output spans several lines, and the int media type is shown as a string.
        return "[Snapshot] play state: " + mPlayState + ";\n"
                + "index: " + mPlayingMediaIndex + ";\n"
                + "playing: " + mPlayingMedia + ";\n"
                + "duration: " + mDurationMs + ";\n"
                + "position: " + mPositionMs + ";\n"
                + "repeating: " + mRepeating + ";\n"
                + "shuffle: " + mShuffle + ";\n"
                + "type: " + AppUtils.getStringMediaType(mMediaType);
    }
}
