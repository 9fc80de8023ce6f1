package com.alsatia.encore.ui.player;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v4.app.FragmentManager;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsatia.android.encoreui.animations.ExpandCollapseHeightAnimation;
import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.MediaPlaybackCapabilityChangeEv;
import com.alsatia.encore.core.bus.events.VideoRenderStartEv;
import com.alsatia.encore.core.bus.events.YoutubeErrorRecoverReqEv;
import com.alsatia.encore.core.music.player.EncoreYoutubePlayerFragment;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.ui.video.ScalableTextureView;
import com.alsatia.encore.ui.views.EncoreViewPager;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.OrientationManager;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;
import com.squareup.otto.Subscribe;
import com.yqritc.scalablevideoview.ScalableType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoController implements View.OnClickListener {

    private static final String TAG = VideoController.class.getSimpleName();

    /**
     * Animation / UX flags
     */
    private static final boolean ANIMATED_PLAY_PAUSE_TOGGLE = false;
    private static final boolean ANIMATE_INTERNAL_VIDEO_MARGIN_CHANGES = false;
    private static final boolean ANIMATE_YOUTUBE_MARGIN_CHANGES = false;
    private static final boolean ANIMATE_MODE_CHANGES = true;
    private static final boolean LOAD_UNLOAD_YOUTUBE_ON_PAUSE_RESUME = false;

    /**
     * Delay constants
     */
    private static final long SWITCH_TO_PAGER_MODE_DELAY = 250L;
    private static final long SHOW_VIDEO_VIEW_DELAY = 500L;
    private static final long FULLSCREEN_UI_CHROME_TIMEOUT = 2200L;
    private static final long SWITCH_MODE_AFTER_PAGER_MODE_SWITCH_DELAY = 600L;

    /**
     * Animation constants
     */
    private static final long FULLSCREEN_CONTROLS_ANIM = 220L;
    private static final long SHOW_VIDEO_LAYOUT_DURATION = 500L;
    private static final int ANIMATED_PLAY_PAUSE_TOGGLE_DURATION = 100;

    /**
     * Styling constants
     */
    private static final int VIDEO_CONTAINER_FS_BG_COLOR = 0xff000000;
    private static final int VIDEO_LOADING_VIEW_COLOR = 0xff000000;

    /**
     * Req codes
     */
    private static final int YOUTUBE_ERROR_HANDLE_REQUEST_CODE = 331;

    /**
     * Helper flags for internal video playback
     */
    boolean mIsFullscreen;
    boolean mIsBuffering;
    OrientationManager.ScreenOrientation mScreenOrientation = OrientationManager.ScreenOrientation.PORTRAIT;
    boolean mVideoRenderingStarted = false;
    boolean mWaitingForVideoFirstFrame = false;

    /**
     * Helper flags and other states
     */
    Handler mUiHandler;
    FragmentManager mFragmentManager;
    @PlaybackMode
    int mMode = MODE_AUDIO;
    boolean mFsControlsVisible = false;
    boolean mDrawn;
    boolean mParentShowing;
    boolean mOrientationManagerEnabled;
    boolean mOrientationManagerEnabledOnPause;
    boolean mPlayersReadyFired;
    boolean mInternalVideoReady;
    boolean mYoutubeVideoReady;
    boolean mYoutubeFragmentLoaded;
    boolean mAutoHideControlsEnabled = true;
    boolean mWasAutoHideEnabledPreSeek = true;
    int mLastProgress = 0;
    int mLastDuration = 0;
    int mViewPagerHeight;
    int mPortraitVideoContainerWidth;
    int mViewPagerWidth;
    int mViewPagerCoverWidth;
    int mViewPagerMargin;
    int mVideoContainerHeight;
    int mVideoWidth;
    int mVideoHeight;
    Constants.Player.PlayState mLastPlayState = Constants.Player.PlayState.NON_INIT;
    boolean mLoadingViewAnimInit;
    // Recoverable YouTube init error waiting to be shown to the user
    YouTubeInitializationResult mPendingYoutubeError;
    int mLastSystemUiVis;
    View mDecorView;

    /**
     * Player interfaces / object bindings
     */
    PlayerManager mEncorePlayer;
    OrientationManager mOrientationManager;
    AbstractPlayerUiController.PlayerControllersBridge mPlayerBridge;
    VideoPlayerStateListener mVideoPlayerStateListener;

    /**
     * ViewGroup / container ref holding the non-video card-stack
     */
    ViewGroup mCoversContentContainer;

    /**
     * Base-player video view references
     */
    // Root view of the video mode layout
    View mVideoModeContainer;
    // Container holding the video views
    View mVideoContainer;

    // Video control containers and buttons
    ViewGroup mVideoControlsContainer;
    ViewGroup mFsVideoControlsContainer;
    ViewGroup mFsPlayPauseContainer;
    EncoreLoadingWheel2 mVideoControlPausePlay;
    EncoreLoadingWheel2 mFsVideoControlPausePlay;
    ProgressBarController mFsProgressController;
    View mVideoControlPrev;
    View mVideoControlNext;
    // Black view covering the video area while the video is loading
    View mBlackView;
    // Transition to apply when fading in/out the fake black view
    LayoutTransition mBlackViewLayoutTransition;

    // Player pager
    EncoreViewPager mViewPager;
    // Video view
    ScalableTextureView mInternalVideoView;
    Surface mVideoSurface;
    // Container for the optional YouTube video player
    View mYouTubePlayerContainer;
    // Reference to the (optional) YouTube player component
    EncoreYoutubePlayerFragment mYoutubeFragment;

    /**
     * Runnable that shows the internal video view animated
     * if we're still in internal video mode
     */
    private final Runnable mShowVideoViewAnimatedRunnable = new Runnable() {
        @Override
        public void run() {
            // The reveal is delayed, so the mode is checked again before showing the view.
            mWaitingForVideoFirstFrame = false;
            if (isInInternalVideoMode()) {
                updateVideoViewVisibility(true, true);
            }
        }
    };

    Runnable mHideFsControlsContainerRunnable = new Runnable() {
        @Override
        public void run() {
            mFsPlayPauseContainer.setVisibility(View.GONE);
            mFsVideoControlsContainer.setVisibility(View.GONE);
        }
    };

    Runnable mHideSystemUiAndControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // Fullscreen may have ended while the timeout was pending.
            if (mIsFullscreen) {
                updateFsControlsVisibility(false, mIsFullscreen);
                setStatusNavBarVisibilityHelper(getActivityContext(), false, false, mIsFullscreen);
            }
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureAvailable: binding with player "
                    + "(" + width + ", " + height + ")");
            // Binds the new surface to the player and marks the internal player ready.
            updateVideoSurface(new Surface(surface), true);

            // A new surface in internal video mode replays the last known video size, so scaling
            // and the loading view match the content.
            if (!isInInternalVideoMode())
                mInternalVideoView.setVisibility(View.GONE);
            else
                mOnVideoSizeChangedListener.onVideoSizeChanged(
                        null,
                        mVideoWidth,
                        mVideoHeight);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureSizeChanged: " + width + ", " + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.d(TAG, "onSurfaceTextureDestroyed");
            // Returning true tells the TextureView to release the SurfaceTexture itself once the
            // player has been unbound.
            updateVideoSurface(null, true);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
            // MediaPlayer reports 0x0 while the size is unknown, so such callbacks are ignored and
            // the last real size is kept.
            if (width > 0 && height > 0) {
                mVideoWidth = width;
                mVideoHeight = height;
                if (!mIsFullscreen && isInInternalVideoMode()) {
                    // Still in pager mode, apply initial ratio on loading view
                    updateLoadingViewSize(width, height, true);
                }
                // Posted so the content rescale runs after any pending layout of the texture view.
                mInternalVideoView.post(new Runnable() {
                    @Override
                    public void run() {
                        mInternalVideoView.onContentSizeChanged(width, height);
                    }
                });
            }
        }
    };

    public VideoController(
            PlayerManager player,
            FragmentManager fm,
            OrientationManager orientationManager,
            AbstractPlayerUiController.PlayerControllersBridge playerBridge,
            ViewGroup rootLayout,
            VideoPlayerStateListener videoPlayerStateListener) {
        mEncorePlayer = player;
        mPlayerBridge = playerBridge;
        mUiHandler = new Handler();
        mVideoPlayerStateListener = videoPlayerStateListener;

        mCoversContentContainer = (ViewGroup) rootLayout.findViewById(R.id.content_container);

        mVideoModeContainer = rootLayout.findViewById(R.id.layout_video_container);
        mVideoContainer = mVideoModeContainer.findViewById(R.id.video_container);
        // The portrait container width is the screen width, read once here.
        mPortraitVideoContainerWidth = DeviceInfo.get().getScreenWidth();

        mVideoControlsContainer = (ViewGroup) mVideoModeContainer.findViewById(R.id.video_controls_container);
        mVideoControlPrev = mVideoControlsContainer.findViewById(R.id.video_control_previous);
        mVideoControlNext = mVideoControlsContainer.findViewById(R.id.video_control_next);
        ViewGroup playPauseContainer =
                (ViewGroup) mVideoControlsContainer.findViewById(R.id.video_play_pause_container);
        mVideoControlPausePlay = (EncoreLoadingWheel2) playPauseContainer
                .findViewById(R.id.video_play_pause_wheel);

        mFsVideoControlsContainer = (ViewGroup) mVideoModeContainer
                .findViewById(R.id.fs_video_controls_container);
        mFsPlayPauseContainer = (ViewGroup) mVideoContainer
                .findViewById(R.id.fs_video_play_pause_container);
        mFsVideoControlPausePlay = (EncoreLoadingWheel2) mFsPlayPauseContainer
                .findViewById(R.id.fs_video_play_pause_wheel);
        mFsProgressController = new ProgressBarController(
                mEncorePlayer,
                (SeekBar) mFsVideoControlsContainer.findViewById(R.id.fs_player_seek),
                (TextView) mFsVideoControlsContainer.findViewById(R.id.fs_progress),
                (TextView) mFsVideoControlsContainer.findViewById(R.id.fs_duration));
        mFsProgressController.setOnUserSeekListener(new ProgressBarController.OnUserSeekListener() {
            @Override
            public void onUserStartedSeeking() {
                // Auto-hide is suspended while the user drags the seek bar and restored afterwards
                // only if it was on before.
                pokeFsControls();
                mWasAutoHideEnabledPreSeek = mAutoHideControlsEnabled;
                if (mAutoHideControlsEnabled) setAutoHideControlsEnabled(false);
            }

            @Override
            public void onUserFinishedSeeking() {
                if (mWasAutoHideEnabledPreSeek) setAutoHideControlsEnabled(true);
            }
        });

        mVideoControlPrev.setOnClickListener(this);
        playPauseContainer.setOnClickListener(this);
        mFsPlayPauseContainer.setOnClickListener(this);
        mVideoControlNext.setOnClickListener(this);

        mBlackView = rootLayout.findViewById(R.id.fake_black_screen);
        mBlackViewLayoutTransition = new LayoutTransition();
        // Enabling and disabling transition types needs API 16. Only size changes of the black
        // view's children animate, over 400 ms.
        if (Build.VERSION.SDK_INT > 15) {
            mBlackViewLayoutTransition.disableTransitionType(LayoutTransition.APPEARING);
            mBlackViewLayoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
            mBlackViewLayoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
            mBlackViewLayoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            mBlackViewLayoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            mBlackViewLayoutTransition.setDuration(LayoutTransition.CHANGING, 400);
        }
        mViewPager = (EncoreViewPager) rootLayout.findViewById(R.id.player_pager);

        mInternalVideoView = (ScalableTextureView) mVideoModeContainer.findViewById(R.id.video_texture_view);
        mInternalVideoView.setScaleType(ScalableType.FIT_CENTER);
        mInternalVideoView.setSurfaceTextureListener(mSurfaceTextureListener);

        mYouTubePlayerContainer = rootLayout.findViewById(R.id.youtube_container);

        mFragmentManager = fm;

        mOrientationManager = orientationManager;

        // Load the YouTube fragment right away
        loadUnloadYoutubeFragment(true);
    }

    public boolean areVideoPlayersInit() {
        // The internal player always reports ready, so this result depends only on the YouTube
        // player.
        return isYoutubePlayerInit() && isInternalVideoPlayerInit();
    }

    public boolean isInAudioMode() {
        return mMode == MODE_AUDIO;
    }

    public boolean isInternalVideoPlayerInit() {
        return true;
    }

    public boolean isInVideoMode() {
        return mMode == MODE_INTERNAL_VIDEO || mMode == MODE_YOUTUBE_VIDEO;
    }

    public boolean isInInternalVideoMode() {
        return mMode == MODE_INTERNAL_VIDEO;
    }

    public boolean isInYoutubeVideoMode() {
        return mMode == MODE_YOUTUBE_VIDEO;
    }

    public boolean isFullscreen() {
        return mIsFullscreen;
    }

    public boolean isYoutubePlayerInit() {
        return mYoutubeVideoReady;
    }

    public void nudgeYtVideoErrorChecking() {
        handlePendingYoutubeInitError();
    }

    public void requestMode(final @PlaybackMode int desiredMode) {
        boolean requiresSwitchToPagerMode = false;
        // While the parent is hidden, a video request first asks the activity for pager mode after
        // 250 ms. The mode switch itself runs at 600 ms, so it happens while that transition is
        // under way.
        if ((!mParentShowing) && ((desiredMode == MODE_INTERNAL_VIDEO) || (desiredMode == MODE_YOUTUBE_VIDEO))) {
            // If we're hiding, request pager mode first before taking any further action
            requestActivityToSwitchToPagerMode(SWITCH_TO_PAGER_MODE_DELAY, true);
            requiresSwitchToPagerMode = true;
        }

        // Nothing is scheduled when the mode is already current. Each switchTo helper also ignores
        // a request for the mode it is already in.
        if (mMode != desiredMode) {
            Runnable switchModeRunnable = new Runnable() {
                @Override
                public void run() {
                    switch (desiredMode) {
                        case MODE_AUDIO:
                            switchToAudioMode();
                            break;
                        case MODE_INTERNAL_VIDEO:
                            switchToInternalVideoMode();
                            break;
                        case MODE_YOUTUBE_VIDEO:
                            switchToYoutubeVideoMode();
                            break;
                        default:
                            break;
                    }
                }
            };

            if (requiresSwitchToPagerMode) {
                // Delay the mode switch until the pager mode switch is under way
                mUiHandler.postDelayed(switchModeRunnable, SWITCH_MODE_AFTER_PAGER_MODE_SWITCH_DELAY);
            } else {
                switchModeRunnable.run();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the YouTube error dialog returns, initialisation is retried, or the fragment is
        // loaded again if it was removed.
        if (requestCode == YOUTUBE_ERROR_HANDLE_REQUEST_CODE) {
            if (mYoutubeFragment != null) mYoutubeFragment.attemptYoutubePlayerInit();
            else if (!mYoutubeFragmentLoaded) loadUnloadYoutubeFragment(true);
        }
    }

    public void onBufferingChange(boolean isBuffering) {
        mIsBuffering = isBuffering;
        // While buffering in fullscreen, the controls are shown and kept up so the spinner stays
        // visible. They start auto-hiding again once buffering ends.
        if (mIsFullscreen) {
            setAutoHideControlsEnabled(!isBuffering);
            if (isBuffering) pokeFsControls();
        }
        updateVideoLoadingState(
                mVideoControlPausePlay,
                shouldBeLoading(mLastPlayState, isBuffering),
                false);
        updateVideoLoadingState(
                mFsVideoControlPausePlay,
                shouldBeLoading(mLastPlayState, isBuffering),
                false);
    }

    public void onMediaRequested(@PlaybackMode int mediaType) {
        // Clearing the render flags keeps a first-frame event from the previous item from
        // revealing the new one early.
        resetInternalVideoFlags();
        if (mIsFullscreen) mFsProgressController.onStartedLoading();
        switch (mediaType) {
            // The raw media types 0, 1 and 2 match MODE_AUDIO, MODE_INTERNAL_VIDEO and
            // MODE_YOUTUBE_VIDEO. Any other value throws.
            case IEncorePlayerManager.MEDIA_TYPE_AUDIO:
                requestMode(MODE_AUDIO);
                break;
            case IEncorePlayerManager.MEDIA_TYPE_VIDEO:
                requestMode(MODE_INTERNAL_VIDEO);
                break;
            case IEncorePlayerManager.MEDIA_TYPE_YOUTUBE:
                requestMode(MODE_YOUTUBE_VIDEO);
                break;
            default:
                throw new RuntimeException(TAG + ": Unknown media type " + mediaType);
        }
    }

    public void onMediaLoading(@PlaybackMode int mediaType) {
        if (mIsFullscreen) {
            mFsProgressController.onStartedLoading();
        }
        switch (mediaType) {
            case IEncorePlayerManager.MEDIA_TYPE_AUDIO:
                break;
            case IEncorePlayerManager.MEDIA_TYPE_VIDEO:
                updateLoadingViewVisibility(true, false);
                updateVideoViewVisibility(false, true);
                break;
            case IEncorePlayerManager.MEDIA_TYPE_YOUTUBE:
                break;
            default:
                Logger.w(TAG, "Unknown media type loaded: " + AppUtils.getStringMediaType(mediaType));
                break;
        }
    }

    public void onMediaLoaded(@PlaybackMode int mediaType) {
        switch (mediaType) {
            case IEncorePlayerManager.MEDIA_TYPE_AUDIO:
                break;
            case IEncorePlayerManager.MEDIA_TYPE_VIDEO:
                // If the first frame was already rendered, the view is revealed at once. Otherwise
                // the reveal waits for onRenderingStarted, for onStart, or, before API 17, for the
                // first progress update.
                if (mVideoRenderingStarted) showVideoViewAnimated(false);
                else mWaitingForVideoFirstFrame = true;
                break;
            case IEncorePlayerManager.MEDIA_TYPE_YOUTUBE:
                updateYouTubeViewVisibility(true, false);
                break;
            default:
                Logger.w(TAG, "Unknown media type loaded: " + AppUtils.getStringMediaType(mediaType));
                break;
        }
    }

    public void onMediaStarted(@PlaybackMode int mediaType) {
        // Media type 1 is internal video. Its start is treated as PLAYING.
        if (mediaType == IEncorePlayerManager.MEDIA_TYPE_VIDEO) {
            onPlayStateChanged(Constants.Player.PlayState.PLAYING);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play_pause_container:
            case R.id.fs_video_play_pause_container:
                mEncorePlayer.togglePlay();
                break;
            case R.id.video_control_previous:
                mEncorePlayer.playPrevious();
                break;
            case R.id.video_control_next:
                mEncorePlayer.playNext();
                break;
            default:
                break;
        }
    }

    public void onPause() {
        // Only keep orientation manager events when visible
        if (mOrientationManagerEnabled) {
            // Remembered so onResume re-enables orientation tracking only if it was on and still
            // in video mode.
            mOrientationManagerEnabledOnPause = true;
            setOrientationManagerEnabled(false);
        }

        if (isInVideoMode()) {
            // Video can't keep playing while paused
            mEncorePlayer.pausePlayer();
        }
    }

    public void onResume() {
        // Re-enable event reporting if it was enabled before the onpause
        if (mOrientationManagerEnabledOnPause) {
            mOrientationManagerEnabledOnPause = false;
            if (isInVideoMode()) setOrientationManagerEnabled(true);
        }

        mDrawn = true;
    }

    public void onPlayStateChanged(Constants.Player.PlayState newState) {
        mLastPlayState = newState;
        if (isInVideoMode()) onPlayStateChangedInternal(newState, getActivePlayPauseView());
    }

    public void onProgressUpdate(int progress, int duration) {
        // MediaPlayer only reports the video-rendering-start info from API 17, so older devices
        // have no first-frame event. The duration and progress checks make sure playback has
        // really begun.
        if (Build.VERSION.SDK_INT < 17 && mWaitingForVideoFirstFrame && duration > 0 && progress >= 0) {
            // Before API 17, treat the first progress update as the first rendered frame
            mWaitingForVideoFirstFrame = false;
            showVideoViewAnimated(true);
        }
        mLastProgress = progress;
        mLastDuration = duration;
        if (mIsFullscreen) mFsProgressController.onSongPositionChange(progress, duration);
    }

    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation, Activity activity) {
        // Orientation listener enabled and got trigger -> check if we're in video mode and if we need to go full screen
        if (mScreenOrientation != screenOrientation) {
            boolean goFullscreen = false;
            switch (screenOrientation) {
                case LANDSCAPE:
                case REVERSED_LANDSCAPE:
                    mScreenOrientation = screenOrientation;
                    goFullscreen = true;
                    break;
                case PORTRAIT:
                case REVERSED_PORTRAIT:
                    mScreenOrientation = OrientationManager.ScreenOrientation.PORTRAIT;
                    goFullscreen = false;
                    break;
                default:
                    break;
            }
            if (isInVideoMode()) setVideoContainerFullscreen(goFullscreen, screenOrientation, activity);
        }
    }

    public void onStart() {
        // Otto delivers the @Subscribe events below only between register and unregister, so they
        // are received only while started.
        EventBus.get().register(this);

        // If we were waiting for the video view to finish rendering, do it now
        if (mWaitingForVideoFirstFrame) showVideoViewAnimated(true);
    }

    public void onStop() {
        EventBus.get().unregister(this);
        // While stopped mDrawn is false, so mode changes are not animated.
        mDrawn = false;
    }

    public void onDestroy() {
        // The window flag is cleared so the screen can sleep again after the controller is gone.
        keepScreenOn(false);

        try {
            // Unbinding errors are logged so the rest of destroy is not interrupted.
            if (mVideoSurface != null) updateVideoSurface(null, true);
        } catch (Exception e) {
            Logger.e(TAG, "onDestroy: " + e);
        }
    }

    public void setParentShowing(boolean parentShowing) {
        mParentShowing = parentShowing;

        if (isInVideoMode()) {
            if (!mParentShowing) {
                // We're going to hide -> pause playback
                if (mEncorePlayer.isPlayingOrPreparingToPlay()) {
                    mEncorePlayer.pausePlayer();
                }
                setOrientationManagerEnabled(false);
                mOrientationManagerEnabledOnPause = false;
                AnimHelper.fadeToState(mVideoModeContainer, 0f, 350, View.GONE);
            } else {
                setOrientationManagerEnabled(true);
                AnimHelper.fadeToState(mVideoModeContainer, 1f, 350, View.VISIBLE);
            }
        }
    }

    public void updateViewPagerMeasures(int viewPagerWidth, int viewPagerHeight, int viewPagerMargin) {
        mViewPagerWidth = viewPagerWidth;
        mViewPagerHeight = viewPagerHeight;
        mViewPagerMargin = viewPagerMargin;
        // The cover width is the pager width minus the margin's magnitude. For example, 1080 with
        // a margin of -60 gives 1020.
        mViewPagerCoverWidth = viewPagerWidth - Math.abs(viewPagerMargin);
        updateVideoContainerHeight(mIsFullscreen);

        // Posted to run after the pending layout. The black view's transition is installed only
        // once, after its first resize; it needs API 16 and requires mBlackView to be a ViewGroup.
        mBlackView.post(new Runnable() {
            @Override
            public void run() {
                resetLoadingViewSize();

                if (!mLoadingViewAnimInit) {
                    mLoadingViewAnimInit = true;
                    if (Build.VERSION.SDK_INT > 15)
                        ((ViewGroup) mBlackView).setLayoutTransition(mBlackViewLayoutTransition);
                }
            }
        });
    }

    private int getDefaultPlayerHeight() {
        int desiredHeight;
        // Falls back to the minimum height when the screen width is not known.
        if (mPortraitVideoContainerWidth <= 0) {
            desiredHeight = mViewPager.getResources().getDimensionPixelSize(R.dimen.player_video_container_min_height);
        } else {
            // 16:9 ratio
            desiredHeight = (int) (mPortraitVideoContainerWidth / 1.7778f);
            desiredHeight = Math.max(desiredHeight, mViewPager.getResources().getDimensionPixelSize(R.dimen.player_video_container_min_height));
        }

        return desiredHeight;
    }

    private void checkAndTriggerPlayersReady() {
        // A single source of trigger for triggering the onVideoPlayersReady when necessary
        if (!mPlayersReadyFired && areVideoPlayersInit()) {
            if (mVideoPlayerStateListener != null) mVideoPlayerStateListener.onVideoPlayersReady();
            mPlayersReadyFired = true;
        }
    }

    private Activity getActivityContext() {
        // The pager's context is the hosting activity
        return (Activity) mViewPager.getContext();
    }


    private EncoreLoadingWheel2 getPlayPauseView(boolean fullscreenMode) {
        return fullscreenMode ? mFsVideoControlPausePlay : mVideoControlPausePlay;
    }

    private EncoreLoadingWheel2 getActivePlayPauseView() {
        return getPlayPauseView(mIsFullscreen);
    }

    private int getBackgroundColorHelper(View view, int defaultColor) {
        Drawable background = view.getBackground();
        return (background instanceof ColorDrawable) ?
                ((ColorDrawable) background).getColor() :
                defaultColor;
    }

    private void handlePendingYoutubeInitError() {
        // Only user-recoverable errors get a dialog. The pending error is cleared only after
        // show() succeeds, so a failed attempt is retried on the next nudge or switch to YouTube
        // mode. The request code routes the dialog result back to onActivityResult.
        if (mPendingYoutubeError != null && mPendingYoutubeError.isUserRecoverableError()) {
            try {
                mPendingYoutubeError.getErrorDialog(
                        getActivityContext(),
                        YOUTUBE_ERROR_HANDLE_REQUEST_CODE
                ).show();
                mPendingYoutubeError = null;
            } catch (Exception e) {
                Logger.e(TAG, "handlePendingYoutubeInitError: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void keepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn)
            getActivityContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getActivityContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void loadUnloadYoutubeFragment(boolean load) {
        // Calls that match the current state do nothing. A fragment instance that already exists
        // is reused on reload, and it is bound to the player right after being added.
        if (load != mYoutubeFragmentLoaded) {
            if (load) {
                mYoutubeFragmentLoaded = true;
                if (mYoutubeFragment == null) mYoutubeFragment = EncoreYoutubePlayerFragment.newInstance();
                mFragmentManager.beginTransaction().add(R.id.youtube_container, mYoutubeFragment).commit();
                mEncorePlayer.bindYoutubePlayer(mYoutubeFragment);
            } else {
                mFragmentManager.beginTransaction().remove(mYoutubeFragment).commit();
                mYoutubeFragmentLoaded = false;
                markYoutubeVideoReady(false);
            }
        }
    }

    private void markInternalVideoReady(boolean ready) {
        mInternalVideoReady = ready;
        checkAndTriggerPlayersReady();
    }

    private void markYoutubeVideoReady(boolean ready) {
        mYoutubeVideoReady = ready;
        // A successful init makes any queued error obsolete.
        if (ready) mPendingYoutubeError = null;
        checkAndTriggerPlayersReady();
    }

    private void onPlayStateChangedInternal(Constants.Player.PlayState newState,
                                            EncoreLoadingWheel2 playPauseView) {
        // Auto-hide runs only while actually playing. PREPARING_TO_PAUSE shows the play icon but
        // leaves the screen-on flag set until the state reaches PAUSED or STOPPED.
        boolean autoHideControls = true;
        switch (newState) {
            case STOPPED:
            case PAUSED:
            case NON_INIT:
                autoHideControls = false;
                playPauseView.setImageResource(R.drawable.drawable_player_play);

                onVideoPause();
                break;
            case PREPARING_TO_PAUSE:
                autoHideControls = false;
                playPauseView.setImageResource(R.drawable.drawable_player_play);
                break;
            case PLAYING:
                autoHideControls = true;
                playPauseView.setImageResource(R.drawable.drawable_player_pause);

                onVideoPlay();
                break;
            case PREPARING_TO_PLAY:
                autoHideControls = false;
                playPauseView.setImageResource(R.drawable.drawable_player_pause);
                if (mIsFullscreen) pokeFsControls();
                break;
            default:
                Logger.w(TAG, "onPlayStateChangedInternal -> Ignored unimplemented play state: " + newState);
                break;
        }

        // A threshold of 200 ms is passed when the change comes from a play-state update. The
        // buffering path passes none.
        updateVideoLoadingState(playPauseView, shouldBeLoading(newState, mIsBuffering), true);
        setAutoHideControlsEnabled(autoHideControls);
    }

    private void onVideoPause() {
        // At this current player state, video is paused
        keepScreenOn(false);
    }

    private void onVideoPlay() {
        // At this current player state, video is playing
        keepScreenOn(true);
    }

    /**
     * Pager mode is requested through the bridge as the audio UI mode. A delay of zero or less
     * requests it immediately.
     */
    private void requestActivityToSwitchToPagerMode(long delay, final boolean animated) {
        if (delay > 0) {
            mUiHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() { mPlayerBridge.requestUiMode(MODE_AUDIO, animated); }
                    },
                    delay);
        } else {
            mPlayerBridge.requestUiMode(MODE_AUDIO, animated);
        }
    }

    private void resetInternalVideoFlags() {
        mVideoRenderingStarted = false;
        mWaitingForVideoFirstFrame = false;
    }

    private void resetLoadingViewSize() {
        updateLoadingViewSize(mPortraitVideoContainerWidth, getDefaultPlayerHeight(), false);
    }

    private void setMode(int modeFlag) {
        mMode = modeFlag;
    }

    private void setOrientationManagerEnabled(boolean enable) {
        // enable() and disable() are called only on an actual change of state.
        if (mOrientationManagerEnabled == !enable) {
            mOrientationManagerEnabled = enable;
            if (enable) mOrientationManager.enable();
            else mOrientationManager.disable();
        }
    }

    private boolean shouldAnimateModeChanges() {
        // Mode changes animate only while the UI is drawn and the parent is visible.
        return ANIMATE_MODE_CHANGES && mDrawn && mParentShowing;
    }

    private boolean shouldBeLoading(Constants.Player.PlayState current, boolean isBuffering) {
        // The wheel spins while preparing to play, or while buffering during playback. Buffering
        // while paused shows no spinner.
        return (isBuffering && current == Constants.Player.PlayState.PLAYING)
                || current == Constants.Player.PlayState.PREPARING_TO_PLAY;
    }

    private void switchToAudioMode() {
        if (!isInAudioMode()) {
            // If not previously in audio mode, switch ui to audio mode
            setMode(MODE_AUDIO);
            boolean animateChanges = shouldAnimateModeChanges();

            keepScreenOn(false);
            setOrientationManagerEnabled(false);

            // Make sure we're not in fullscreen mode
            if (mScreenOrientation != OrientationManager.ScreenOrientation.PORTRAIT) {
                mScreenOrientation = OrientationManager.ScreenOrientation.PORTRAIT;
                setVideoContainerFullscreen(false, OrientationManager.ScreenOrientation.PORTRAIT, getActivityContext());
            }

            updateVideoContainerVisibility(false, animateChanges);
            updateVideoViewVisibility(false, false);
            updateYouTubeViewVisibility(false, false);
            updateCoversContainerVisibility(true, animateChanges);

            resetLoadingViewSize();
        }
    }

    private void switchToInternalVideoMode() {
        if (!isInInternalVideoMode()) {
            boolean wasInVideoMode = isInVideoMode();
            setMode(MODE_INTERNAL_VIDEO);
            boolean animateChanges = shouldAnimateModeChanges();

            updateLoadingViewVisibility(true, false);
            updateVideoViewVisibility(false, false);
            updateYouTubeViewVisibility(
                    false, animateChanges && wasInVideoMode /* Animate hiding only when already in video mode */);

            // Orientation tracking and the play/pause icon are only set up when coming from audio
            // mode. A switch between the two video modes only cross-fades the players.
            if (!wasInVideoMode) {
                // If we changed from audio mode to this mode, notify orientation and update views with last play state
                setOrientationManagerEnabled(true);
                onPlayStateChangedInternal(mLastPlayState, getActivePlayPauseView());

                updateVideoContainerVisibility(true, animateChanges);
                updateCoversContainerVisibility(false, animateChanges);
            }
        }
    }

    private void switchToYoutubeVideoMode() {
        if (!isInYoutubeVideoMode()) {
            // Switched to a mode where youtube video is available
            boolean wasInVideoMode = isInVideoMode();

            // YouTube mode never shows fullscreen controls, so when coming from internal video in
            // fullscreen the bars are forced back and the controls are hidden without scheduling
            // an auto-dismiss.
            if (mIsFullscreen && wasInVideoMode) {
                setStatusNavBarVisibilityHelper(getActivityContext(), true, true, true);
                updateFsControlsVisibility(false, false, false);
            }

            setMode(MODE_YOUTUBE_VIDEO);
            boolean animateChanges = shouldAnimateModeChanges();

            resetLoadingViewSize();

            updateLoadingViewVisibility(true, false);
            updateVideoViewVisibility(false, animateChanges && wasInVideoMode);
            updateYouTubeViewVisibility(true, false);

            if (!wasInVideoMode) {
                // If we changed from audio mode to this mode, notify orientation and update views with last play state
                setOrientationManagerEnabled(true);
                onPlayStateChangedInternal(mLastPlayState, getActivePlayPauseView());

                updateVideoContainerVisibility(true, animateChanges);
                updateCoversContainerVisibility(false, animateChanges);
            }
            // A recoverable YouTube error that arrived while another mode was active is shown now
            // that the YouTube view is active.
            handlePendingYoutubeInitError();
        }
    }

    /**
     * Shows the video view animated, either right away or after a delay.
     *
     * @param delayed whether to wait before showing the video view
     */
    private void showVideoViewAnimated(boolean delayed) {
        if (delayed) {
            // Give the new video content some time before showing it
            showVideoViewAnimatedHelper(SHOW_VIDEO_LAYOUT_DURATION);
        } else {
            // Show it right away
            showVideoViewAnimatedHelper(-1);
        }
    }

    private void showVideoViewAnimatedHelper(long delay) {
        // Only one reveal is ever pending. A delay of zero or less runs it immediately on the
        // calling thread.
        mUiHandler.removeCallbacks(mShowVideoViewAnimatedRunnable);
        if (delay > 0) {
            mUiHandler.postDelayed(mShowVideoViewAnimatedRunnable, delay);
        } else {
            mShowVideoViewAnimatedRunnable.run();
        }
    }

    private void updateCoversContainerVisibility(boolean show, boolean animated) {
        if (animated) {
            if (show) {
                mCoversContentContainer.animate().alpha(1f).setDuration(SHOW_VIDEO_LAYOUT_DURATION);
            } else {
                mCoversContentContainer.animate().alpha(0f).setDuration(SHOW_VIDEO_LAYOUT_DURATION);
            }
        } else {
            mCoversContentContainer.setAlpha(show ? 1f : 0f);
        }
        // Pager swiping is enabled only while the covers are shown.
        mViewPager.setSwipeEnabled(show);
    }

    private void updateLoadingViewVisibility(boolean show, boolean animated) {
        if (animated) {
            if (show) {
                // Fades start from the current background colour. If the background isn't a
                // ColorDrawable, showing starts from transparent and hiding starts from black.
                AnimHelper.setViewBackgroundColorAnimated(
                        mBlackView,
                        getBackgroundColorHelper(mBlackView, 0),
                        VIDEO_LOADING_VIEW_COLOR,
                        1000);
            } else {
                AnimHelper.setViewBackgroundColorAnimated(
                        mBlackView,
                        getBackgroundColorHelper(mBlackView, VIDEO_LOADING_VIEW_COLOR),
                        0x00000000,
                        1000);
            }
        } else {
            mBlackView.clearAnimation();
            mBlackView.setBackgroundColor(show ? VIDEO_LOADING_VIEW_COLOR : 0x00000000);
        }
    }

    /**
     * When scaling is requested and both measures are positive, scales the loading view height
     * by the video's ratio over the portrait container width, capped at the video container height.
     * Otherwise sets the loading view to the given width / height.
     *
     * @param width           The video width to scale
     * @param height          The video height to scale
     * @param scaleVideoWidth if we want to scale with the video as reference width / height (if possible)
     */
    private void updateLoadingViewSize(int width, int height, boolean scaleVideoWidth) {
        ViewGroup.LayoutParams lp = mBlackView.getLayoutParams();

        if (width > 0 && height > 0 && scaleVideoWidth) {
            // Video width and height are defined and we want to scale the view with the initial ratio
            float widthRatio = (float) mPortraitVideoContainerWidth / width;
            int heightScaled = (int) (height * widthRatio);

            // In fullscreen mVideoContainerHeight is MATCH_PARENT (-1), so the cap only applies in
            // pager mode.
            if (mVideoContainerHeight > 0) {
                // Height has been updated, scale loading view height also
                heightScaled = Math.min(mVideoContainerHeight, heightScaled);
            }
            lp.height = heightScaled;
        } else {
            // An unchanged size returns early so no layout is requested.
            if (width == lp.width && height == lp.height) return;
            lp.height = height;
            lp.width = width;
        }

        mBlackView.requestLayout();
    }

    private void updateVideoSurface(Surface videoSurface, boolean bindToPlayer) {
        mVideoSurface = videoSurface;

        if (bindToPlayer) {
            mEncorePlayer.bindInternalVideoSurface(
                    mVideoSurface,
                    mOnVideoSizeChangedListener);
        }
        markInternalVideoReady(videoSurface != null);
    }

    private void updateVideoContainerHeight(boolean fullscreen) {
        updateYoutubeContainerHeight(fullscreen);

        // Outside fullscreen, the video area is the pager height minus the controls bar. For
        // example, 900 - 120 = 780 px.
        mVideoContainerHeight = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT :
                mViewPagerHeight - mVideoContainer.getResources().getDimensionPixelSize(R.dimen.player_video_controls_height);

        // requestLayout is only called when the height actually changes.
        if (mVideoContainer.getLayoutParams().height != mVideoContainerHeight) {
            mVideoContainer.getLayoutParams().height = mVideoContainerHeight;
            mVideoContainer.requestLayout();
        }
    }

    private void updateYoutubeContainerHeight(boolean fullscreen) {
        int youtubePlayerHeight = fullscreen ?
                ViewGroup.LayoutParams.MATCH_PARENT :
                getDefaultPlayerHeight();

        if (mYouTubePlayerContainer.getLayoutParams().height != youtubePlayerHeight) {
            mYouTubePlayerContainer.getLayoutParams().height = youtubePlayerHeight;
            mYouTubePlayerContainer.requestLayout();
        }
    }

    private void updateVideoContainerVisibility(final boolean show, boolean animated) {
        if (animated) {
            if (show) {
                AnimHelper.fadeToState(mVideoModeContainer, 1f, SHOW_VIDEO_LAYOUT_DURATION, View.VISIBLE);
            } else {
                AnimHelper.fadeToState(mVideoModeContainer, 0f, SHOW_VIDEO_LAYOUT_DURATION, View.GONE);
            }
        } else {
            mVideoModeContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            mVideoModeContainer.setAlpha(show ? 1f : 0f);
        }
    }

    private void updateVideoLoadingState(EncoreLoadingWheel2 playPauseView,
                                         boolean loading, boolean threshold) {
        if (loading) {
            if (threshold)
                playPauseView.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING,
                        200L);
            else
                playPauseView.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING);
        } else {
            playPauseView.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING_FINISHED);
        }
    }

    private void updateVideoViewVisibility(final boolean show, boolean animated) {
        if (animated) {
            if (show) {
                AnimHelper.fadeToState(mInternalVideoView, 1f, 350, View.VISIBLE);
            } else {
                // Keep the view visible while there's no surface yet
                AnimHelper.fadeToState(mInternalVideoView, 0f, 350, (mVideoSurface == null) ? View.VISIBLE : View.GONE);
            }
        } else {
            // Same rule without animation: the view stays VISIBLE at alpha 0 while no surface
            // exists.
            mInternalVideoView.setVisibility((show || mVideoSurface == null) ? View.VISIBLE : View.GONE);
            mInternalVideoView.setAlpha(show ? 1f : 0f);
        }
    }

    private void updateYouTubeViewVisibility(final boolean show, boolean animated) {
        if (animated) {
            if (show) {
                AnimHelper.fadeToState(mYouTubePlayerContainer, 1f, 350, View.VISIBLE);
            } else {
                AnimHelper.fadeToState(mYouTubePlayerContainer, 0f, 350, View.GONE);
            }
        } else {
            mYouTubePlayerContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            mYouTubePlayerContainer.setAlpha(show ? 1f : 0f);
        }
    }

    private void setStatusNavBarVisibilityHelper(Activity activity, boolean visible, boolean forced, boolean fsVideoMode) {
        // In YouTube mode the system bars are left alone unless the caller forces the change.
        if (forced || !isInYoutubeVideoMode()) {
            // The decor view is only needed for the API 16+ system UI flags, and is fetched lazily
            // on first use.
            if (Build.VERSION.SDK_INT >= 16 && mDecorView == null) {
                initDecorView(activity);
            }

            if (!visible) {
                // Before API 16 only the window's FLAG_FULLSCREEN is available, so the navigation
                // bar can't be hidden there.
                if (Build.VERSION.SDK_INT < 16) {
                    activity.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else if (fsVideoMode) mDecorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                else mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                if (Build.VERSION.SDK_INT < 16) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else if (fsVideoMode) mDecorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                else mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    private void initDecorView(Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // XOR of the previous and new flags gives the bits that changed. Only a change
                // that clears HIDE_NAVIGATION counts as the system bars coming back; any other
                // change hides the fullscreen controls.
                int diff = mLastSystemUiVis ^ visibility;
                mLastSystemUiVis = visibility;
                if (mIsFullscreen) {
                    if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                            && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        Logger.d(TAG, "SystemUI is now visible");
                        updateFsControlsVisibility(true, true);
                    } else {
                        Logger.d(TAG, "SystemUI is now hidden");
                        updateFsControlsVisibility(false, true);
                    }
                }
            }
        });
    }

    /**
     * Switches the video container in or out of fullscreen mode and applies the requested
     * screen orientation to the activity.
     *
     * @param fullscreen        whether the video container should be fullscreen
     * @param screenOrientation the orientation to request from the activity
     * @param activity          to set orientation depending on full screen video mode
     */
    private void setVideoContainerFullscreen(
            boolean fullscreen,
            OrientationManager.ScreenOrientation screenOrientation,
            Activity activity) {
        if (mIsFullscreen != fullscreen) {
            // Current screen mode is different to the one being set
            Logger.d(TAG, "setVideoContainerFullscreen: " + fullscreen + "; mIsFullscreen: " + mIsFullscreen);
            mIsFullscreen = fullscreen;

            if (fullscreen) {
                // Go full screen
                mVideoModeContainer.setClickable(true);
                mVideoModeContainer.setBackgroundColor(VIDEO_CONTAINER_FS_BG_COLOR);
                mVideoControlsContainer.setVisibility(View.GONE);

                // onProgressUpdate only feeds the fullscreen seek bar while in fullscreen, so the
                // last known position is replayed here to avoid a stale bar on entry.
                mFsProgressController.onSongPositionChange(mLastProgress, mLastDuration);

                // In full screen mode update the fullscreen play button
                if (mLastPlayState != null)
                    onPlayStateChangedInternal(mLastPlayState, mFsVideoControlPausePlay);

                if (mEncorePlayer.isPlayingOrPreparingToPlay()) {
                    // Hide the status / nav bar immediately if the track is playing
                    setStatusNavBarVisibilityHelper(activity, false, true, true);
                    updateFsControlsVisibility(false, false);
                } else if (isInInternalVideoMode()) {
                    // If the track is not being played, ensure fs controls are visible
                    setStatusNavBarVisibilityHelper(activity, true, true, true);
                    updateFsControlsVisibility(true, false, false);
                }

                mPlayerBridge.requestActivitySlideEnabled(false);
                mViewPager.setVisibility(View.GONE);
            } else {
                // Get out of fullscreen
                mVideoModeContainer.setClickable(false);
                mVideoModeContainer.setBackgroundColor(0x00000000);

                mVideoContainer.clearAnimation();
                mVideoContainer.setScaleX(1f);
                mVideoContainer.setScaleY(1f);

                updateFsControlsVisibility(false, false, false);
                mVideoControlsContainer.setVisibility(View.VISIBLE);

                if (mLastPlayState != null)
                    onPlayStateChangedInternal(mLastPlayState, mVideoControlPausePlay);

                // Always show status / nav bar when no full screen
                mUiHandler.removeCallbacks(mHideSystemUiAndControlsRunnable);
                setStatusNavBarVisibilityHelper(activity, true, true, false);

                mPlayerBridge.requestActivitySlideEnabled(true);
                mViewPager.setVisibility(View.VISIBLE);
            }

            updateVideoContainerHeight(fullscreen);
            if (fullscreen) {
                // The CHANGING transition is switched off before the loading view grows to
                // MATCH_PARENT, so entering fullscreen resizes it at once. Leaving fullscreen
                // turns it back on after 400 ms, the same length as the transition, so the shrink
                // back to pager size is not animated either.
                if (Build.VERSION.SDK_INT > 15) mBlackViewLayoutTransition.disableTransitionType(LayoutTransition.CHANGING);
                updateLoadingViewSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            } else {
                // In pager mode the loading view follows the video's aspect ratio for internal
                // video, and the default 16:9 player height for YouTube.
                if (isInYoutubeVideoMode()) resetLoadingViewSize();
                else updateLoadingViewSize(mVideoWidth, mVideoHeight, true);
                if (Build.VERSION.SDK_INT > 15) {
                    mBlackView.postDelayed(new Runnable() {
                        @Override
                        @TargetApi(16)
                        public void run() {
                            mBlackViewLayoutTransition.enableTransitionType(LayoutTransition.CHANGING);
                        }
                    }, 400);
                }
            }

            mEncorePlayer.setFullscreen(fullscreen);
        }

        // The orientation request is applied on every call, even when the fullscreen state is
        // unchanged, so a switch between landscape and reversed landscape still rotates the
        // activity.
        switch (screenOrientation) {
            case LANDSCAPE:
                //noinspection WrongConstant
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case REVERSED_LANDSCAPE:
                //noinspection WrongConstant
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case PORTRAIT:
            case REVERSED_PORTRAIT:
                //noinspection WrongConstant
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    private void updateFsControlsVisibility(boolean show, boolean animated) {
        updateFsControlsVisibility(show, animated, true);
    }

    private void updateFsControlsVisibility(final boolean show, boolean animated, boolean scheduleAutoDismiss) {
        // Hiding is always allowed but showing is refused in YouTube mode, so the fullscreen
        // controls never appear over the YouTube player. The call is a no-op when the requested
        // state matches mFsControlsVisible, which also keeps a repeated show from rescheduling the
        // auto-dismiss.
        if (show != mFsControlsVisible && !(isInYoutubeVideoMode() && show)) {
            mFsControlsVisible = show;

            unscheduleControlsAutoDismiss();

            if (Build.VERSION.SDK_INT <= 15) mUiHandler.removeCallbacks(mHideFsControlsContainerRunnable);

            if (show) {
                mFsVideoControlsContainer.setVisibility(View.VISIBLE);
                mFsPlayPauseContainer.setVisibility(View.VISIBLE);
                if (animated) {
                    mFsVideoControlsContainer.animate()
                            .translationY(0)
                            .alpha(1f)
                            .setDuration(FULLSCREEN_CONTROLS_ANIM);
                    mFsPlayPauseContainer.animate()
                            .alpha(1f)
                            .setDuration(FULLSCREEN_CONTROLS_ANIM);
                } else {
                    mFsVideoControlsContainer.setTranslationY(0);
                    mFsVideoControlsContainer.setAlpha(1f);
                    mFsPlayPauseContainer.setAlpha(1f);
                }

                if (scheduleAutoDismiss && mAutoHideControlsEnabled)
                    scheduleControlsAutoDismiss();
            } else {
                // Sliding down by the container's own height moves the controls fully below their
                // resting position.
                final int targetTranslationY =
                        mFsVideoControlsContainer.getResources().
                                getDimensionPixelSize(R.dimen.player_fs_controls_container_height);
                if (animated) {
                    // withEndAction needs API 16. Older devices instead post the same hide
                    // runnable after the animation duration, and that posted runnable is cancelled
                    // above whenever the visibility flips again.
                    if (Build.VERSION.SDK_INT > 15) {
                        mFsVideoControlsContainer.animate()
                                .translationY(targetTranslationY)
                                .alpha(0f)
                                .setDuration(FULLSCREEN_CONTROLS_ANIM)
                                .withEndAction(mHideFsControlsContainerRunnable);
                        mFsPlayPauseContainer.animate()
                                .alpha(0f)
                                .setDuration(FULLSCREEN_CONTROLS_ANIM);
                    } else {
                        mFsVideoControlsContainer.animate()
                                .translationY(targetTranslationY)
                                .alpha(0f)
                                .setDuration(FULLSCREEN_CONTROLS_ANIM);
                        mFsPlayPauseContainer.animate()
                                .alpha(0f)
                                .setDuration(FULLSCREEN_CONTROLS_ANIM);
                        mUiHandler.postDelayed(mHideFsControlsContainerRunnable, FULLSCREEN_CONTROLS_ANIM);
                    }
                } else {
                    mHideFsControlsContainerRunnable.run();
                    mFsVideoControlsContainer.setTranslationY(targetTranslationY);
                    mFsVideoControlsContainer.setAlpha(0f);
                    mFsPlayPauseContainer.setAlpha(0f);
                }
            }
        }
    }

    private void pokeFsControls() {
        // Restarts the auto-dismiss timer on each poke and brings back the system bars and
        // controls.
        unscheduleControlsAutoDismiss();
        if (mAutoHideControlsEnabled) scheduleControlsAutoDismiss();
        setStatusNavBarVisibilityHelper(getActivityContext(), true, false, mIsFullscreen);
        updateFsControlsVisibility(true, mIsFullscreen);
    }

    private void setAutoHideControlsEnabled(boolean enabled) {
        if (enabled != mAutoHideControlsEnabled) {
            mAutoHideControlsEnabled = enabled;
            if (enabled) {
                // Re-enabling starts a new countdown only in fullscreen.
                if (mIsFullscreen) scheduleControlsAutoDismiss();
            } else {
                unscheduleControlsAutoDismiss();
            }
        }
    }

    private void scheduleControlsAutoDismiss() {
        // The controls and system bars hide after 2200 ms.
        mUiHandler.postDelayed(mHideSystemUiAndControlsRunnable, FULLSCREEN_UI_CHROME_TIMEOUT);
    }

    private void unscheduleControlsAutoDismiss() {
        mUiHandler.removeCallbacks(mHideSystemUiAndControlsRunnable);
    }

    private void updateYoutubeViewMargins(boolean controlsShowing, boolean animated) {
        if (mYoutubeFragment != null && mYoutubeFragment.isPlayerViewInit()) {
            YouTubePlayerView youTubePlayerView = mYoutubeFragment.getYouTubePlayerView();

            if (animated) {
                if (controlsShowing) {
                    Animation anim = new ExpandCollapseHeightAnimation(youTubePlayerView,
                            (int) (((View) youTubePlayerView.getParent()).getHeight() * 0.8f));
                    anim.setDuration(250);
                    anim.setFillAfter(true);
                    youTubePlayerView.startAnimation(anim);
                } else {
                    Animation anim = new ExpandCollapseHeightAnimation(youTubePlayerView,
                            ((View) youTubePlayerView.getParent()).getHeight());
                    anim.setDuration(250);
                    anim.setFillAfter(true);
                    youTubePlayerView.startAnimation(anim);
                }
            } else {
                ViewGroup.LayoutParams params = youTubePlayerView.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) params).setMargins(
                        0,
                        controlsShowing ? DeviceInfo.get().getStatusBarHeight() : 0,
                        0,
                        controlsShowing ?
                                youTubePlayerView.getResources()
                                        .getDimensionPixelSize(R.dimen.player_fs_controls_container_height) :
                                0);
                youTubePlayerView.setLayoutParams(params);
            }
        }
    }

    @Subscribe
    public void onRenderingStarted(VideoRenderStartEv ev) {
        // Renders started -> show video view animated if we were waiting for it
        mVideoRenderingStarted = true;
        if (mWaitingForVideoFirstFrame) showVideoViewAnimated(true);
    }

    @Subscribe
    public void onMediaPlaybackCapabilityChange(MediaPlaybackCapabilityChangeEv ev) {
        // Media type 2 is YouTube video. Only a gain in capability marks the player ready; a loss
        // is not handled here.
        if (ev.canPlayback() && ev.mediaType() == IEncorePlayerManager.MEDIA_TYPE_YOUTUBE)
            markYoutubeVideoReady(true);
    }

    @Subscribe
    public void onYoutubeRecoverableError(YoutubeErrorRecoverReqEv ev) {
        // The error is kept until it is shown. Outside YouTube mode it waits for a switch to
        // YouTube mode or for nudgeYtVideoErrorChecking.
        mPendingYoutubeError = ev.getError();
        if (isInYoutubeVideoMode()) {
            handlePendingYoutubeInitError();
        }
    }

    @IntDef({MODE_AUDIO, MODE_INTERNAL_VIDEO, MODE_YOUTUBE_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaybackMode {}
    /**
     * These values double as the raw media types 0, 1 and 2 used in the onMedia callbacks.
     */
    public static final int MODE_AUDIO = 0;
    public static final int MODE_INTERNAL_VIDEO = 1;
    public static final int MODE_YOUTUBE_VIDEO = 2;

    public interface VideoPlayerStateListener {
        void onVideoPlayersReady();
    }
}
