// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayer (a host service no
// registry serves). No video is fetched, so the duration stays unknown (0); the player keeps the cued or loaded video,
// play/pause state and a position that runs on the clock while playing, and reports to its listeners on the main
// thread. After release every call throws IllegalStateException.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class YouTubePlayer {

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    public enum ErrorReason { INTERNAL_ERROR }

    public enum PlayerStyle { DEFAULT, CHROMELESS }

    public static final int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;
    public static final int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener mStateListener;
    private PlaybackEventListener mPlaybackListener;
    private OnFullscreenListener mFullscreenListener;
    /**
     * Style, fullscreen flags, audio focus and fullscreen-button settings are only stored here and
     * change nothing, whereas the library's player applies them to its controls, layout and audio
     * focus.
     */
    private PlayerStyle mStyle = PlayerStyle.DEFAULT;
    private int mFullscreenFlags;
    private boolean mManageAudioFocus;
    private boolean mShowFullscreenButton = true;
    private boolean mFullscreen;
    private boolean mReleased;

    private String mVideoId;
    private boolean mPlaying;
    /** Position when playback last started or stopped, and the clock time it started at. */
    private int mPositionMs;
    private long mStartedAt;

    YouTubePlayer() {
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        check();
        mStateListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        check();
        mPlaybackListener = listener;
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        check();
        mFullscreenListener = listener;
    }

    public void setPlayerStyle(PlayerStyle style) {
        check();
        mStyle = style;
    }

    public void setFullscreenControlFlags(int flags) {
        check();
        mFullscreenFlags = flags;
    }

    public void addFullscreenControlFlag(int flag) {
        check();
        mFullscreenFlags |= flag;
    }

    public void setManageAudioFocus(boolean manage) {
        check();
        mManageAudioFocus = manage;
    }

    public void setShowFullscreenButton(boolean show) {
        check();
        mShowFullscreenButton = show;
    }

    /**
     * Only records the state and tells the listener, whereas the library's player also switches
     * its view into or out of fullscreen.
     */
    public void setFullscreen(final boolean fullscreen) {
        check();
        if (fullscreen != mFullscreen) {
            mFullscreen = fullscreen;
            post(new Runnable() {
                @Override
                public void run() {
                    if (mFullscreenListener != null) mFullscreenListener.onFullscreen(fullscreen);
                }
            });
        }
    }

    public void cueVideo(String videoId) {
        cueVideo(videoId, 0);
    }

    public void cueVideo(String videoId, int timeMillis) {
        startVideo(videoId, timeMillis, false);
    }

    public void loadVideo(String videoId) {
        loadVideo(videoId, 0);
    }

    public void loadVideo(String videoId, int timeMillis) {
        startVideo(videoId, timeMillis, true);
    }

    /**
     * Any id is taken as loaded, and onError, onAdStarted and onBuffering are never reported here,
     * whereas the library reports errors such as a video it cannot play.
     */
    private void startVideo(final String videoId, int timeMillis, final boolean play) {
        check();
        mVideoId = videoId;
        mPositionMs = Math.max(0, timeMillis);
        mPlaying = play;
        mStartedAt = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                if (mStateListener != null) {
                    mStateListener.onLoading();
                    mStateListener.onLoaded(videoId);
                    if (play) mStateListener.onVideoStarted();
                }
                if (play && mPlaybackListener != null) mPlaybackListener.onPlaying();
            }
        });
    }

    public void play() {
        check();
        if (mVideoId != null && !mPlaying) {
            mPlaying = true;
            mStartedAt = SystemClock.uptimeMillis();
            post(new Runnable() {
                @Override
                public void run() {
                    if (mPlaybackListener != null) mPlaybackListener.onPlaying();
                }
            });
        }
    }

    public void pause() {
        check();
        if (mPlaying) {
            mPositionMs = getCurrentTimeMillis();
            mPlaying = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (mPlaybackListener != null) mPlaybackListener.onPaused();
                }
            });
        }
    }

    public void seekToMillis(final int milliseconds) {
        check();
        mPositionMs = Math.max(0, milliseconds);
        mStartedAt = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackListener != null) mPlaybackListener.onSeekTo(milliseconds);
            }
        });
    }

    public boolean isPlaying() {
        check();
        return mPlaying;
    }

    /**
     * With no known length, the position keeps growing while playing and onVideoEnded is never
     * sent, whereas the library's player stops at the end of the video.
     */
    public int getCurrentTimeMillis() {
        check();
        return mPlaying ? (int) (mPositionMs + SystemClock.uptimeMillis() - mStartedAt) : mPositionMs;
    }

    /** No video data is fetched here, so the length is never known. */
    public int getDurationMillis() {
        check();
        return 0;
    }

    public void release() {
        check();
        mReleased = true;
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void check() {
        if (mReleased) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }

    private void post(final Runnable callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) callback.run();
            }
        });
    }
}
