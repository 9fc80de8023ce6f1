/*
 * setDataSource creates or resets the MediaPlayer, and the SurfaceTexture callbacks supply a
 * Surface; both paths call prepareIfReady, which starts asynchronous preparation only once the
 * flags show both are present. The prepared callback sets the view transform and marks the player
 * usable, which play, pause and isPlaying check. release drops the player and clears both flags,
 * so setDataSource must be called again.
 */
package com.alsatia.android.encoreui.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video on a TextureView, so it can fade and sit under other views. The video fills the
 * view and is cropped at the centre, keeping its proportions.
 * <p/>
 * Preparing starts once both the data source and the surface are there; the listener hears when
 * the video is ready, ends or fails. Playback itself is started by the caller with play().
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = TextureVideoView.class.getSimpleName();

    /**
     * Called from the MediaPlayer listeners set in initPlayer; onVideoError also follows a failed
     * setDataSource or prepareAsync.
     */
    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();

        void onVideoError();
    }

    private MediaPlayer mMediaPlayer;
    private MediaPlayerListener mListener;
    private Surface mSurface;
    /**
     * Together with mIsPrepared, this gates preparation and playback; initPlayer and release clear
     * both flags.
     */
    private boolean mHasDataSource = false;
    private boolean mIsPrepared = false;
    /**
     * Kept apart from the player, so a value set before setDataSource, or before a reset, is
     * applied again in initPlayer.
     */
    private boolean mLooping = false;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    public void setDataSource(Context context, Uri uri) {
        initPlayer();
        try {
            mMediaPlayer.setDataSource(context, uri);
            mHasDataSource = true;
            prepareIfReady();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot play " + uri + ": " + e);
            onError();
        }
    }

    public void play() {
        if (mMediaPlayer != null && mIsPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * Frees the player; a new data source is needed to play again.
     */
    public void release() {
        // From here on, every player call in this class is skipped until setDataSource creates a
        // new player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mHasDataSource = false;
        mIsPrepared = false;
    }

    private void initPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset returns a used player to its idle state, where a new data source may be set.
            mMediaPlayer.reset();
        }
        mIsPrepared = false;
        mHasDataSource = false;
        mMediaPlayer.setLooping(mLooping);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsPrepared = true;
                // The transform is computed only here, from the view's size at this moment.
                scaleToCenterCrop(mp.getVideoWidth(), mp.getVideoHeight());
                if (mListener != null) {
                    mListener.onVideoPrepared();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onVideoEnd();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "Video error " + what + "/" + extra);
                TextureVideoView.this.onError();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    private void prepareIfReady() {
        // The !mIsPrepared check stops a surface that returns after preparation from starting a
        // second prepare.
        if (mMediaPlayer != null && mHasDataSource && mSurface != null && !mIsPrepared) {
            mMediaPlayer.setSurface(mSurface);
            try {
                mMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                onError();
            }
        }
    }

    private void onError() {
        if (mListener != null) {
            mListener.onVideoError();
        }
    }

    private void scaleToCenterCrop(int videoWidth, int videoHeight) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // A zero size, as before the first layout, leaves the transform unset.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The video is stretched to the view first; this undoes the stretch along the shorter side.
        float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        // Example: for a 1080x1080 view and a 1920x1080 video, scale = max(0.5625, 1) = 1, so
        // scaleX = 1920 / 1080 ≈ 1.78 and scaleY = 1; the picture widens about the centre and its
        // sides fall outside the view.
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        // A surface that comes back after being destroyed is handed to the already prepared
        // player; prepareIfReady below then does nothing.
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.setSurface(mSurface);
        }
        prepareIfReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mSurface != null) {
            if (mMediaPlayer != null) {
                // The player lets go of the surface before the surface is released.
                mMediaPlayer.setSurface(null);
            }
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
