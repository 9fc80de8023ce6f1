/*
 * Builds its two children in code: a full-size VideoView, then a full-size FrameLayout added after
 * it so that it draws on top. The anonymous VideoAdPlayer turns the ad SDK's load, play, pause,
 * resume and stop calls into VideoView calls and reports back through the registered callbacks.
 * The MediaPlayer completion and error listeners report when an ad ends. mIsAdPlaying is shared
 * state that tells savePosition, restorePosition and getAdProgress whether an ad is running.
 */
package com.alsatia.encore.ads.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alsatia.encore.ads.VideoAdMgr;
import com.alsatia.encore.utils.Logger;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * The view video ads play in: a video view with the ad SDK's overlay (skip button, links) on top.
 * It plays ads only; there is no video content here, so no content progress is ever reported.
 */
public class VideoPlayerWithAdPlayback extends RelativeLayout {

    private static final String TAG = VideoAdMgr.VIDEO_TAG + "_Player";

    private final VideoView mVideoPlayer;
    private final FrameLayout mAdOverlayContainer;
    /**
     * Callbacks registered by the SDK. Each notifying loop walks a copy, so a callback that adds
     * or removes itself does not throw ConcurrentModificationException mid-iteration.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>(1);

    /**
     * True only between playAd or resumeAd and a pause, stop, completion or error; loadAd resets
     * it.
     */
    private boolean mIsAdPlaying = false;
    private int mSavedAdPosition = 0;

    public VideoPlayerWithAdPlayback(Context context) {
        super(context);

        mVideoPlayer = new VideoView(context);
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mVideoPlayer, playerParams);

        mAdOverlayContainer = new FrameLayout(context);
        // Added second, so it sits above the video and receives touches before the video does.
        addView(mAdOverlayContainer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The flag is cleared before notifying, so a callback that asks for progress
                // during onEnded gets VIDEO_TIME_NOT_READY.
                mIsAdPlaying = false;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                    callback.onEnded();
                }
            }
        });
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // what and extra are the MediaPlayer error codes, logged unchanged.
                Logger.e(TAG, "Ad video error: " + what + "/" + extra);
                mIsAdPlaying = false;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                    callback.onError();
                }
                // handled: no system error dialog
                return true;
            }
        });
    }

    /** Where the ad SDK draws its own controls over the ad. */
    public ViewGroup getAdOverlayContainer() {
        return mAdOverlayContainer;
    }

    public void setVideoPlayerVisibility(int visibility) {
        mVideoPlayer.setVisibility(visibility);
    }

    /** Remembers where the ad was and pauses it, e.g. while the screen is away. */
    public void savePosition() {
        // The position is stored even while paused, so after a pause by the SDK, restorePosition
        // seeks back without starting playback.
        mSavedAdPosition = mVideoPlayer.getCurrentPosition();
        if (mIsAdPlaying) mVideoPlayer.pause();
    }

    /** Goes back to the saved position and goes on playing if an ad was playing. */
    public void restorePosition() {
        mVideoPlayer.seekTo(mSavedAdPosition);
        // A paused ad stays paused; seekTo alone does not start it.
        if (mIsAdPlaying) mVideoPlayer.start();
    }

    public void stopPlayback() {
        mIsAdPlaying = false;
        // Resetting to 0 stops a later restorePosition from seeking to the old spot of a stopped
        // ad.
        mSavedAdPosition = 0;
        mVideoPlayer.stopPlayback();
    }

    /** The player the ad SDK drives. */
    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }

    private final VideoAdPlayer mVideoAdPlayer = new VideoAdPlayer() {
        @Override
        public void loadAd(String url) {
            // A new ad starts from the beginning: state from any previous ad is cleared before the
            // path is set, and playback waits for playAd.
            mIsAdPlaying = false;
            mSavedAdPosition = 0;
            mVideoPlayer.setVideoPath(url);
        }

        @Override
        public void playAd() {
            mIsAdPlaying = true;
            mVideoPlayer.start();
            for (VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                callback.onPlay();
            }
        }

        @Override
        public void pauseAd() {
            mIsAdPlaying = false;
            mVideoPlayer.pause();
            for (VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                callback.onPause();
            }
        }

        @Override
        public void resumeAd() {
            mIsAdPlaying = true;
            mVideoPlayer.start();
            for (VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                callback.onResume();
            }
        }

        @Override
        public void stopAd() {
            // A stop requested by the SDK reuses stopPlayback and fires no callback.
            stopPlayback();
        }

        @Override
        public void addCallback(VideoAdPlayerCallback callback) {
            mAdCallbacks.add(callback);
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback callback) {
            // Removing a callback that was never added leaves the list unchanged.
            mAdCallbacks.remove(callback);
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            int duration = mVideoPlayer.getDuration();
            // Example: the SDK gets VIDEO_TIME_NOT_READY while paused or before the VideoView
            // reports a positive duration. Playing at 5000 ms of a 30000 ms ad reports 5000 of
            // 30000.
            if (!mIsAdPlaying || duration <= 0) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
            return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), duration);
        }
    };

    private final ContentProgressProvider mContentProgressProvider = new ContentProgressProvider() {
        @Override
        public VideoProgressUpdate getContentProgress() {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
    };
}
