package com.alsatia.encore.core.music.player.interfaces;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A higher level interface of a player manager that handles player events and informs others. sort of a 'handler'
 * abstracts the events from anyone that needs to know about them
* */
public interface IEncorePlayerManager {

    /**
     * Source retention means only lint checks this; at runtime type is a plain int and is never
     * validated.
     */
    @SuppressWarnings("WeakerAccess")
    @IntDef({MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO, MEDIA_TYPE_YOUTUBE})
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaType
    {
    }

    /**
     * Stored and compared as raw ints, so changing these values changes the meaning of every type
     * already passed around.
     */
    int MEDIA_TYPE_AUDIO = 0;
    int MEDIA_TYPE_VIDEO = 1;
    int MEDIA_TYPE_YOUTUBE = 2;

    class MediaInfo {
        public PlayablePojo playable;
        @MediaType
        public int type;
        /**
         * May be null, as the constructor allows.
         */
        public String tag; // for client identification

        public MediaInfo(PlayablePojo playable, @MediaType int type, @Nullable String tag){
            this.playable = playable;
            this.type = type;
            this.tag = tag;
        }
    }

    void onMediaStartedLoading(IEncorePlayer player, MediaInfo mediaInfo, boolean isPrepareOnly);
    void onMediaStarted(IEncorePlayer player, MediaInfo mediaInfo);
    void onMediaLoaded(IEncorePlayer player, MediaInfo mediaInfo);
    void onMediaEnded(IEncorePlayer player, MediaInfo mediaInfo);
    /**
     * Sent when a player gains or loses the ability to play one of the MEDIA_TYPE kinds; type uses
     * the same constants.
     */
    void onMediaPlaybackCapabilityChange(IEncorePlayer player, @MediaType int type, boolean canHandleThisMediaType);
    /**
     * Fired when the player has played.
     * @param player the player
     */
    void onPlay(IEncorePlayer player);
    /**
     * Fired when the player has been paused.
     * @param player the player
     */
    void onPause(IEncorePlayer player);

    void onStop(IEncorePlayer player);
    /**
     * Fired when the player's position has changed
     * @param player the player
     * @param pos the new pos in ms
     * @param duration the duration in ms
     */
    void onProgressChange(IEncorePlayer player, int pos, int duration);
    /**
     * Fired when an error occurred while the player was playing
     * @param player the player
     * @param e error
     */
    void onError(IEncorePlayer player, PlayerError e);

    void onAudioFocusChange(IEncorePlayer player, AudioFocusInfo audioFocusInfo);

    void onBufferingChange(IEncorePlayer player, boolean isBuffering);

    class AudioFocusInfo {
        public boolean hasFocus;
        public boolean isTransient;
        public boolean canDuck;

        public AudioFocusInfo (boolean hasFocus, boolean isTransient, boolean canDuck) {
            this.hasFocus = hasFocus;
            this.isTransient = isTransient;
            this.canDuck = canDuck;
        }

        @Override
        public String toString() {
            // While focus is held, isTransient and canDuck are left out of the string, since they
            // only describe a loss of focus.
            return "hasFocus? " + hasFocus + (hasFocus ? ";" : ("; isTransient? " + isTransient + "; canDuck? " + canDuck));
        }
    }

    class PlayerError {
        public String desc;

        /**
         * Tells the handler whether to move on to the next playable after this error.
         */
        public boolean loadNext;
        public PlayerError(String mediaDesc, boolean loadNext) {
            desc = mediaDesc;
            this.loadNext = loadNext;
        }

        /**
         * Uses "unknown" as the description when none is given.
         */
        public PlayerError(boolean loadNext) {
            this("unknown", loadNext);
        }
    }
}
