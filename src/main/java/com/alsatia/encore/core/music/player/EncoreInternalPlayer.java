/*
 * Adapts an EncoreMediaPlayer to the IEncorePlayer interface. Commands and queries pass straight
 * through to the media player. Events from its two listeners are forwarded to the
 * IEncorePlayerManager, with this instance given as the source. The type and playable from loading
 * and loaded events are kept, so getCurrentPlayable reflects the last item the media player
 * reported, not the one most recently passed to prepare or load before its event arrives.
 */
package com.alsatia.encore.core.music.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayer;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;

import java.util.HashMap;

public class EncoreInternalPlayer implements IEncorePlayer {
    private static final String TAG = EncoreInternalPlayer.class.getSimpleName();

    private static final boolean AUTH_ON_PLAYER_HEADERS = false;

    EncoreMediaPlayer mEncoreMediaPlayer;
    /**
     * Receives every forwarded event and capability report; it must be set before initMediaPlayer
     * runs, because that method calls it.
     */
    IEncorePlayerManager mListener;

    /**
     * Starts as audio and is replaced by the type of each item that starts loading or finishes
     * loading.
     */
    private int mCurrentMediaType = IEncorePlayerManager.MEDIA_TYPE_AUDIO;
    /**
     * Null until the first loading or loaded event arrives.
     */
    private PlayablePojo mCurrentPlayable;

    public EncoreInternalPlayer(@NonNull Context context, @NonNull IEncorePlayerManager listener) {
        // Assigned before initMediaPlayer, which reports capabilities through the listener
        // straight away.
        mListener = listener;
        initMediaPlayer(context);
    }

    private void initMediaPlayer(Context context) {
        mEncoreMediaPlayer = new EncoreMediaPlayer(context, getPlayerRequestHeaders());
        mEncoreMediaPlayer.setPlaybackEventsListener(new EncoreMediaPlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                mListener.onPlay(EncoreInternalPlayer.this);
            }

            @Override
            public void onPaused() {
                mListener.onPause(EncoreInternalPlayer.this);
            }

            @Override
            public void onStopped() {
                mListener.onStop(EncoreInternalPlayer.this);
            }

            @Override
            public void onBuffering(boolean isBuffering) {
                mListener.onBufferingChange(EncoreInternalPlayer.this, isBuffering);
            }

            @Override
            public void onSeekTo(int pos) {
                // The seek event carries only the position, so the duration is read from the
                // player when the event arrives.
                mListener.onProgressChange(EncoreInternalPlayer.this, pos, getDuration());
            }

            @Override
            public void onProgressUpdate(int pos, int dur) {
                mListener.onProgressChange(EncoreInternalPlayer.this, pos, dur);
            }
        });

        mEncoreMediaPlayer.setPlayerStateChangeListener(new EncoreMediaPlayer.PlayerStateChangeListener() {
            @Override
            public void onAudioFocusChange(IEncorePlayerManager.AudioFocusInfo audioFocusInfo) {
                mListener.onAudioFocusChange(EncoreInternalPlayer.this, audioFocusInfo);
            }

            @Override
            public void onMediaStartedLoading(IEncorePlayerManager.MediaInfo info, boolean setItemToPlayWhenReady) {
                // The cached item is updated before the manager is told, so a manager that calls
                // getCurrentPlayable from this callback sees the new item.
                mCurrentMediaType = info.type;
                mCurrentPlayable = info.playable;
                mListener.onMediaStartedLoading(EncoreInternalPlayer.this, info, setItemToPlayWhenReady);
            }

            @Override
            public void onMediaLoaded(IEncorePlayerManager.MediaInfo info) {
                mCurrentMediaType = info.type;
                mCurrentPlayable = info.playable;
                mListener.onMediaLoaded(EncoreInternalPlayer.this, info);
            }

            @Override
            public void onMediaStarted(IEncorePlayerManager.MediaInfo info) {
                mListener.onMediaStarted(EncoreInternalPlayer.this, info);
            }

            @Override
            public void onMediaEnded(IEncorePlayerManager.MediaInfo info) {
                mListener.onMediaEnded(EncoreInternalPlayer.this, info);
            }

            @Override
            public void onError(IEncorePlayerManager.PlayerError error) {
                mListener.onError(EncoreInternalPlayer.this, error);
            }
        });

        // Both listeners are attached before the manager learns that audio and video playback are
        // available.
        mListener.onMediaPlaybackCapabilityChange(this, IEncorePlayerManager.MEDIA_TYPE_AUDIO, true);
        mListener.onMediaPlaybackCapabilityChange(this, IEncorePlayerManager.MEDIA_TYPE_VIDEO, true);
    }

    private HashMap<String, String> getPlayerRequestHeaders() {
        return null;
    }

    @Override
    public int getCurrentPosition() {
        return mEncoreMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mEncoreMediaPlayer.getDuration();
    }

    @Override
    public Constants.Player.PlayState getPlayState() {
        return mEncoreMediaPlayer.getPlayState();
    }

    @Override
    public boolean isPlaying() {
        return mEncoreMediaPlayer.isPlaying();
    }

    @Override
    public boolean isPlayingOrPreparingToPlay() {
        return mEncoreMediaPlayer.isPlayingOrPreparingToPlay();
    }

    @Override
    public boolean isInPlaybackState() {
        return mEncoreMediaPlayer.isInPlaybackState();
    }

    @Override
    public void prepare(PlayablePojo playable, int mediaType) {
        mEncoreMediaPlayer.prepare(playable, mediaType);
    }

    @Override
    public void load(PlayablePojo playable, int mediaType) {
        mEncoreMediaPlayer.load(playable, mediaType);
    }

    @Override
    public void pause() {
        mEncoreMediaPlayer.pause();
    }

    @Override
    public void play() {
        mEncoreMediaPlayer.play();
    }

    @Override
    public void seekTo(int pos) {
        mEncoreMediaPlayer.seekTo(pos);
    }

    @Override
    public void release() {
        mEncoreMediaPlayer.release();
    }

    /**
     * Returns the item from the latest loading or loaded event, or null before any.
     */
    public PlayablePojo getCurrentPlayable() {
        return mCurrentPlayable;
    }

    public void toggleVideo(boolean toggle, boolean startWhenReady) {
        mEncoreMediaPlayer.toggleVideo(toggle, startWhenReady);
    }

    public void bindInternalVideoSurface(@Nullable Surface videoSurface, @Nullable MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
        // Both arguments are nullable; the size listener is set before the surface, so it is
        // already registered when the surface is passed on.
        mEncoreMediaPlayer.setVideoSizeChangedListener(videoSizeChangedListener);
        mEncoreMediaPlayer.setVideoSurface(videoSurface);
    }
}
