package com.alsatia.encore.core.music.player.interfaces;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;

/**
 * Defines a common, base player that all our different extended players will follow for a consistent play experience
 * The below interfaces/actions will NOT be mapped to some android callbacks that we need to care about when implementing these players, the android callbacks should be handled in the player.
 * instead it's purpose is to inform our current nowPlaying model that it can change state
 */
public interface IEncorePlayer {

    /**
     * Load / prepare songable
     *
     * @param playable     Playable to prepare/load
     * @param startMs pos to start from when playing
     */
    void prepare(PlayablePojo playable, int startMs);

    /**
     * Unlike prepare, this is the call meant to load and start playback; startMs applies the same
     * way.
     */
    void load(PlayablePojo playable, int startMs);

    void play();

    void pause();

    void seekTo(int pos);

    void release();

    /**
     * Is MediaPlayer in the prepared/started state, or the paused state...
     */
    boolean isInPlaybackState();

    boolean isPlaying();

    /**
     * Wider than isPlaying: also true while a load is still under way, so a pending start counts
     * as playing.
     */
    boolean isPlayingOrPreparingToPlay();

    Constants.Player.PlayState getPlayState();

    int getCurrentPosition();

    int getDuration();

}
