/*
 * Drives the player screen's horizontal pager of queued items and keeps it in step with the
 * player. The playing item's page is scaled up and the other pages are scaled down. The song info
 * labels, the previous/next/play controls, the loading wheel and the auto-fading overlay are
 * updated on each event. Paging by the user is turned into song-load requests. Player callbacks
 * write shared fields such as mCurrentPlayingItemPosition, mCurrentPlayState and
 * mCurrentPagerSelectedItemPosition, and the page listener writes mCurrentViewPagerPosition and
 * mCurrentViewPagerItem. Video work goes to VideoController and progress to ProgressBarController.
 * initViewPager must run before any queue or page callback, because it creates the adapter; much
 * of the pager work is posted so it runs after layout.
 */
package com.alsatia.encore.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.interpolators.InterpolatorsHelper;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.ui.adapters.viewholders.PlayerSongInfoViewHolder;
import com.alsatia.encore.ui.views.AutoFadeContainer;
import com.alsatia.encore.ui.views.EncoreViewPager;
import com.alsatia.encore.ui.views.player.adapters.PlayerItemsAdapter;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.utils.FeatureUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.OrientationManager;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import java.util.ArrayList;

/**
 * The listener role lets VideoController call back into onVideoPlayersReady, which completes a
 * video switch that requestSwitchToVideoModeAsap had to defer.
 */
public class PlayerPagerController extends AbstractPlayerUiController
        implements VideoController.VideoPlayerStateListener {
    private static final String TAG = PlayerPagerController.class.getSimpleName();

    /**
     * Milliseconds between a page selection and the song-load request it triggers. Each new
     * selection cancels the pending request, so swiping through several pages within this window
     * loads only the last one.
     */
    private static final long ON_PAGE_SELECTED_SONG_LOAD_DELAY = 750;

    /**
     * Length in milliseconds of the window after the first play state arrives. During it, later
     * states are only stored in mPendingPlayState, where the latest one wins, and that state is
     * replayed when the window ends.
     */
    private static final int INITIAL_EVENTS_TIMEOUT = 1000;

    /**
     * When true, setPagerViewSelectedHelper also fades the fake_shadow views of the page and its
     * two neighbours.
     */
    private static final boolean FEATURE_PREV_NEXT_SHADOW_EFFECT = true;

    /**
     * Alpha given to the neighbours' fake shadows while the page between them is selected.
     */
    private static final float PREV_NEXT_SHADOW_LAYER_ALPHA = 1f;

    /**
     * Milliseconds to wait before syncing the pager when playback leaves fullscreen video for
     * audio.
     */
    private static final long FULLSCREEN_TO_AUDIO_PORTRAIT_DELAY = 1000L;

    private static final boolean FEATURE_PROCESS_CLICK_HIDDEN = true;

    private static final boolean FEATURE_VIDEO_SUPPORT = true;

    private Context mContext;

    /**
     * Receives the lifecycle, media, buffering and progress events forwarded from this controller.
     */
    private VideoController mVideoController;
    private ProgressBarController mProgressBarController;

    /**
     * Pages are looked up with findViewWithTag(position), so each page's root view is expected to
     * carry its integer position as its tag.
     */
    private EncoreViewPager mViewPager;
    private PlayerItemsAdapter mPagerAdapter;

    /**
     * Shows the item centered in the pager while scrolling, which is not necessarily the playing
     * item.
     */
    private PlayerSongInfoViewHolder mSongInfoViewHolder;

    private View mControlPrevious;
    private View mControlNext;
    private EncoreLoadingWheel2 mLoadingWheel;
    /**
     * Its timeout is switched off while loading or not playing, so the controls stay visible in
     * those states.
     */
    private AutoFadeContainer mControlsOverlay;

    // current song's details
    PlayerManager mEncorePlayer;
    /**
     * The item centered in the pager, also reported as the highlighted item. It can differ from
     * mCurrentPlayingItem while the user browses without starting playback.
     */
    private PlayablePojo mCurrentViewPagerItem;
    private PlayablePojo mCurrentPlayingItem;
    /**
     * Stays -1 until the first onPlayableChange or song-load request sets it.
     */
    private int mCurrentPlayingItemPosition = -1;
    /**
     * Video stream types of the playing item, cached on each playable change for
     * requestPlayerMode.
     */
    private int mCurrentVideoStreamTypes = SdkHelper.Streams.STREAM_TYPE_NONE;

    /**
     * Stays -1 until the first onPageSelected.
     */
    private int mCurrentViewPagerPosition = -1;
    /**
     * The last state applied by onPlayStateChangedInternal; it is null before the first one.
     */
    private Constants.Player.PlayState mCurrentPlayState;

    /**
     * The delayed load request goes through this handler and not the pager's queue, so
     * removeCallbacks can cancel it.
     */
    private Handler mUiHandler;

    /**
     * Read from float resources in initViewPager. mMinScale is the resting size of unselected
     * pages and mMaxScale the size of the playing page; both are 0 before initViewPager.
     */
    private float mMinScale;
    private float mMaxScale;
    /**
     * Set by the first onPlayStateChange, which also starts the initial events window.
     */
    boolean mInitPlayState = false;
    /**
     * Wall-clock end of that window; later states that arrive before it are only stored.
     */
    long mInitialTimeoutDeadline;
    /**
     * Latest state received inside the window. It is replayed when the window closes and is never
     * cleared afterwards.
     */
    private Constants.Player.PlayState mPendingPlayState;
    /**
     * Set by the delayed runnable when the window closes; from then on states are applied directly
     * and animated.
     */
    boolean mPassedInitialTimeout = false;
    private boolean mIsStarted = false;
    private boolean mIsResumed = false;
    /**
     * Set only when the adaptation runnable finds a non-zero pager size. Until then
     * setCurrentItemHelper routes scrolls through adaptViewPagerToAvailableScreen.
     */
    private boolean mViewPagerAdaptedToScreen = false;
    /**
     * False until the first onPageSelected. That first selection sets the control alphas without
     * fading and never posts a load request.
     */
    private boolean mFirstPageSelectProcessed = false;

    /**
     * Mirrors the loading wheel's state; onMediaPositionChange reads it to end loading once
     * progress moves.
     */
    private boolean mIsLoading = false;
     /**
      * Last buffering flag; each play state change resets it to false.
      */
     private boolean mIsBuffering;

    private final Interpolator mFastInSlowOutInterpolator;

    /**
     * Position of the page currently scaled up, or -1 when none is. Replacing the dataset resets
     * it, because positions may no longer match.
     */
    private int mCurrentPagerSelectedItemPosition = -1;

    /**
     * Only wires views, listeners and the two helper controllers; the pager adapter is created
     * later by initViewPager.
     */
    public PlayerPagerController(AbstractPlayerUiController.PlayerControllersBridge bridge, PlayerManager encorePlayer,
            FragmentManager fm, OrientationManager orientationManager, ViewGroup rootLayout) {
        super(bridge);

        mViewPager = (EncoreViewPager) rootLayout.findViewById(R.id.player_pager);
        mContext = mViewPager.getContext();

        // The options button is passed to the bridge. The audio/video toggle switches mode when
        // the shown playable is the current one; otherwise it asks the bridge to load that
        // playable at the highlighted position with the flag set to true.
        mSongInfoViewHolder = new PlayerSongInfoViewHolder(rootLayout.findViewById(R.id.song_info),
                -1) {
            @Override
            protected void onPlayerOptionsClicked(PlayablePojo playable) {
                getPlayerBridge().requestPlayableOptions(playable);
            }

            @Override
            protected void onAudioVideoToggled(PlayablePojo playable, boolean switchToVideo) {
                if (mEncorePlayer.isCurrentPlayable(playable)) {
                    requestPlayerMode(switchToVideo);
                } else {
                    getPlayerBridge().requestSongLoad(playable, getHighlightedItemPosition(), true);
                }
            }
        };
        mControlPrevious = rootLayout.findViewById(R.id.control_previous);
        mControlNext = rootLayout.findViewById(R.id.control_next);
        View playPauseClickContainer = rootLayout.findViewById(R.id.play_pause_container);

        mControlsOverlay = (AutoFadeContainer) rootLayout.findViewById(R.id.controls_overlay);
        mLoadingWheel = (EncoreLoadingWheel2) rootLayout.findViewById(R.id.loading_wheel2);

        // The touch listener always consumes events, so the framework's own click detection never
        // runs on a touch. Taps reach mOnClickListener through the touch listener instead.
        playPauseClickContainer.setOnTouchListener(mControlsTouchListener);
        mControlPrevious.setOnTouchListener(mControlsTouchListener);
        mControlNext.setOnTouchListener(mControlsTouchListener);

        playPauseClickContainer.setOnClickListener(mOnClickListener);
        mControlPrevious.setOnClickListener(mOnClickListener);
        mControlNext.setOnClickListener(mOnClickListener);

        // Bound to the looper of the thread that builds this controller, which is where the
        // delayed load request runs.
        mUiHandler = new Handler();
        mFastInSlowOutInterpolator = InterpolatorsHelper.getFastInSlowOutInterpolator();

        mEncorePlayer = encorePlayer;

        mVideoController = new VideoController(encorePlayer, fm, orientationManager,
                getPlayerBridge(), rootLayout, this);

        mProgressBarController = new ProgressBarController(encorePlayer, rootLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mVideoController.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posted so it runs after pending layout. Before any song has played the position is -1: an
     * unadapted pager then adapts without scrolling, and an adapted one is clamped to the first
     * page by ViewPager.
     */
    public void centerOnPlayingItem(final boolean animated) {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                setCurrentItemHelper(mCurrentPlayingItemPosition, animated);
            }
        });
    }

    public PlayablePojo getCurrentViewPagerItem() {
        return mCurrentViewPagerItem;
    }

    @Override
    public PlayablePojo getHighlightedItem() {
        return mCurrentViewPagerItem;
    }

    @Override
    public int getHighlightedItemPosition() {
        return mCurrentViewPagerPosition;
    }

    public void initViewPager(boolean showingOnInit, FragmentManager fragmentManager,
            ArrayList<PlayablePojo> songs) {
        // The offscreen limit comes from getPagerOffscreenPagesForDevice.
        mViewPager.setOffscreenPageLimit(getPagerOffscreenPagesForDevice());

        // One TypedValue is reused for both reads; getFloat is valid only because these dimensions
        // are stored as floats.
        TypedValue outValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.player_item_min_scale, outValue, true);
        mMinScale = outValue.getFloat();
        mContext.getResources().getValue(R.dimen.player_item_max_scale, outValue, true);
        mMaxScale = outValue.getFloat();

        // The adaptation is posted, so it measures the pager only after the layout pass has given
        // it a size.
        if (showingOnInit) {
            adaptViewPagerToAvailableScreen(-1);
            setShowing(true);
        }

        mViewPager.setClipToPadding(false);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // Creating the adapter here is what makes queue updates and page callbacks usable; they
        // dereference mPagerAdapter.
        mPagerAdapter = new PlayerItemsAdapter(fragmentManager, songs);
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Keeps 3 pages on each side when FeatureUtils reports a year class of 2012 or later, and 2
     * otherwise.
     */
    private int getPagerOffscreenPagesForDevice() {
        return FeatureUtils.getYearClass() >= 2012 ? 3 : 2;
    }

    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation, Activity activity) {
        mVideoController.onOrientationChange(screenOrientation, activity);
    }



    /*************
     * Video stuff
     *************/


    @Override
    public void onVideoPlayersReady() {
        // Completes a video switch that was requested before the video players were ready.
        if (mWaitingOnVideoPlayersInit) {
            requestPlayerMode(true);
        }
    }

    @Override
    public void onPlayableChange(final PlayablePojo newPlayable, final int position,
            final int mediaType) {
        // A new playable cancels any pending wait for the video players and re-enables the
        // audio/video toggle.
        setWaitingOnVideoPlayersInit(false);

        mProgressBarController.onSongLoad(newPlayable);

        // Read before onMediaRequested, so the check below reflects the state before the new media
        // type was requested.
        boolean wasFullscreen = mVideoController.isFullscreen();
        mVideoController.onMediaRequested(mediaType);

        Runnable syncPagerRunnable = new Runnable() {
            @Override
            public void run() {
                // When the screen is started and the centered item is not the new playable, the
                // currently scaled-up page is shrunk before the pager moves.
                if (mIsStarted && !newPlayable.equals(mCurrentViewPagerItem)) {
                    deselectCurrentSong(true);
                }
                mCurrentPlayingItem = newPlayable;
                mCurrentPlayingItemPosition = position;
                // Cached here so that requestPlayerMode can decide whether to nudge error
                // checking.
                mCurrentVideoStreamTypes = FansSdkHelper.Streams.getVideoStreamTypes(newPlayable.getStream());

                // Moves the pager to the new playing position. syncViewPager handles the case
                // where the pager is already there.
                syncViewPager(position);
                bindSongInfo(newPlayable, mediaType);
            }
        };

        // leaving fullscreen video for audio: give the layout time to settle before syncing
        if (wasFullscreen && mediaType == IEncorePlayerManager.MEDIA_TYPE_AUDIO) {
            mViewPager.postDelayed(syncPagerRunnable, FULLSCREEN_TO_AUDIO_PORTRAIT_DELAY);
        } else {
            syncPagerRunnable.run();
        }
    }

    @Override
    public void onPlayableLoading(PlayablePojo loading, IEncorePlayerManager.MediaInfo info) {
        // Binds with the real media type, so the audio/video toggle shows the loading media's mode
        // before it starts.
        mProgressBarController.onStartedLoading();
        mVideoController.onMediaLoading(info.type);
        bindSongInfo(loading, info.type);
    }

    @Override
    public void onPlayableLoaded(PlayablePojo loaded, IEncorePlayerManager.MediaInfo info) {
        mVideoController.onMediaLoaded(info.type);
    }

    @Override
    public void onMediaStarted(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo) {
        mVideoController.onMediaStarted(mediaInfo.type);
    }

    @Override
    public void onMediaEnded(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo) {}

    @Override
    public void onPlayStateChange(final Constants.Player.PlayState newPlayState) {
        // Example: PAUSED at 0 ms is applied on the next loop pass. PLAYING at 300 ms is stored,
        // then PAUSED at 600 ms replaces it. At 1000 ms the runnable re-enters this method with
        // mPassedInitialTimeout set, and PAUSED is applied with an animated selection.
        if (!mInitPlayState) {
            mInitPlayState = true;
            mInitialTimeoutDeadline = System.currentTimeMillis() + INITIAL_EVENTS_TIMEOUT;
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    // The first state is applied without animating either the icon or the page
                    // scale.
                    onPlayStateChangedInternal(newPlayState, false, false);
                }
            });
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPassedInitialTimeout = true;
                    if (mPendingPlayState != null) {
                        onPlayStateChange(mPendingPlayState);
                    }
                }
            }, INITIAL_EVENTS_TIMEOUT);
        } else if (mPassedInitialTimeout) {
            // Past the window, only the page scaling is animated; the play/pause icon is still
            // swapped without fading.
            onPlayStateChangedInternal(newPlayState, false, true);
        } else if (System.currentTimeMillis() < mInitialTimeoutDeadline) {
            mPendingPlayState = newPlayState;
        }
    }

    @Override
    public void onMediaPositionChange(int progress, int duration) {
        // Loading ends once playback moves: progress must be positive, ahead of the bar's current
        // value, and the player must report playing. For example, a bar at 0 and progress 250 ends
        // the loading state.
        if (mIsLoading && progress > 0 && progress > mProgressBarController.getProgress()
                && mEncorePlayer.isPlaying()) {
            updateLoadingAndControls(false,
                    shouldKeepControlsShowing(mCurrentPlayState, mIsBuffering));
        }

        mProgressBarController.onSongPositionChange(progress, duration);
        mVideoController.onProgressUpdate(progress, duration);
    }

    @Override
    public void onBufferingChange(boolean isBuffering) {
        // The flag is stored before the recomputation, because both helpers below read
        // mIsBuffering.
        mIsBuffering = isBuffering;
        mVideoController.onBufferingChange(isBuffering);
        updateLoadingAndControls(shouldBeLoading(mCurrentPlayState, mIsBuffering),
                shouldKeepControlsShowing(mCurrentPlayState, mIsBuffering));
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
        mVideoController.onStart();
        // When the controller is visible but the overlay is hidden, the controls are poked back
        // into view after 800 ms.
        if (isShowing() && mControlsOverlay.isHiddenOrHiding()) {
            mControlsOverlay.postDelayed(mPokeControlsRunnable, 800L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        mVideoController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResumed = false;
        mVideoController.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStarted = false;
        mVideoController.onStop();
    }

    @Override
    public void onDestroy() {
        // The video controller is torn down before the superclass.
        mVideoController.onDestroy();
        super.onDestroy();
    }

    public void requestSwitchToVideoModeAsap() {
        // If the video players are not ready, the switch is only recorded. onVideoPlayersReady
        // performs it later unless a playable change clears the wait first.
        if (mVideoController.areVideoPlayersInit()) {
            requestPlayerMode(true);
        } else {
            setWaitingOnVideoPlayersInit(true);
        }
    }

    private void requestPlayerMode(boolean videoMode) {
        if (videoMode) {
            setWaitingOnVideoPlayersInit(false);

            // Error checking is nudged only for external-only or both stream types; the mode
            // toggle below runs either way.
            if (mCurrentVideoStreamTypes == SdkHelper.Streams.STREAM_TYPE_EXTERNAL_ONLY
                    || mCurrentVideoStreamTypes == SdkHelper.Streams.STREAM_TYPE_BOTH) {
                mVideoController.nudgeYtVideoErrorChecking();
            }
        }

        mEncorePlayer.toggleVideo(videoMode, true);
    }

    /**
     * While true, the audio/video toggle stays disabled.
     */
    private boolean mWaitingOnVideoPlayersInit = false;

    private void setWaitingOnVideoPlayersInit(boolean waiting) {
        // Acts only on a real change, so the toggle's enabled state is not reset on every call.
        if (waiting != mWaitingOnVideoPlayersInit) {
            mWaitingOnVideoPlayersInit = waiting;
            mSongInfoViewHolder.getAvToggleController().setEnabled(!waiting);
        }
    }

    /*************
     * End video stuff
     *************/

    @Override
    public void setShowing(boolean showing) {
        super.setShowing(showing);
        mVideoController.setParentShowing(showing);
        if (showing) {
            // Showing the controller also pokes the overlay, so the controls appear with it.
            mControlsOverlay.poke();
        }
    }

    @Override
    public void onQueueUpdate(ArrayList<PlayablePojo> queue, boolean updateOnly, PlayablePojo loaded,
            int loadedIndex, int mediaType) {
        // An update-only change keeps loadedIndex centered without a reload. A full change
        // replaces the dataset and then runs onPlayableChange, which dereferences loaded, so
        // loaded must be non-null on that path.
        if (updateOnly) {
            updateDatasetAnimated(queue, loadedIndex);
        } else {
            updateDatasetInternal(queue);
            onPlayableChange(loaded, loadedIndex, mediaType);
        }
    }

    /**
     * Adapt as soon the pager gets measured.
     * 
     * @param positionToScrollTo if >= zero, scroll to this position immediately after adapting to screen.
     */
    private void adaptViewPagerToAvailableScreen(final int positionToScrollTo) {
        // Runs after layout. With a zero width or height it logs and returns, so the pager stays
        // unadapted, the requested position is not scrolled to, and the next setCurrentItemHelper
        // tries again.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                int pagerWidth = mViewPager.getWidth();
                int pagerHeight = mViewPager.getHeight();

                if (pagerWidth == 0 || pagerHeight == 0) {
                    Logger.w(TAG,
                            "Not adapting view pager to screen because it isn't drawn yet");
                    return;
                }

                Logger.d(TAG, "> View pager adapted to screen dimensions successfully");
                mViewPagerAdaptedToScreen = true;

                // calculate the amount entity would grow and compensate it with a negative page margin
                int playingCoverWidth = Math.min(pagerWidth, pagerHeight);
                float diffFromPausedToPlayingSize = playingCoverWidth - playingCoverWidth * mMinScale;
                // The negative margin removes the blank width beside the cover plus half of what a
                // page loses when scaled to mMinScale. Example: a 1080x1500 pager with mMinScale
                // 0.8 gives a cover of 1080, a shrink of 216 and a margin of -108. A 1920x1000
                // pager gives a cover of 1000, a shrink of 200 and a margin of -1020.
                int marginToHaveItemsCloseWithoutPadding =
                        -(pagerWidth - playingCoverWidth + Math.round(diffFromPausedToPlayingSize / 2f));

                int desiredSidePeekPx = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.player_items_side_peek);
                int unpaddedSidePeekPx = Math.round((pagerWidth - playingCoverWidth) / 2f);

                // The padding branch applies when the natural side gap is smaller than the desired
                // peek. Example: a 1080-wide pager has a gap of 0, so with a 60 px peek it gets 60
                // px padding on each side. The numbers are then recomputed for a 960 width: cover
                // 960, shrink 192, margin -96.
                boolean isPaddingRequired = unpaddedSidePeekPx < desiredSidePeekPx;

                if (isPaddingRequired) {
                    int missingPadding = desiredSidePeekPx - unpaddedSidePeekPx;
                    pagerWidth = pagerWidth - (missingPadding * 2);
                    playingCoverWidth = Math.min(pagerWidth, pagerHeight);
                    diffFromPausedToPlayingSize = playingCoverWidth - playingCoverWidth * mMinScale;
                    marginToHaveItemsCloseWithoutPadding =
                            -(pagerWidth - playingCoverWidth + Math.round(diffFromPausedToPlayingSize / 2f));
                    // VideoController gets the same width, height and margin that the pager
                    // receives.
                    mVideoController.updateViewPagerMeasures(pagerWidth, pagerHeight,
                            marginToHaveItemsCloseWithoutPadding);
                    mViewPager.setPadding(missingPadding, 0, missingPadding, 0);
                    mViewPager.setPageMargin(marginToHaveItemsCloseWithoutPadding);
                } else {
                    mVideoController.updateViewPagerMeasures(pagerWidth, pagerHeight,
                            marginToHaveItemsCloseWithoutPadding);
                    mViewPager.setPageMargin(marginToHaveItemsCloseWithoutPadding);
                }

                if (positionToScrollTo >= 0) {
                    mViewPager.setCurrentItem(positionToScrollTo, false);
                }

                // Pages created before this point may lack their scale, so the playing page is
                // re-selected if needed.
                validateSelectionState();
            }
        });
    }

    private void bindSongInfo(final PlayablePojo item, final int mediaType) {
        // Posted to the info view. A mediaType of -1 (used during scrolling) binds only the labels
        // and leaves the audio/video toggle as it is.
        mSongInfoViewHolder.getView().post(new Runnable() {
            @Override
            public void run() {
                mSongInfoViewHolder.bind(item);

                if (mediaType != -1) {
                     enforceSongInfoType(mediaType, false);
                }
            }
        });
    }

    private void enforceSongInfoType(int mediaType, boolean animated) {
        mSongInfoViewHolder.updateAudioVideoToggle(mediaType, animated);
    }

    private void deselectCurrentSong(boolean animated) {
        // Make the selected pager item small
        setPagerViewSelected(mCurrentPagerSelectedItemPosition, false, animated, false);
    }

    private View getPagerView(int position) {
        return mViewPager.findViewWithTag(position);
    }

    private boolean isAdaptedToScreen() {
        return mViewPagerAdaptedToScreen;
    }

    private boolean isCurrentPagerItemSelectedOnPlayer() {
        // True when no page is centered yet or the centered item is the playing one. The controls
        // then act on the player instead of scrolling the pager.
        return mCurrentViewPagerItem == null || mCurrentViewPagerItem.equals(mCurrentPlayingItem);
    }

    /**
     * Updates the play/pause icon, the selected pager item and the loading/controls state.
     */
    private void onPlayStateChangedInternal(Constants.Player.PlayState newState,
            boolean animatedPlayPause, boolean animatedSelection) {
        // The new state is stored and the buffering flag reset before the helpers below read them.
        mCurrentPlayState = newState;
        mIsBuffering = false;

        mVideoController.onPlayStateChanged(newState);

        // The preparing states only swap the icon. Stopped, paused and non-initialised states
        // shrink the playing page, and playing enlarges it. The icon shows the action the button
        // would take next.
        switch (newState) {
            case PREPARING_TO_PAUSE:
                if (animatedPlayPause) {
                    AnimHelper.setImageDrawableFaded(mLoadingWheel.getImageView(),
                            R.drawable.drawable_player_play, 200);
                } else {
                    mLoadingWheel.setImageResource(R.drawable.drawable_player_play);
                }
                break;
            case PREPARING_TO_PLAY:
                if (animatedPlayPause) {
                    AnimHelper.setImageDrawableFaded(mLoadingWheel.getImageView(),
                            R.drawable.drawable_player_pause, 200);
                } else {
                    mLoadingWheel.setImageResource(R.drawable.drawable_player_pause);
                }
                break;
            case STOPPED:
            case PAUSED:
            case NON_INIT:
                if (animatedPlayPause) {
                    AnimHelper.setImageDrawableFaded(mLoadingWheel.getImageView(),
                            R.drawable.drawable_player_play, 200);
                } else {
                    mLoadingWheel.setImageResource(R.drawable.drawable_player_play);
                }
                // Make the specified pagerItem small
                setPagerViewSelected(mCurrentPlayingItemPosition, false, animatedSelection);
                break;
            case PLAYING:
                if (animatedPlayPause) {
                    AnimHelper.setImageDrawableFaded(mLoadingWheel.getImageView(),
                            R.drawable.drawable_player_pause, 200);
                } else {
                    mLoadingWheel.setImageResource(R.drawable.drawable_player_pause);
                }
                // Make the specified pagerItem large
                setPagerViewSelected(mCurrentPlayingItemPosition, true, animatedSelection);
                break;
            default:
                Logger.w(TAG,
                        "onPlayStateChangedInternal -> Ignored unimplemented play state: "
                                + newState);
        }
        updateLoadingAndControls(shouldBeLoading(newState, mIsBuffering),
                shouldKeepControlsShowing(newState, mIsBuffering));
    }

    private boolean shouldBeLoading(Constants.Player.PlayState current, boolean isBuffering) {
        // True while preparing to play, or while playing and buffering; every other combination is
        // false.
        return (isBuffering && current == Constants.Player.PlayState.PLAYING)
                || current == Constants.Player.PlayState.PREPARING_TO_PLAY;
    }

    private boolean shouldKeepControlsShowing(Constants.Player.PlayState current,
            boolean isBuffering) {
        // Example: PAUSED returns true, PLAYING while buffering returns true, and PLAYING without
        // buffering returns false, which lets the overlay time out.
        return current != Constants.Player.PlayState.PLAYING
                || shouldBeLoading(current, isBuffering);
    }

    private void scrollToNextPosition() {
        // Steps from the centered page, not the playing one. At the ends, ViewPager clamps the
        // position.
        setCurrentItemHelper(mCurrentViewPagerPosition + 1, true);
    }

    private void scrollToPrevPosition() {
        setCurrentItemHelper(mCurrentViewPagerPosition - 1, true);
    }

    private void setCurrentItemHelper(int position, boolean animated) {
        // Before adaptation, the scroll is handed to the adaptation runnable, which moves the
        // pager without animation once it is measured.
        if (!isAdaptedToScreen()) {
            adaptViewPagerToAvailableScreen(position);
        } else {
            // Animates only when the caller asks for it and the screen is resumed and attached.
            mViewPager.setCurrentItem(position, shouldAnimateChanges() && animated);
        }
    }

    /**
     * Make a specific item in the pager "alive" (large) or not.
     */
    private void setPagerViewSelected(int position, boolean selected, boolean animated) {
        // Deselects any other selected page first.
        setPagerViewSelected(position, selected, animated, true);
    }

    private void setPagerViewSelected(int position, boolean selected, boolean animated,
            boolean deselectPrev) {
        setPagerViewSelectedHelper(position, selected, animated, deselectPrev);
    }

    private void setPagerViewSelectedHelper(int position, boolean selected, boolean animated,
            boolean deselectPrev) {
        // Negative positions, such as a playing position that is still unset, are ignored.
        if (position < 0) {
            return;
        }

        // The recursive call uses deselectPrev false so it cannot recurse again. It always
        // requests animation and resets the selection to -1.
        if (deselectPrev && mCurrentPagerSelectedItemPosition != position
                && mCurrentPagerSelectedItemPosition != -1) {
            // Deselect prev item
            setPagerViewSelectedHelper(mCurrentPagerSelectedItemPosition, false, true, false);
        }

        // Selecting the page that is already selected does nothing, which avoids restarting its
        // animation.
        if (selected && mCurrentPagerSelectedItemPosition == position) {
            return;
        }

        View view = mViewPager.findViewWithTag(position);

        // If the page is not attached, the method returns before recording anything. Any previous
        // selection has already been cleared, so the position stays -1.
        if (view == null) {
            Logger.w(TAG, "Couldn't find view on view pager");
            return;
        }

        // Scaling is applied to the scalable_content child, not to the page root.
        view = view.findViewById(R.id.scalable_content);

        boolean shouldAnimateChanges = shouldAnimateChanges();

        if (selected) {
            if (animated && shouldAnimateChanges) {
                // Make the specified pagerItem large
                view.animate().scaleX(mMaxScale).scaleY(mMaxScale)
                        .setInterpolator(mFastInSlowOutInterpolator);
            } else {
                view.setScaleX(mMaxScale);
                view.setScaleY(mMaxScale);
            }
        } else {
            if (animated && shouldAnimateChanges) {
                view.animate().scaleX(mMinScale).scaleY(mMinScale)
                        .setInterpolator(mFastInSlowOutInterpolator);
            } else {
                view.setScaleX(mMinScale);
                view.setScaleY(mMinScale);
            }
        }

        if (FEATURE_PREV_NEXT_SHADOW_EFFECT) {
            View fakeShadow = view.findViewById(R.id.fake_shadow);

            // The page's own shadow is hidden whether it is being selected or deselected. Only the
            // neighbours' shadows follow the selected flag, and they fade over 350 ms.
            if (animated && shouldAnimateChanges) {
                fakeShadow.animate()
                        .alpha(0)
                        .setInterpolator(mFastInSlowOutInterpolator);
            } else {
                fakeShadow.setAlpha(0);
            }

            View prev = mViewPager.findViewWithTag(position - 1);
            View next = mViewPager.findViewWithTag(position + 1);

            if (prev != null) {
                fakeShadow = prev.findViewById(R.id.fake_shadow);

                if (animated && shouldAnimateChanges) {
                    fakeShadow.animate()
                            .alpha(selected ? PREV_NEXT_SHADOW_LAYER_ALPHA : 0f)
                            .setDuration(350)
                            .setInterpolator(mFastInSlowOutInterpolator);
                } else {
                    fakeShadow.setAlpha(selected ? PREV_NEXT_SHADOW_LAYER_ALPHA : 0f);
                }
            }

            if (next != null) {
                fakeShadow = next.findViewById(R.id.fake_shadow);

                if (animated && shouldAnimateChanges) {
                    fakeShadow.animate()
                            .alpha(selected ? PREV_NEXT_SHADOW_LAYER_ALPHA : 0f)
                            .setDuration(350)
                            .setInterpolator(mFastInSlowOutInterpolator);
                } else {
                    fakeShadow.setAlpha(selected ? PREV_NEXT_SHADOW_LAYER_ALPHA : 0f);
                }
            }
        }

        // Recorded last. It stays -1 when a page is deselected, so later selections are not
        // skipped by the early return above.
        mCurrentPagerSelectedItemPosition = selected ? position : -1;
    }

    private boolean shouldAnimateChanges() {
        // Off-screen or paused views get their final values set directly instead of an animation
        // that might not run.
        return mIsResumed && ViewCompat.isAttachedToWindow(mViewPager);
    }

    private boolean shouldSyncViewPager() {
        // The sync is skipped only after the first selection, when the pager is neither adapted
        // nor showing.
        return !mFirstPageSelectProcessed || mViewPagerAdaptedToScreen || isShowing();
    }

    private void skipToNext() {
        // When the centered item is the one playing or preparing, the player advances and the
        // pager follows through onPlayableChange. Otherwise only the pager scrolls, and
        // onPageSelected may later request a load.
        if (isCurrentPagerItemSelectedOnPlayer() && mEncorePlayer.isPlayingOrPreparingToPlay()) {
            mEncorePlayer.playNext();
        } else {
            scrollToNextPosition();
        }
    }

    private void skipToPrevious() {
        if (isCurrentPagerItemSelectedOnPlayer() && mEncorePlayer.isPlayingOrPreparingToPlay()) {
            mEncorePlayer.playPrevious();
        } else {
            scrollToPrevPosition();
        }
    }

    private void syncViewPager(int position) {
        if (shouldSyncViewPager()) {
            // ViewPager does not report a selection of its current item, so the listener is called
            // directly. Its guard drops the call when the item there is unchanged.
            if (mViewPager.getCurrentItem() == position) {
                mOnPageChangeListener.onPageSelected(position);
            } else {
                // Animated only outside video mode.
                setCurrentItemHelper(position, !mVideoController.isInVideoMode());
            }
        }
    }

    private void togglePlay() {
        if (isCurrentPagerItemSelectedOnPlayer()) {
            mEncorePlayer.togglePlay();
        } else {
            // A centered item that is not playing is loaded at once: any delayed request is
            // cancelled and the request runs now.
            mUiHandler.removeCallbacks(mNotifySongLoadRequestRunnable);
            mNotifySongLoadRequestRunnable.run();
        }
    }

    private void updateControls(boolean forceKeepControlsOn) {
        // The overlay may time out only when not loading and not forced on. Otherwise the timeout
        // is disabled and the overlay is poked visible.
        if (!mIsLoading && !forceKeepControlsOn) {
            mControlsOverlay.setTimeoutEnabled(true);
        } else {
            mControlsOverlay.setTimeoutEnabled(false);
            mControlsOverlay.poke();
        }
    }

    /**
     * Replaces the pager adapter's dataset and clears the selected item position. This doesn't
     * move the view pager; it is usually followed by
     * {@link #onPlayableChange(com.alsatia.android.sdk.rest.pojo.PlayablePojo, int, int)}.
     */
    private void updateDatasetInternal(ArrayList<PlayablePojo> newDataset) {
        // Does not move the pager or change the playing position.
        mPagerAdapter.updateDataset(newDataset);
        onUpdateDatasetInternal();
    }

    /**
     * Replaces the pager adapter's dataset keeping the given index visible, centers the
     * {@link EncoreViewPager} on it and selects it again if an item was selected while playing.
     */
    private void updateDatasetAnimated(ArrayList<PlayablePojo> newDataset, int newIndexToKeepVisible) {
        // Read before the replacement, because onUpdateDatasetInternal clears the selected
        // position.
        boolean wasPlaying = mCurrentPagerSelectedItemPosition != -1 && mEncorePlayer.isPlayingOrPreparingToPlay();

        mPagerAdapter.updateDatasetAnimated(newDataset, newIndexToKeepVisible, false);
        onUpdateDatasetInternal();
        mCurrentPlayingItemPosition = newIndexToKeepVisible;
        // Jumps without animation, and re-selects without animation only if a page was scaled up
        // while playing.
        setCurrentItemHelper(newIndexToKeepVisible, false);
        if (wasPlaying) {
            setPagerViewSelected(newIndexToKeepVisible, true, false);
        }
    }

    private void onUpdateDatasetInternal() {
        mCurrentPagerSelectedItemPosition = -1;
    }

    private synchronized void updateLoadingAndControls(boolean loading, boolean keepControlsOn) {
        try {
            // The finally block updates the overlay even if setting the loading wheel's state
            // throws.
            mIsLoading = loading;

            if (loading) {
                mLoadingWheel.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING, 200L);
            } else {
                mLoadingWheel.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING_FINISHED);
            }
        } finally {
            updateControls(keepControlsOn);
        }
    }

    private void validateSelectionState() {
        // Only a playing state whose page is not the selected one triggers the posted
        // re-selection.
        if (Constants.Player.PlayState.PLAYING == mCurrentPlayState
                && mCurrentPagerSelectedItemPosition != mCurrentPlayingItemPosition) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    setPagerViewSelected(mCurrentPlayingItemPosition, true, false, true);
                }
            });
        }
    }

    private final Runnable mNotifySongLoadRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks the centered item as playing before the player confirms it, so
            // isCurrentPagerItemSelectedOnPlayer becomes true. It then asks the bridge to load
            // that item with the flag set to false.
            mCurrentPlayingItemPosition = mCurrentViewPagerPosition;
            mCurrentPlayingItem = mCurrentViewPagerItem;
            getPlayerBridge().requestSongLoad(mCurrentViewPagerItem, mCurrentViewPagerPosition,
                    false);
        }
    };

    /**
     * Posted by onStart after an 800 ms delay.
     */
    private final Runnable mPokeControlsRunnable = new Runnable() {
        @Override
        public void run() {
            mControlsOverlay.poke();
        }
    };

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        // FADE_OUT_SPEED 2 makes the labels invisible exactly at the halfway offset.
        // FADE_SWITCH_THRESHOLD switches the bound titles to the next page at that same point.
        private static final float FADE_OUT_SPEED = 2f;
        private static final float FADE_SWITCH_THRESHOLD = 0.5f;
        // The last position bound to the labels; it prevents rebinding on every scroll frame and
        // starts at -1.
        public int currentSongTitlePos = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle re-enlarges the centered page if it is the playing one and the player is
            // playing. Dragging shrinks the selected page. Settling does nothing.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (mEncorePlayer.isPlaying() && isCurrentPagerItemSelectedOnPlayer()) {
                        setPagerViewSelected(mCurrentViewPagerPosition, true, true);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    if (mCurrentPagerSelectedItemPosition != -1) {
                        deselectCurrentSong(true);
                    }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // fades out towards the middle of the scroll and back in past it
            float newAlphaValue = Math.min(1f,
                    Math.abs(1f - FADE_OUT_SPEED * positionOffset));

            // Example: offset 0 gives alpha 1, 0.25 gives 0.5, 0.5 gives 0 and 0.75 gives 0.5, so
            // the labels fade out and back in.
            mSongInfoViewHolder.premiumView.setAlpha(newAlphaValue);
            mSongInfoViewHolder.songTitle.setAlpha(newAlphaValue);
            mSongInfoViewHolder.songArtist.setAlpha(newAlphaValue);
            mSongInfoViewHolder.audioVideoView.setAlpha(newAlphaValue);

            if (positionOffset >= FADE_SWITCH_THRESHOLD) {
                // Binds the next page only if it exists, so a scroll on the last page keeps its
                // own titles.
                if (position + 1 < mPagerAdapter.getCount()) {
                    updateTitles(position + 1);
                }
            } else {
                updateTitles(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Repeated selections of the same position and item are ignored, including the direct
            // calls from syncViewPager.
            if (position == mCurrentViewPagerPosition && mCurrentViewPagerItem != null
                    && mCurrentViewPagerItem.equals(mPagerAdapter.getPagerItem(position))) {
                return;
            }

            // The highlighted item is updated even when the player is idle; playback changes only
            // through the delayed request below.
            mCurrentViewPagerPosition = position;
            mCurrentViewPagerItem = mPagerAdapter.getPagerItem(position);

            updateControlsVisibility(position);

            if (mFirstPageSelectProcessed && isShowing() && mEncorePlayer.isPlayingOrPreparingToPlay()) {
                // drop any pending load request so only the latest selected page gets loaded
                mUiHandler.removeCallbacks(mNotifySongLoadRequestRunnable);
                // Example: swiping from page 2 to 3 to 4 within 750 ms cancels the requests for 3
                // and 4, but one is still posted for 4, so only item 4 loads.
                if (mCurrentPlayingItem == null || !mCurrentPlayingItem.equals(mCurrentViewPagerItem)) {
                    mUiHandler.postDelayed(mNotifySongLoadRequestRunnable,
                            ON_PAGE_SELECTED_SONG_LOAD_DELAY);
                }
            }
            mFirstPageSelectProcessed = true;

            // The bridge receives the highlighted item together with the playing position, not the
            // highlighted position.
            getPlayerBridge().onHighlightedItemChanged(mCurrentViewPagerItem,
                    mCurrentPlayingItemPosition);
        }

        private void updateControlsVisibility(int newSelectedPosition) {

            // With a single item both arrows are hidden. At the first page only the previous arrow
            // is hidden, and at the last page only the next arrow. Elsewhere an arrow fades back
            // in only if it is not already fully visible.
            if (mPagerAdapter.getCount() == 1) {
                mControlPrevious.setAlpha(0f);
                mControlNext.setAlpha(0f);
                return;
            }

            // Update alphas of current items on the control
            if (newSelectedPosition == 0) {
                // Before the first selection the alphas are set directly, so the initial state
                // does not animate.
                if (mFirstPageSelectProcessed) {
                    AnimHelper.fadeOut(mControlPrevious, 350);
                } else {
                    mControlPrevious.setAlpha(0f);
                }
            } else if (mControlPrevious.getAlpha() < 1) {
                if (mFirstPageSelectProcessed) {
                    AnimHelper.fadeIn(mControlPrevious, 350);
                } else {
                    mControlPrevious.setAlpha(1f);
                }
            }

            if (newSelectedPosition == mPagerAdapter.getCount() - 1) {
                if (mFirstPageSelectProcessed) {
                    AnimHelper.fadeOut(mControlNext, 350);
                } else {
                    mControlNext.setAlpha(0f);
                }
            } else if (mControlNext.getAlpha() < 1) {
                if (mFirstPageSelectProcessed) {
                    AnimHelper.fadeIn(mControlNext, 350);
                } else {
                    mControlNext.setAlpha(1f);
                }
            }
        }

        private void updateTitles(int position) {
            // Skips binding when the position is unchanged, since this runs on every scroll frame.
            if (position != currentSongTitlePos) {
                currentSongTitlePos = position;
                PlayablePojo item = mPagerAdapter.getPagerItem(position);
                bindSongInfo(item, -1);
            }
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the three controls registered in the constructor should reach here; any other
            // view throws.
            switch (view.getId()) {
                case R.id.control_previous:
                    skipToPrevious();
                    break;
                case R.id.play_pause_container:
                    togglePlay();
                    break;
                case R.id.control_next:
                    skipToNext();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown view was clicked: " + view);
            }
        }
    };

    private final View.OnTouchListener mControlsTouchListener = new View.OnTouchListener() {
        // Movement threshold in raw pixels on each axis, because MotionEvent coordinates are in
        // pixels.
        private static final int CLICK_DIST_THRESHOLD = 14;
        float startX;
        float startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: down at (100,50) and up at (110,60) moves 10 on each axis, so it
                    // counts as a tap. Up at (130,50) moves 30, so the event is forwarded to the
                    // pager as part of a swipe.
                    float distX = Math.abs(event.getX() - startX);
                    float distY = Math.abs(event.getY() - startY);
                    if (distX > CLICK_DIST_THRESHOLD || distY > CLICK_DIST_THRESHOLD) {
                        break; // not a click
                    }
                    // Returns before forwarding, so the pager does not receive the UP event of a
                    // tap.
                    mOnClickListener.onClick(v);
                    return true;
            }
            // everything that isn't a click goes to the pager so it can still be swiped
            mViewPager.onTouchEvent(event);
            // Returning true keeps this view receiving the rest of the gesture, including moves
            // that are forwarded to the pager.
            return true;
        }
    };
}
