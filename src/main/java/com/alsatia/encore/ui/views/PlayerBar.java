/*
 * Shows a mini player bar that follows the shared player's current song, play state and position,
 * with a sliding strip underneath for offline status or download ("saving") progress. A
 * PlayerClient subclass gets player callbacks and passes them to updateWithSong, updateUi and
 * updateWithProgress. The view itself subscribes on EventBus for visibility, connectivity and
 * download events, and both registrations are made on attach and undone on detach. Show and hide
 * move the whole bar by translationY between 0 and the bar height, and the bar will not show until
 * a song has been bound. Download updates drive a progress bar, a label and a two-view switcher
 * whose front child is tracked in mSavingMode, with delayed runnables finishing and hiding the
 * strip.
 */
package com.alsatia.encore.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.interpolators.InterpolatorsHelper;
import com.alsatia.android.encoreui.utils.SwipeDetector;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.events.DownloadsCanceledEv;
import com.alsatia.encore.core.bus.events.DownloadsPausedEv;
import com.alsatia.encore.core.bus.events.DownloadsStateEv;
import com.alsatia.encore.core.bus.events.MediaBufferEv;
import com.alsatia.encore.core.bus.events.MediaLoadedEv;
import com.alsatia.encore.core.bus.events.MediaLoadingEv;
import com.alsatia.encore.core.bus.events.MediaPlaybackEndedEv;
import com.alsatia.encore.core.bus.events.MediaPlaybackStartedEv;
import com.alsatia.encore.core.bus.events.MediaPositionEv;
import com.alsatia.encore.core.bus.events.PlayMediaEv;
import com.alsatia.encore.core.bus.events.PlayStateEv;
import com.alsatia.encore.core.bus.events.PlayerBarVisibilityEv;
import com.alsatia.encore.core.bus.events.PlayerQueueUpdateEv;
import com.alsatia.encore.core.bus.events.PlayerSnapshotEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.core.music.player.PlayerClient;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.ui.PlayerActivity;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * A vertical LinearLayout that inflates view_player_bar into itself and finds several of its
 * children by position rather than by id.
 */
public class PlayerBar extends LinearLayout {

    private static final String TAG = PlayerBar.class.getSimpleName();

    /**
     * Static, so every PlayerBar in the process shares it: each loaded cover is stored here, and a
     * newly built bar shows the last one at once rather than an empty background while its own
     * load runs.
     */
    private static Bitmap sCurrentBackground;

    /**
     * Fade length in milliseconds for swapping the play and pause icons when updateUi is called
     * with animation.
     */
    private static final int PLAY_PAUSE_FADE_TIME = 150;

    /**
     * Download progress is stored scaled by the multiplier so the animator has fine steps, e.g. 3
     * of 5 items gives max 500 and animates progress to 300 over 700 ms; the same 700 ms is the
     * delay before the finished mode appears.
     */
    private static final int PROGRESS_ANIMATION_DURATION = 700;
    private static final int PROGRESS_ANIMATION_MULTIPLIER = 100;

    /**
     * Values for mSavingMode, which records which switcher child is in front; viewSwitcherHelper
     * moves between them.
     */
    private static final int MODE_SAVING = 0;
    private static final int MODE_FINISHED = 1;

    private PlayerManager mEncorePlayer;

    /**
     * Pixel distance the bar slides down to hide, and the upper clamp for translation driven by
     * scrolling.
     */
    private int mPlayerBarHeight;

    private boolean mIsHidden = false;
    /**
     * Set once a song has been bound; show does nothing until then, and handleScrollEv ignores
     * scrolling before it.
     */
    private boolean mIsInit = false;
    /**
     * Set after the first snapshot that reports pending downloads, so later snapshots slide the
     * saving strip in with animation instead of jumping.
     */
    private boolean mIgnoreDownloadSnapshot = false;
    private boolean mIsLoading = false;

    /**
     * Last state passed to updateUi; read together with mIsBuffering to decide whether the loading
     * wheel spins.
     */
    private Constants.Player.PlayState mCurrentPlayState = Constants.Player.PlayState.NON_INIT;
    
    /**
     * For an animated hide, mIsHidden turns true only when the slide ends, so during the 200 ms
     * slide isHidden still reports false and another hide call passes its check.
     */
    private final Animator.AnimatorListener mHideAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsHidden = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Mirror of the hide listener: an animated show clears mIsHidden only when the slide ends.
     */
    private final Animator.AnimatorListener mShowAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsHidden = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private PlayerClient mPlayerClient;
    private ProgressBar mProgressBar;
    private ImageView mVideoBtn;
    private TextView mSongTitleView;
    private TextView mSongArtistView;
    private EncoreTextView mSavingLabel;
    private EncoreImageView mSongBackground;
    private EncoreLoadingWheel2 mPlayButtonView;
    private ProgressBar mDownloadProgress;
    private ViewSwitcher mSavingSwitcher;
    private RelativeLayout mSavingContainer;
    private RelativeLayout mOfflineContainer;

    private ObjectAnimator mProgressAnimator;

    /**
     * True by default, so each new song brings a hidden bar back up unless the host turns this
     * off.
     */
    private boolean mForceShowOnUpdate = true;
    /**
     * Passed to PlayerActivity as its outward exit animation flag.
     */
    private boolean mUiHasHamburgerMenu;
    private int mSavingMode = MODE_SAVING;

    private GestureDetector mGestureDetector;

    /**
     * Last finished and total counts, kept so updateSavingToPausedState can rebuild the label
     * without a new event.
     */
    private int mCurrentDownloadProgress;
    private int mCurrentDownloadTotal;

    /**
     * Pixel sizes for the small cover shown in the bar and the large cover prefetched for the full
     * player.
     */
    private int mLowQualPicSize;
    private int mHighQualPicSize;

    /**
     * Last bound song; updateWithSong skips all work when an equal song arrives again.
     */
    private PlayablePojo mCurrentPlayable;

    /**
     * Last buffering flag from the client; it only turns the wheel on while the state is PLAYING.
     */
    private boolean mIsBuffering;

    /**
     * One listener for the play container, the video shortcut and the list shortcut, dispatching
     * on view id; any other id is ignored.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_container:
                    mEncorePlayer.togglePlay();
                    break;
                case R.id.video_shortcut:
                    mEncorePlayer.toggleVideo(true, true);
                    break;
                case R.id.list_shortcut:
                    launchFullPlayer(true, false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Posted after the strip slides away so the switcher is back on the saving view before the
     * strip is next raised.
     */
    private final Runnable mSavingModeRunnable = new Runnable() {
        @Override
        public void run() {
            viewSwitcherHelper(MODE_SAVING);
        }
    };
    /**
     * Brings the finished view to the front and then slides the strip away after 2 s;
     * updateDownloadProgress posts it when all items finish and removes it if a new unfinished
     * total arrives first.
     */
    private final Runnable mFinishedModeRunnable = new Runnable() {
        @Override
        public void run() {
            viewSwitcherHelper(MODE_FINISHED);
            mSavingContainer.postDelayed(mFinishSavingContainerRunnable, 2000);
        }
    };
    /**
     * Clears counts, label and progress back to 0 of 0; posted 300 ms after downloads are
     * cancelled.
     */
    private final Runnable mResetDownloadProgress = new Runnable() {
        @Override
        public void run() {
            updateDownloadProgress(0, 0, false, false);
        }
    };
    private final Runnable mFinishSavingContainerRunnable = new Runnable() {
        @Override
        public void run() {
            updateSavingContainerVisibility(false);
        }
    };

    public PlayerBar(Context context) {
        this(context, null);
    }

    public PlayerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In edit mode (layout preview) neither the client nor the player manager is created, so every
     * later use of them is guarded by isInEditMode; both must exist before initView, which reads
     * the player.
     */
    public PlayerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            initPlayerClient();
            mEncorePlayer = PlayerManager.get();
        }
        initView(context, attrs);
    }

    private void initPlayerClient() {
        mPlayerClient = new PlayerClient("PlayerBar") {
            @Override
            public void onPlayStateChange(Constants.Player.PlayState newPlayState) {
                // Player callbacks are not animated here, so icons swap at once.
                updateUi(newPlayState, false);
            }
            @Override
            public void onPlayableChange(PlayablePojo newSong, int position, int mediaType) {
                    // The one-argument overload passes mForceShowOnUpdate, so a new song can pop
                    // the bar up.
                    updateWithSong(newSong);
                }
            @Override
            public void onPlayableLoading(PlayablePojo loading, IEncorePlayerManager.MediaInfo info) {
                    // Max is set to 0 before progress 0, so setSongProgress accepts the 0 whatever
                    // the previous max was.
                    setSongDuration(0);
                    setSongProgress(0);
                }
            @Override
            public void onMediaPositionChange(int position, int duration) {
                    updateWithProgress(position, duration);
                }

            @Override
            public void onBufferingChange(boolean isBuffering) {
                // The flag is stored first and the wheel is then recomputed with the current play
                // state, so buffering while paused does not spin it.
                mIsBuffering = isBuffering;
                setLoading(shouldBeLoading(mCurrentPlayState, mIsBuffering));
            }

            // ignored
            @Override public void onPlayableLoaded(PlayablePojo loaded, IEncorePlayerManager.MediaInfo info) {}
            @Override public void onPlayerQueueUpdate(ArrayList<PlayablePojo> queue, long queueTs, boolean updateOnly, PlayablePojo loaded, int loadedIndex, int mediaType) {}
            @Override public void onMediaStarted(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo) {
            }
            @Override public void onMediaEnded(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo) {}
            // Each of these redeclares a base handler with @Subscribe and passes straight to
            // super, so the annotated method is declared on this anonymous class itself, where
            // Otto's lookup of subscriber methods finds it.
            @Override
            @Subscribe
            public void onPlayMusic(PlayMediaEv newPlayEv) {
                super.onPlayMusic(newPlayEv);
            }
            @Override
            @Subscribe
            public void onPlayStateChanged(PlayStateEv newPlayStateEv) {
                super.onPlayStateChanged(newPlayStateEv);
            }
            @Override
            @Subscribe
            public void onPositionUpdate(MediaPositionEv newPositionEv) {
                super.onPositionUpdate(newPositionEv);
            }
            @Override
            @Subscribe
            public void onMediaLoading(MediaLoadingEv loadingEv) {
                super.onMediaLoading(loadingEv);
            }
            @Override
            @Subscribe
            public void onMediaLoaded(MediaLoadedEv loadedEv) {
                super.onMediaLoaded(loadedEv);
            }
            @Override
            @Subscribe
            public void onMediaBuffering(MediaBufferEv bufferEv) {
                super.onMediaBuffering(bufferEv);
            }
            @Override
            @Subscribe
            public void onMediaPlaybackStarted(MediaPlaybackStartedEv ev) {
                super.onMediaPlaybackStarted(ev);
            }

            @Override
            @Subscribe
            public void onMediaPlaybackEnded(MediaPlaybackEndedEv ev) {
                super.onMediaPlaybackEnded(ev);
            }

            @Override
            @Subscribe
            public void onPlayerQueueUpdate(PlayerQueueUpdateEv ev) {
                super.onPlayerQueueUpdate(ev);
            }
        };
    }

    /**
     * Reads sizes and the optional hidden-at-start attribute, inflates the layout, binds children
     * and listeners, syncs with the player and places the offline strip.
     */
    private void initView(Context context, AttributeSet attrs) {
        // Default for the attribute is the current mIsHidden, which is false at this point.
        boolean isHiddenAtStart = mIsHidden;
        mPlayerBarHeight = getResources().getDimensionPixelSize(R.dimen.player_bar_bg_height);
        mLowQualPicSize = FansSdkHelper.Album.getSizeForListImg();
        mHighQualPicSize = FansSdkHelper.Album.getSizeForBackgroundImg();

        if (attrs != null) {
            final TypedArray results = context.obtainStyledAttributes(attrs, R.styleable.PlayerBar, 0, 0);
            try {
                // Index 0 of the PlayerBar styleable; a value in XML overrides the default.
                isHiddenAtStart = results.getBoolean(0, mIsHidden);
            } finally {
                results.recycle();
            }
        }
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.view_player_bar, this);

        // Children are looked up by position: index 1 is the progress bar, index 2 the content
        // layout, and inside that child 0 is the background and child 2 the song info; reordering
        // the layout breaks these casts.
        mProgressBar = (ProgressBar) getChildAt(1);
        RelativeLayout contentLayout = (RelativeLayout) getChildAt(2);
        mSongBackground = (EncoreImageView) contentLayout.getChildAt(0);
        mSongBackground.setUseCustomTransition(true);
        // Every loaded cover is copied into the shared static so later bars can start with it.
        mSongBackground.setImageLoadedListener(new EncoreImageView.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap result) {
                sCurrentBackground = result;
            }
        });
        if (sCurrentBackground != null) {
            mSongBackground.setImageBitmap(sCurrentBackground);
        }
        mPlayButtonView = (EncoreLoadingWheel2) contentLayout.findViewById(R.id.play_button);
        LinearLayout songInfo = (LinearLayout) contentLayout.getChildAt(2);
        mSongTitleView = (TextView) songInfo.getChildAt(0);
        mSongArtistView = (TextView) songInfo.getChildAt(1);

        contentLayout.findViewById(R.id.play_container).setOnClickListener(mOnClickListener);
        mVideoBtn = (ImageView) contentLayout.findViewById(R.id.video_shortcut);
        mVideoBtn.setOnClickListener(mOnClickListener);

        // Syncing must come after the play button, text views and video button are bound, since it
        // writes to them; the bar then hides instantly if the attribute asked for it or nothing is
        // playing.
        if (!isInEditMode()) {
            syncUiWithPlayer();
            if (isHiddenAtStart || mEncorePlayer.getCurrentPlayable() == null) {
                hide(false);
            }
        }
        mOfflineContainer = (RelativeLayout) findViewById(R.id.offline_container);
        mSavingContainer = (RelativeLayout) findViewById(R.id.saving_container);
        mDownloadProgress = (ProgressBar) mSavingContainer.findViewById(R.id.download_progress);
        // The animator targets the progress property of the download bar; its end value is
        // replaced with setIntValues before each start.
        mProgressAnimator = ObjectAnimator.ofInt(mDownloadProgress, "progress", 0);
        mProgressAnimator.setDuration(PROGRESS_ANIMATION_DURATION);
        mProgressAnimator.setInterpolator(InterpolatorsHelper.getFastInSlowOutInterpolator());
        mSavingLabel = (EncoreTextView) mSavingContainer.findViewById(R.id.saving_label);
        mSavingSwitcher = (ViewSwitcher) mSavingContainer.findViewById(R.id.saving_switcher);
        // Gestures are only read on the song info area: a tap opens the full player, a left swipe
        // plays the next item and a right swipe the previous one.
        mGestureDetector = new GestureDetector(context, new SwipeDetector(context) {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                launchFullPlayer(false, false);
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                Logger.d(TAG, "Swipe left: load next song");
                mEncorePlayer.playNext();
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                Logger.d(TAG, "Swipe right: load previous song");
                mEncorePlayer.playPrevious();
                return true;
            }
        });
        // Returns the detector's result, so only touches it handled are consumed.
        songInfo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        findViewById(R.id.list_shortcut).setOnClickListener(mOnClickListener);

        // The offline strip starts in place without animation, based on the current network state.
        if (!isInEditMode()) {
            updateOfflineVisibility(!ConnectivityWire.getInstance().isNetworkConnected(), false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The snapshot sync runs before registering, so the bar shows current state before live
        // events arrive; updateWithSong skips the rebind if initView already bound the same song.
        if (!isInEditMode()) {
            syncUiWithPlayer();
            mPlayerClient.registerOnBus();
        }
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            EventBus.get().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes both registrations made on attach, so a detached bar stops receiving player and
        // bus events.
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            mPlayerClient.unregisterFromBus();
            EventBus.get().unregister(this);
        }
    }

    private void syncUiWithPlayer() {
        // One snapshot is read; when nothing is playing the method does nothing and the UI keeps
        // what it had. The song is bound without forcing the bar to show.
        PlayerSnapshotEv playerSnapshot = mEncorePlayer.getPlayerSnapshot();
        PlayablePojo playingSong = playerSnapshot.getPlayingMedia();
        if (playingSong != null) {
            updateWithSong(playingSong, false);
            updateUi(playerSnapshot.getPlayState(), false);
            updateWithProgress(playerSnapshot.getPositionMs(), playerSnapshot.getDurationMs());
        }
    }

    private void updateUi(Constants.Player.PlayState newPlayState, boolean isAnimated) {
        // Stored before the switch so the finally block sees the new state even if a branch fails.
        mCurrentPlayState = newPlayState;

        try {
            switch (newPlayState) {
                // Preparing to play already shows the pause icon, as PLAYING does.
                case PREPARING_TO_PLAY:
                    if (isAnimated) {
                        AnimHelper.setImageDrawableFaded(mPlayButtonView.getImageView(), R.drawable.ic_miniplayer_pause, PLAY_PAUSE_FADE_TIME);
                    } else {
                        mPlayButtonView.setImageResource(R.drawable.ic_miniplayer_pause);
                    }
                    break;

                case NON_INIT:
                // NON_INIT and STOPPED zero the progress and then fall through into PAUSED, so
                // they also get the play icon.
                case STOPPED:
                    setSongProgress(0);
                case PAUSED:
                    if (isAnimated) {
                        AnimHelper.setImageDrawableFaded(mPlayButtonView.getImageView(), R.drawable.ic_miniplayer_play, PLAY_PAUSE_FADE_TIME);
                    } else {
                        mPlayButtonView.setImageResource(R.drawable.ic_miniplayer_play);
                    }
                    break;

                case PLAYING:
                    if (isAnimated) {
                        AnimHelper.setImageDrawableFaded(mPlayButtonView.getImageView(), R.drawable.ic_miniplayer_pause, PLAY_PAUSE_FADE_TIME);
                    } else {
                        mPlayButtonView.setImageResource(R.drawable.ic_miniplayer_pause);
                    }
                    break;
                case PREPARING_TO_PAUSE:
                    if (isAnimated) {
                        AnimHelper.setImageDrawableFaded(mPlayButtonView.getImageView(), R.drawable.ic_miniplayer_play, PLAY_PAUSE_FADE_TIME);
                    } else {
                        mPlayButtonView.setImageResource(R.drawable.ic_miniplayer_play);

                    }
                    break;
                default:
                    Logger.w(TAG, "updateUi -> Ignored unimplemented play state: " + newPlayState);
            }
        } finally {
            // Runs after every branch, including unknown states, so the wheel always matches the
            // state just stored.
            setLoading(shouldBeLoading(mCurrentPlayState, mIsBuffering));
        }
    }

    /**
     * True while preparing to play, or while playing and buffering; e.g. PLAYING with buffering
     * gives true, PAUSED with buffering gives false.
     */
    private boolean shouldBeLoading(Constants.Player.PlayState current, boolean isBuffering) {
        return (isBuffering && current == Constants.Player.PlayState.PLAYING) || current == Constants.Player.PlayState.PREPARING_TO_PLAY;
    }

    private void setLoading(boolean loading) {
        Logger.v(TAG, "set loading: " + loading);
        // Kept so updateWithProgress can tell when to stop the wheel once playback advances.
        mIsLoading = loading;
        if (loading) {
            mPlayButtonView.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING, 200);
        } else {
            mPlayButtonView.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING_FINISHED);
        }
    }

    /**
     * Rebinds only for a non-null song that differs from the current one; null or equal songs
     * leave the bar unchanged, including its visibility.
     */
    public void updateWithSong(PlayablePojo song, boolean forceShow) {
        if (song != null && (mCurrentPlayable == null || !mCurrentPlayable.equals(song))) {
            mCurrentPlayable = song;
            Logger.d(TAG, "Updating with song: " + FansSdkHelper.Playable.getDisplayTitle(song));

            // The small cover loads into the background view used as a Picasso Target at high
            // priority, with ph_album used both when there is no cover and on error, and no
            // placeholder while loading.
            PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(), FansSdkHelper.Playable.getCoverHelper(song, true), R.drawable.ph_album, mLowQualPicSize)
                    .noPlaceholder()
                    .priority(Picasso.Priority.HIGH)
                    .error(R.drawable.ph_album)
                    .into((Target) mSongBackground);
            mSongTitleView.setText(FansSdkHelper.Playable.getDisplayTitle(song));
            mSongArtistView.setText(FansSdkHelper.Playable.getDisplayArtist(song));
            // Runs before mIsInit is set, so on the very first song the video button changes at
            // once instead of fading.
            updateVideoBtnVisibility(FansSdkHelper.Playable.hasVideoStream(song));

            mIsInit = true;
            // mIsInit must be true before the delayed show runs, because show refuses an unbound
            // bar.
            warmUpBigPlayerCache(song);

            // The bar comes up after 200 ms only if it is hidden now; show checks again when it
            // runs.
            if (forceShow && isHidden()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show(true);
                    }
                }, 200);
            }
        }
    }

    /**
     * Prefetches the large cover into Picasso's cache at low priority without showing it, so the
     * full player can load it quickly; nothing happens when the song has no cover.
     */
    private void warmUpBigPlayerCache(PlayablePojo song) {
        Uri uri = FansSdkHelper.Playable.getCoverHelper(song, false);
        if (uri != null) {
            PicassoHelper.centerCrop(EncorePicasso.get().load(uri), mHighQualPicSize)
                    .priority(Picasso.Priority.LOW)
                    .fetch();
        }
    }

    private void updateWithSong(PlayablePojo song) {
        updateWithSong(song, mForceShowOnUpdate);
    }

    private void updateWithProgress(int position, int duration) {
        // The wheel stops once the position moves forward while the player is playing, e.g.
        // progress 0 and position 250 clears it; duration is then set before progress so a longer
        // track's position is not rejected against the old max.
        if (mIsLoading && position > 0 && position > mProgressBar.getProgress() && mEncorePlayer.isPlaying()) {
            setLoading(false);
        }
        setSongDuration(duration);
        setSongProgress(position);
    }

    private void updateVideoBtnVisibility(boolean hasVideoStream) {
        // A fade is used only when the bar is bound and visible; otherwise the visibility is set
        // at once, with alpha matched so a later fade starts from the right value.
        boolean wasInit = mIsInit && !mIsHidden;
        if (wasInit) {
            if (hasVideoStream) {
                AnimHelper.fadeToState(mVideoBtn, 1, 350, View.VISIBLE);
            } else {
                AnimHelper.fadeToState(mVideoBtn, 0, 350, View.GONE);
            }
        } else {
            int visibility = hasVideoStream ? View.VISIBLE : View.GONE;
            if (visibility != mVideoBtn.getVisibility()) {
                mVideoBtn.setVisibility(visibility);
                mVideoBtn.setAlpha(hasVideoStream ? 1.0f : 0.0f);
            }
        }
    }

    private void launchFullPlayer(boolean showList, boolean showVideo) {
        final Intent intent = new Intent(getContext(), PlayerActivity.class);
        // The activity is told the bar is not hidden, and it receives the player's current
        // playable rather than mCurrentPlayable.
        intent.putExtra(PlayerActivity.KEY_EXTRA_IS_PLAYER_BAR_HIDDEN, false);
        intent.putExtra(PlayerActivity.KEY_EXTRA_OUTWARDS_ANIMATE_EXIT, mUiHasHamburgerMenu);
        intent.putExtra(PlayerActivity.KEY_EXTRA_PLAYABLE, mEncorePlayer.getCurrentPlayable());
        intent.putExtra(PlayerActivity.KEY_EXTRA_LIST_MODE, showList);
        intent.putExtra(PlayerActivity.KEY_EXTRA_VIDEO_MODE, showVideo);
        getContext().startActivity(intent);
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    /**
     * Does nothing if already hidden; the instant path sets the flag at once, the animated path
     * only when the slide ends.
     */
    public void hide(boolean isAnimated) {
        if (!mIsHidden) {
            if (isAnimated) {
                animate().translationY(mPlayerBarHeight).setDuration(200).setListener(mHideAnimationListener).start();
            } else {
                setTranslationY(mPlayerBarHeight);
                mIsHidden = true;
            }
        }
    }

    /**
     * Acts only when hidden and after a song has been bound.
     */
    public void show(boolean isAnimated) {
        if (mIsHidden) {
            if (!mIsInit) {
                Logger.v(TAG, "Player bar not shown because it hasn't been init with song info yet");
            } else {
                if (isAnimated) {
                    animate().translationY(0).setDuration(200).setListener(mShowAnimationListener).start();
                } else {
                    setTranslationY(0);
                    mIsHidden = false;
                }
            }
        }
    }

    /**
     * While scrolling, negative dy is ignored and other values lower the translation by dy,
     * clamped to 0 through the bar height; e.g. translation 60 and dy 25 give 35, which counts as
     * hidden because it is not 0. When scrolling stops, dy of 5 or more hides, −5 or less shows,
     * and values in between do nothing.
     */
    public void handleScrollEv(float dy, boolean isScrolling) {
        if (mIsInit) {
            if (isScrolling) {
                if (!(dy < 0)) {
                    // A running show or hide slide is stopped so it does not override the
                    // translation set by hand.
                    animate().cancel(); // cancel current animation
                    float finalTranslationY = getTranslationY() - dy;
                    if (finalTranslationY < 0) {
                        finalTranslationY = 0;
                    } else if (finalTranslationY > mPlayerBarHeight) {
                        finalTranslationY = mPlayerBarHeight;
                    }
                    setTranslationY(finalTranslationY);
                    mIsHidden = finalTranslationY != 0;
                }
            } else {
                if (dy >= 5.0f) {
                    hide(true);
                } else if (dy <= -5.0f) {
                    show(true);
                }
            }
        }
    }

    private void setSongDuration(int duration) {
        // Negative durations leave the old max; an unchanged max is not set again.
        if (duration >= 0 && mProgressBar.getMax() != duration) {
            mProgressBar.setMax(duration);
        }
    }

    private void setSongProgress(int progress) {
        // Progress above max is dropped with a warning rather than clamped.
        if (progress <= mProgressBar.getMax()) {
            mProgressBar.setProgress(progress);
        } else {
            Logger.w(TAG, "received progress larger than current max: " + progress + " > " + mProgressBar.getMax());
        }
    }

    // By setting this, whenever the song is updated the player bar will show itself up if it's hidden
    public void setForceShowOnUpdate(boolean forceShowOnUpdate) {
        mForceShowOnUpdate = forceShowOnUpdate;
    }

    public void setUiHasHamburgerMenu(boolean uiHasHamburgerMenu) {
        mUiHasHamburgerMenu = uiHasHamburgerMenu;
    }

    public void updateOfflineVisibility(boolean offline) {
        updateOfflineVisibility(offline, true);
    }

    /**
     * The offline and saving strips share the same space: going offline first slides the saving
     * strip away, then raises the offline strip to 0 with an overshoot; going online slides it
     * down by player_bar_offline_translation_y.
     */
    public void updateOfflineVisibility(boolean offline, boolean shouldAnimate) {
        if (offline) {
            updateSavingContainerVisibility(false, shouldAnimate);
            if (shouldAnimate) {
                mOfflineContainer.animate().translationY(0).setInterpolator(new OvershootInterpolator());
            } else {
                mOfflineContainer.setTranslationY(0);
            }
        } else {
            if (shouldAnimate) {
                mOfflineContainer.animate().translationY(getResources().getDimensionPixelSize(R.dimen.player_bar_offline_translation_y));
            } else {
                mOfflineContainer.setTranslationY(getResources().getDimensionPixelSize(R.dimen.player_bar_offline_translation_y));
            }
        }
    }

    public void updateSavingContainerVisibility(boolean downloadsPending) {
        updateSavingContainerVisibility(downloadsPending, true);
    }

    /**
     * Pending downloads drop the offline strip and raise the saving strip. Otherwise the strip
     * slides down and the switcher returns to the saving view, 300 ms later when animated or at
     * once when not. updateOfflineVisibility(false) never calls back here, so the two methods do
     * not loop.
     */
    public void updateSavingContainerVisibility(boolean downloadsPending, boolean shouldAnimate) {
        if (downloadsPending) {
            updateOfflineVisibility(false, shouldAnimate);
            if (shouldAnimate) {
                mSavingContainer.animate().translationY(0).setInterpolator(new OvershootInterpolator());
            } else {
                mSavingContainer.setTranslationY(0);
            }
        } else {
            if (shouldAnimate) {
                mSavingContainer.animate().translationY(getResources().getDimensionPixelSize(R.dimen.player_bar_offline_translation_y));
                mSavingContainer.postDelayed(mSavingModeRunnable, 300);
            } else {
                mSavingContainer.setTranslationY(getResources().getDimensionPixelSize(R.dimen.player_bar_offline_translation_y));
                mSavingModeRunnable.run();
            }
        }
    }

    public void updateDownloadProgress(int finished, int total, boolean paused, boolean animated) {
        // Clean state added in order to prevent old callbacks finishing mode
        // then after a download changes state to be in progress
        if (total > 0 && finished != total) {
            mSavingContainer.removeCallbacks(mFinishedModeRunnable);
            mSavingContainer.removeCallbacks(mFinishSavingContainerRunnable);
            viewSwitcherHelper(MODE_SAVING);
        }

        // Finished counts above the total are clamped, e.g. 7 of 5 becomes 5 of 5; the check above
        // has already run with the unclamped value.
        if (finished > total) {
            Logger.w(TAG, "received progress higher than max: " + finished + " > " + total);
            finished = total;
        }

        // Read before setMax so a drop to 0 of 0 can be told apart from a bar that was already
        // empty.
        int previousMax = mDownloadProgress.getMax();

        mCurrentDownloadProgress = finished;
        mCurrentDownloadTotal = total;

        if (paused) {
            mSavingLabel.setText(getResources().getString(R.string.fans_general_saving_progress_paused, finished, total));
        } else {
            mSavingLabel.setText(getResources().getString(R.string.fans_general_saving_progress, finished, total));
        }
        mDownloadProgress.setMax(total * PROGRESS_ANIMATION_MULTIPLIER);

        // A first value of 0 and non-animated updates are set directly; otherwise the animator
        // slides to the scaled value.
        if (finished != 0 && animated) {
            mProgressAnimator.setIntValues(finished * PROGRESS_ANIMATION_MULTIPLIER);
            mProgressAnimator.start();
        } else {
            mDownloadProgress.setProgress(finished * PROGRESS_ANIMATION_MULTIPLIER);
        }

        // All done: the finished view appears after the 700 ms fill. A reset to 0 of 0 after a
        // non-zero max, e.g. max 500 before, slides the strip away.
        if (total > 0 && finished == total) {
            mSavingContainer.postDelayed(mFinishedModeRunnable, PROGRESS_ANIMATION_DURATION);
        } else if (finished == 0 && total == 0 && previousMax > 0) {
            updateSavingContainerVisibility(false);
        }
    }

    /**
     * Only the label changes; counts come from the last update and the progress bar is left as is.
     */
    public void updateSavingToPausedState(boolean isPaused) {
        if (isPaused) {
            mSavingLabel.setText(getResources().getString(R.string.fans_general_saving_progress_paused, mCurrentDownloadProgress, mCurrentDownloadTotal));
        } else {
            mSavingLabel.setText(getResources().getString(R.string.fans_general_saving_progress, mCurrentDownloadProgress, mCurrentDownloadTotal));
        }
    }

    private void viewSwitcherHelper(int targetMode) {
        // showNext and showPrevious are relative moves, so the mode is compared first; a repeated
        // call would step the switcher again and put the wrong child in front. Entering saving
        // mode also cancels a pending progress reset.
        if (targetMode != mSavingMode) {
            switch (targetMode) {
                case MODE_SAVING:
                    mSavingContainer.removeCallbacks(mResetDownloadProgress);
                    mSavingSwitcher.showPrevious();
                    break;
                case MODE_FINISHED:
                    mSavingSwitcher.showNext();
                    break;
                default:
                    throw new IllegalArgumentException("viewSwitcherHelper: illegal mode");
            }
            mSavingMode = targetMode;
        }
    }

    @Subscribe
    public void onVisibilityChange(PlayerBarVisibilityEv playerBarVisibilityEv) {
        // The event carries both the direction and whether to animate.
        if (playerBarVisibilityEv.isShow()) {
            show(playerBarVisibilityEv.isAnimated());
        } else {
            hide(playerBarVisibilityEv.isAnimated());
        }
    }

    @Subscribe
    public void onConnectivityChange(ConnectionChangeEv ev) {
        // Uses the animated overload, so connectivity changes slide the offline strip.
        updateOfflineVisibility(!ev.isConnected());
    }

    @Subscribe
    public void onDownloadUpdate(DownloadsStateEv downloadsSnapshotEv) {
        // Snapshot events set the bar without animation; live events animate it.
        updateDownloadProgress(
                downloadsSnapshotEv.getFinished(),
                downloadsSnapshotEv.getTotal(),
                downloadsSnapshotEv.areDownloadsPaused(),
                !downloadsSnapshotEv.isSnapshot()
        );

        // The strip is raised only when something is queued; the first snapshot raises it
        // instantly, and later snapshots or live events slide it in.
        if (downloadsSnapshotEv.getTotal() > 0) {
            updateSavingContainerVisibility(true, mIgnoreDownloadSnapshot || !downloadsSnapshotEv.isSnapshot());
            if (downloadsSnapshotEv.isSnapshot()) {
                mIgnoreDownloadSnapshot = true;
            }
        }
    }

    @Subscribe
    public void onDownloadsCanceled(DownloadsCanceledEv ev) {
        // The strip slides away at once; 300 ms later the counts reset to 0 of 0 and the switcher
        // returns to the saving view.
        updateSavingContainerVisibility(false);
        mSavingContainer.postDelayed(mResetDownloadProgress, 300);
        mSavingContainer.postDelayed(mSavingModeRunnable, 300);
    }

    @Subscribe
    public void onDownloadsPaused(DownloadsPausedEv paused) {
        // Only the label changes between paused and running text.
        updateSavingToPausedState(paused.isPaused());
    }

    // Saves and restores the bar state
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only these four flags are saved; song, progress and download counts are not.
        SavedState ss = new SavedState(super.onSaveInstanceState());

        ss.isHidden = mIsHidden;
        ss.uiHasHamburgerMenu = mUiHasHamburgerMenu;
        ss.forceShowOnUpdate = mForceShowOnUpdate;
        ss.savingMode = mSavingMode;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not produced by this class goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            mIsHidden = ss.isHidden;
            mUiHasHamburgerMenu = ss.uiHasHamburgerMenu;
            mForceShowOnUpdate = ss.forceShowOnUpdate;
            mSavingMode = ss.savingMode;
        }
    }

    /**
     * Parcelable holder for the saved flags, written and read in the same fixed order.
     */
    static class SavedState extends BaseSavedState {
        boolean isHidden;
        boolean uiHasHamburgerMenu;
        boolean forceShowOnUpdate;
        int savingMode;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads three bytes then an int, in exactly the order writeToParcel writes them; changing
         * one side alone misreads every field after it.
         */
        private SavedState(Parcel in) {
            super(in);

            isHidden = in.readByte() == 1;
            uiHasHamburgerMenu = in.readByte() == 1;
            forceShowOnUpdate = in.readByte() == 1;
            savingMode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // Bools need to be bytes
            out.writeByte((byte) (isHidden ? 1 : 0));
            out.writeByte((byte) (uiHasHamburgerMenu ? 1 : 0));
            out.writeByte((byte) (forceShowOnUpdate ? 1 : 0));
            out.writeInt(savingMode);
        }

        /**
         * Used by Parcel to rebuild the saved state, from a parcel or as an array.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
