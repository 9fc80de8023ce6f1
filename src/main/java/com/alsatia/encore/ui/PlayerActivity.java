/*
 * Full-screen player screen that mirrors the shared player's queue and state into a swipeable
 * pager, a list, a cover background and a footer of social and queue buttons. onCreate copies the
 * player's shuffle-aware queue and finishes at once if it is empty. Otherwise it builds the views
 * and controllers, creates a PlayerClient whose callbacks are forwarded to the pager and list
 * controllers, applies a player snapshot, picks the starting mode from intent extras and listens
 * for a local finish broadcast. The client is on the event bus only between onStart and onStop.
 * The item the controllers highlight drives the footer, while the item the player is playing
 * drives the controllers and the background; onPause and onStop decide what happens to video
 * playback when the screen closes.
 */
package com.alsatia.encore.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.events.MediaBufferEv;
import com.alsatia.encore.core.bus.events.MediaLoadedEv;
import com.alsatia.encore.core.bus.events.MediaLoadingEv;
import com.alsatia.encore.core.bus.events.MediaPlaybackEndedEv;
import com.alsatia.encore.core.bus.events.MediaPlaybackStartedEv;
import com.alsatia.encore.core.bus.events.MediaPositionEv;
import com.alsatia.encore.core.bus.events.PlayMediaEv;
import com.alsatia.encore.core.bus.events.PlayStateEv;
import com.alsatia.encore.core.bus.events.PlayerQueueUpdateEv;
import com.alsatia.encore.core.bus.events.PlayerSnapshotEv;
import com.alsatia.encore.core.data_source.CollectionCacheHelper;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.music.player.PlayerClient;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.core.music.service.PlayerService;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.player.AbstractPlayerUiController;
import com.alsatia.encore.ui.player.BackgroundCoverController;
import com.alsatia.encore.ui.player.PlayerListController;
import com.alsatia.encore.ui.player.PlayerPagerController;
import com.alsatia.encore.ui.player.PlayerUiSwitcher;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.OrientationManager;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.balysv.materialmenu.MaterialMenu;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends EncoreActivity {
    private static final String TAG = PlayerActivity.class.getSimpleName();
    private static final String EXTRAS_TAG = PlayerActivity.class.getCanonicalName();
    /**
     * Tag that onDestroy passes to EncorePicasso.cancelTag, so image loads still pending under
     * this tag are cancelled when the screen goes away.
     */
    public static final String PICASSO_PLAYER_TAG = PlayerActivity.TAG;
    /**
     * Parcelable playable read by initBackground, so the cover can show before the player snapshot
     * is applied.
     */
    public static final String KEY_EXTRA_PLAYABLE = EXTRAS_TAG + ".extra_playable";
    /**
     * Read twice: initViewPager passes its negation as the pager's initial flag, and initMode
     * switches to list mode without animation when it is set.
     */
    public static final String KEY_EXTRA_LIST_MODE = EXTRAS_TAG + ".extra_list_mode";
    public static final String KEY_EXTRA_VIDEO_MODE = EXTRAS_TAG + ".extra_video_mode";
    /**
     * Whether the player bar was hidden when this screen was opened; it is handed on unchanged to
     * the details and options screens this screen opens.
     */
    public static final String KEY_EXTRA_IS_PLAYER_BAR_HIDDEN = EXTRAS_TAG + ".is_player_bar_hidden";
    public static final String KEY_EXTRA_OUTWARDS_ANIMATE_EXIT = EXTRAS_TAG + ".outwards_animate_exit";
    /**
     * A local broadcast with this action closes the screen through finishInternal(false), which
     * never starts StarterActivity.
     */
    public static final String BROADCAST_ACTION_FINISH = TAG + ".action_finish";

    public static final boolean FEATURE_ACTIVITY_SLIDE = false;

    private static final boolean ON_ACTIVITY_DESTROY_PREPARE_NEXT_ITEM_IF_VIDEO_PAUSED = false;

    ViewGroup mRootLayout;
    ViewGroup mContentRootLayout;

    CollectionCacheHelper mCacheHelper;

    BackgroundCoverController mBackgroundController;
    PlayerPagerController mViewPagerController;
    PlayerListController mListController;
    PlayerUiSwitcher mUiModeSwitcher;

    private ImageView mLikeView;
    private ImageView mCommentView;
    private ImageView mAddToView;
    private ImageView mShuffleView;
    private ImageView mUiModeToggleView;

    /**
     * Shallow copy of the player's shuffle-aware queue; mUiQueueTs is the player's queue timestamp
     * at the moment of copying, and requiresQueueSync compares the two.
     */
    private ArrayList<PlayablePojo> mUiQueue;
    private long mUiQueueTs;

    /**
     * Filled in onPause only while finishing and read in onStop, which decides whether video
     * should keep playing.
     */
    private boolean mWasPlayingBeforeFinish;

    /**
     * The highlighted item is what the pager or list currently shows and drives the footer; the
     * playing item is what the player is playing and drives the controllers and background. The
     * two can differ while the user browses.
     */
    private FansPlayablePojo mHighlightedItem;
    private int mHighlightedItemPosition;
    private FansPlayablePojo mPlayingItem;
    private int mPlayingItemPosition;

    private boolean mWasPlayerHidden;
    private boolean mOutwardsAnimateExit;

    final int mDefaultFooterTint = Color.WHITE;
    final int mSelectedFooterTint = Color.parseColor("#00BD9B");
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;

    private PlayerClient mPlayerClient;
    PlayerManager mEncorePlayer;
    SocialManager mSocialManager;

    OrientationManager mOrientationManager;
    /**
     * mIsResumed is true only between onResume and onPause; mHasResumed stays true after the first
     * onResume, so later resumes can re-sync.
     */
    boolean mIsResumed;
    boolean mHasResumed;

    boolean mIsSlideEnabled;
    SlidrInterface mSlidrInterface;
    SlidrListener mSlidrListener;

    /**
     * Callbacks the pager and list controllers use to reach the player and this activity.
     */
    private final AbstractPlayerUiController.PlayerControllersBridge mPlayerControllersBridge = new AbstractPlayerUiController.PlayerControllersBridge() {
        @Override
        public void requestSongLoad(PlayablePojo toPlay, int position, boolean preferVideo) {
            Logger.i(TAG, "requesting " + (preferVideo ? "video" : "song") + " play @ pos " + position + ": " + toPlay);
            // Plays from the given queue position; the helper picks the media type from the
            // playable and the video preference.
            mEncorePlayer.playFrom(position, FansSdkHelper.Playable.getMediaTypeHelper(toPlay, preferVideo));
        }

        @Override
        public void requestPlayableOptions(PlayablePojo playable) {
            if(playable != null) {
                openPlayableOptions(playable);
            }
        }

        @Override
        public void requestUiMode(int uiMode, boolean animated) {
            // Does nothing when already in the requested mode, so the toggle icon is not faded
            // again for no change.
            if(!mUiModeSwitcher.isInMode(uiMode)) {
                mUiModeSwitcher.switchToMode(uiMode, animated);
                updateUiModeToggle(uiMode, true);
            }
        }

        @Override
        public void requestActivitySlideEnabled(boolean enabled) {
        }

        @Override
        public void onHighlightedItemChanged(PlayablePojo highlightedItem, int position) {
            onHighlightedItemChangeInternal(highlightedItem, position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An inflater accepts a factory only once and before it inflates anything, so this comes
        // ahead of super.onCreate and setContentView.
        getLayoutInflater().setFactory(this);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.player_slide_in_up, R.anim.shrink_fade_out_center);
        // Transparent window background, so whatever lies under this activity shows during the
        // slide-in.
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        setContentView(R.layout.activity_player);
        mEncorePlayer = PlayerManager.get();
        mLocalBroadcastManager = Encore.get().getLocalBroadcastManager();

        mSocialManager = SocialManager.get();
        mCacheHelper = LibraryDataManager.get().getCacheHelper();

        Intent intent = getIntent();
        mWasPlayerHidden = intent.getBooleanExtra(KEY_EXTRA_IS_PLAYER_BAR_HIDDEN, false);
        mOutwardsAnimateExit = intent.getBooleanExtra(KEY_EXTRA_OUTWARDS_ANIMATE_EXIT, false);

        // With an empty or missing queue the controllers have nothing to show. finish() here goes
        // through finishInternal(true), and because the activity ends inside onCreate, Android
        // goes straight to onDestroy without onStart, onResume, onPause or onStop.
        if(!syncPlayerQueue()) {
            AppUtils.throwOrLog(TAG, "Player activity called while player has an invalid queue..finishing immediately. Queue: " + mUiQueue);
            finish();
        }else{
            // Order matters: views and controllers must exist before the background, pager and
            // list are filled; syncUiWithPlayer needs the shuffle view and both controllers;
            // initMode runs after the sync so the switch acts on populated controllers.
            initActivitySlideControl();
            initViewsAndControllers();
            initBackground(intent);
            initViewPager(intent);
            initListView();
            initPlayerClient();
            syncUiWithPlayer();
            initMode(intent);
            registerBroadcastReceiver();
        }
    }

    private void initActivitySlideControl() {
    }

    private void initMode(Intent intent) {
        // List mode wins when both extras are set; video mode is only requested on the pager,
        // which switches when it can.
        if(intent.getBooleanExtra(KEY_EXTRA_LIST_MODE, false)) {
            switchToListModeImmediate();
        }else if(intent.getBooleanExtra(KEY_EXTRA_VIDEO_MODE, false)) {
            mViewPagerController.requestSwitchToVideoModeAsap();
        }
    }

    private void registerBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any finish broadcast closes the screen; false keeps finishInternal from starting
                // StarterActivity.
                finishInternal(false);
            }
        };
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_FINISH));
    }

    private void unregisterBroadcastReceiver() {
        // Null when onCreate finished early before Encore's broadcast manager was fetched.
        if(mLocalBroadcastManager != null) {
            try {
                mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            }catch(IllegalArgumentException ignored) {
                //already unregistered
            }
        }
    }

    private void initPlayerClient() {
        // Each player callback is handed to the matching ...Internal method, which forwards it to
        // the list and pager controllers.
        mPlayerClient = new PlayerClient("PlayerActivity") {
            @Override
            public void onPlayStateChange(Constants.Player.PlayState newPlayState) {
                onPlayStateChangeInternal(newPlayState);
            }

            @Override
            public void onPlayableChange(PlayablePojo newSong, int position, int mediaType) {
                onPlayableChangeInternal(newSong, position, mediaType);
            }

            @Override
            public void onPlayableLoading(PlayablePojo loading, IEncorePlayerManager.MediaInfo mediaInfo) {
                onPlayableLoadingInternal(loading, mediaInfo);
            }

            @Override
            public void onPlayableLoaded(PlayablePojo loaded, IEncorePlayerManager.MediaInfo mediaInfo) {
                onPlayableLoadedInternal(loaded, mediaInfo);
            }

            @Override
            public void onMediaStarted(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo) {
                onMediaStartedInternal(playable, mediaInfo);
            }

            @Override
            public void onMediaEnded(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo) {
                onMediaEndedInternal(playable, mediaInfo);
            }

            @Override
            public void onMediaPositionChange(int progress, int duration) {
                onSongPositionChangeInternal(progress, duration);
            }

            @Override
            public void onBufferingChange(boolean isBuffering) {
                onBufferingChangeInternal(isBuffering);
            }

            @Override
            public void onPlayerQueueUpdate(ArrayList<PlayablePojo> queue, long queueTs, boolean updateOnly, PlayablePojo loaded, int loadedIndex, int mediaType) {
                // The queue arguments are not used: a full snapshot sync rebuilds the queue,
                // playing item, play state and position together.
                syncUiWithPlayer();
            }

            // These bus handlers only call super. Otto does not scan superclasses for @Subscribe,
            // so repeating the annotation on this subclass is what lets registerOnBus in onStart
            // deliver the events.
            @Override
            @Subscribe
            public void onPlayMusic(PlayMediaEv playMediaEv) {
                super.onPlayMusic(playMediaEv);
            }

            @Override
            @Subscribe
            public void onPlayStateChanged(PlayStateEv newStateEv) {
                super.onPlayStateChanged(newStateEv);
            }

            @Override
            @Subscribe
            public void onPositionUpdate(MediaPositionEv mediaPositionEv) {
                super.onPositionUpdate(mediaPositionEv);
            }

            @Override
            @Subscribe
            public void onMediaLoading(MediaLoadingEv mediaLoadingEv) {
                super.onMediaLoading(mediaLoadingEv);
            }

            @Override
            @Subscribe
            public void onMediaLoaded(MediaLoadedEv mediaLoadedEv) {
                super.onMediaLoaded(mediaLoadedEv);
            }

            @Override
            @Subscribe
            public void onMediaBuffering(MediaBufferEv mediaBufferEv) {
                super.onMediaBuffering(mediaBufferEv);
            }

            @Override
            @Subscribe
            public void onMediaPlaybackStarted(MediaPlaybackStartedEv mediaPlaybackStartedEv) {
                super.onMediaPlaybackStarted(mediaPlaybackStartedEv);
            }

            @Override
            @Subscribe
            public void onMediaPlaybackEnded(MediaPlaybackEndedEv mediaPlaybackEndedEv) {
                super.onMediaPlaybackEnded(mediaPlaybackEndedEv);
            }

            @Override
            @Subscribe
            public void onPlayerQueueUpdate(PlayerQueueUpdateEv ev) {
                super.onPlayerQueueUpdate(ev);
            }
        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the player the full player is visible for as long as the screen is started; onStop
        // clears it.
        mEncorePlayer.setFullPlayerShowing(true);
        mPlayerClient.registerOnBus();
        mListController.onStart();
        mViewPagerController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume because onCreate has already synced; later resumes re-read
        // player state and the highlighted item's social and collection state, which may have
        // changed while another screen was on top.
        if(mHasResumed) {
            syncUiWithPlayer();
            if(mHighlightedItem != null) {
                mSocialManager.injectSocialInfo(mHighlightedItem);
                mCacheHelper.updateItem(mHighlightedItem);
                updateFooterWithSocialInfo(mHighlightedItem, mHighlightedItem.getSocialInfo());
                setImportedUiHelper(FansSdkHelper.AlsatiaMedia.isCollectionItem(mHighlightedItem));
            }
        }
        // Controllers get lifecycle calls after the re-sync, so they resume with current data.
        mBackgroundController.onResume();
        mListController.onResume();
        mViewPagerController.onResume();
        mHasResumed = true;
        mIsResumed = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Captured in onPause, before onStop acts on video playback, and only when the screen is
        // really closing, not merely covered.
        if(isFinishing()) {
            mWasPlayingBeforeFinish = mEncorePlayer.isPlayingOrPreparingToPlay();
        }
        super.onPause();
        mBackgroundController.onPause();
        mListController.onPause();
        mViewPagerController.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mListController.onStop();
        mViewPagerController.onStop();
        mPlayerClient.unregisterFromBus();
        mEncorePlayer.setFullPlayerShowing(false);
        // Acts only when closing while a non-audio media type is active and the player service is
        // in the foreground.
        if(isFinishing() && mEncorePlayer.getCurrentMediaType() != IEncorePlayerManager.MEDIA_TYPE_AUDIO && PlayerService.isForeground()) {
            // Three cases: if the playing item has an audio stream or preview, playback switches
            // from video back to audio and resumes only if it was playing; if not, a playing video
            // moves on to the next item; a paused one stops and releases the players.
            boolean hasAudioStream = FansSdkHelper.Playable.hasAudioStreamOrPreview(mPlayingItem);
            if(hasAudioStream) {
                mEncorePlayer.toggleVideo(false, mWasPlayingBeforeFinish);
            }else{
                if(mWasPlayingBeforeFinish) {
                    mEncorePlayer.playNext();
                } else {
                    //if the video is paused it is best to just completely stop it
                    mEncorePlayer.stopAndReleasePlayers(false);
                }
            }
        }
    }

    @Override
    public void finish() {
        finishInternal(true);
    }

    private void finishInternal(boolean forceStackIfRootTask) {
        // The activity is finished first. When it is the root of its task, for example opened from
        // outside the app, StarterActivity is started with CLEAR_TOP so closing the player returns
        // into the app.
        super.finish();
        if(forceStackIfRootTask) {
            if (isTaskRoot()) {
                Intent starter = new Intent(PlayerActivity.this, StarterActivity.class);
                startActivity(starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
        // Called after finish and any startActivity so this exit animation replaces the default
        // one.
        overridePendingTransition(R.anim.grow_fade_in_center, R.anim.player_slide_out_down);
    }

    @Override
    protected void onDestroy() {
        // Runs even when onCreate finished early, so every step here copes with controllers that
        // were never built.
        EncorePicasso.get().cancelTag(PICASSO_PLAYER_TAG);
        unregisterBroadcastReceiver();

        if(mListController != null) {
            mListController.onDestroy();
        }
        if(mViewPagerController != null) {
            mViewPagerController.onDestroy();
        }
        super.onDestroy();
    }

    private void initViewsAndControllers() {
        // The root view must be a FrameLayout; the cast fails for any other layout.
        mRootLayout = (FrameLayout) findViewById(R.id.content_layout);
        MaterialMenu materialMenu = (MaterialMenu) mRootLayout.findViewById(R.id.player_close);
        materialMenu.setState(MaterialMenuDrawable.IconState.X);
        mContentRootLayout = (ViewGroup) mRootLayout.findViewById(R.id.content_root);

        // Screen orientation changes are routed only to the pager controller, along with this
        // activity.
        mOrientationManager = new OrientationManager(this, new OrientationManager.OrientationListener() {
            @Override
            public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
                mViewPagerController.onOrientationChange(screenOrientation, PlayerActivity.this);
            }
        });
        mBackgroundController = new BackgroundCoverController(mRootLayout);
        // Both controllers get the same bridge, so highlight changes, song requests and mode
        // requests from either end up in this activity.
        mViewPagerController = new PlayerPagerController(mPlayerControllersBridge, mEncorePlayer, getSupportFragmentManager(), mOrientationManager, mRootLayout);
        mListController = new PlayerListController(mPlayerControllersBridge, mRootLayout);

        // The switcher holds both controllers and decides which of them is shown.
        mUiModeSwitcher = new PlayerUiSwitcher(mRootLayout, mListController, mViewPagerController);

        // The footer views are looked up inside the footer container.
        View footer = mRootLayout.findViewById(R.id.footer_container);
        mLikeView = (ImageView) footer.findViewById(R.id.footer_like);
        mCommentView = (ImageView) footer.findViewById(R.id.footer_comment);
        mAddToView = (ImageView) footer.findViewById(R.id.footer_add_to);
        mShuffleView = (ImageView) footer.findViewById(R.id.footer_shuffle);
        mUiModeToggleView = (ImageView) footer.findViewById(R.id.footer_list);
    }

    private void initBackground(Intent intent) {
        // Without the extra the background stays empty until syncUiWithPlayer passes the playing
        // item.
        if(intent.hasExtra(KEY_EXTRA_PLAYABLE)) {
            PlayablePojo playable = intent.getParcelableExtra(KEY_EXTRA_PLAYABLE);
            mBackgroundController.onPlayableChange(playable);
        }else{
            Logger.w(TAG, "PlayerActivity did not receive playable as extra");
        }
    }

    private void initViewPager(Intent intent) {
        mViewPagerController.initViewPager(!intent.getBooleanExtra(KEY_EXTRA_LIST_MODE, false),
                getSupportFragmentManager(), mUiQueue);
    }

    private void initListView() {
        mListController.initList(mUiQueue);
    }

    private boolean isValidPlayQueue(ArrayList<PlayablePojo> queue){
        // Valid means non-null with at least one item.
        return queue != null && queue.size() > 0;
    }

    /**
     * Unknown view ids throw, so any new clickable view must get a case here.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.footer_shuffle:
                toggleShuffle();
                break;
            case R.id.footer_like:
                toggleLike(mLikeView.isSelected(), mHighlightedItem);
                break;
            case R.id.footer_comment:
                // If the highlighted item is audio but the player is currently on video, the
                // details screen opens for a video wrapper of the same item.
                boolean highlightedIsVideo = mHighlightedItem instanceof VideoPlayablePojo;
                boolean mainPlayerHasVideo = mEncorePlayer.getCurrentMediaType() != IEncorePlayerManager.MEDIA_TYPE_AUDIO;
                // Carries the player-bar flag along; the details screen opens with an X menu icon.
                InterActivityInfo activityTransitionInfo = new InterActivityInfo(mWasPlayerHidden, false, false, MaterialMenuDrawable.IconState.X);
                if(!highlightedIsVideo && mainPlayerHasVideo) {
                    PlayablePojo highlightedVideo = new VideoPlayablePojo(mHighlightedItem);
                    Navigation.openItemDetailsModal(this, highlightedVideo, activityTransitionInfo);
                } else {
                    Navigation.openItemDetailsModal(this, mHighlightedItem, activityTransitionInfo);
                }
                break;
            case R.id.footer_add_to:
                openAddToScreen(mHighlightedItem);
                break;
            case R.id.footer_list:
                toggleViewMode();
                break;
            case R.id.player_close:
                finish();
                break;
            case R.id.song_artist:
                break;
            default:
                throw new IllegalArgumentException("Unexpected view clicked: " + view);
        }
    }

    private boolean requiresQueueSync() {
        // True when nothing has been copied yet or the player's queue is newer; for example, a
        // copy stamped 100 against a player stamp of 105 needs a resync.
        return mUiQueue == null || mUiQueueTs < mEncorePlayer.getQueueTimestamp();
    }

    /**
     * Returns true only after a resync that gave a valid queue, having pushed it and the playing
     * item and position to both controllers. An invalid queue finishes the screen; no resync
     * needed returns false.
     */
    private boolean resyncQueueIfRequired() {
        if(requiresQueueSync()) {
            if(syncPlayerQueue()) {
                mPlayingItem = (FansPlayablePojo) mEncorePlayer.getCurrentPlayable();
                mPlayingItemPosition = mEncorePlayer.getShuffleAwareIndex();
                onPlayerQueueUpdateInternal(mUiQueue, mIsResumed, mPlayingItem, mPlayingItemPosition, mEncorePlayer.getCurrentMediaType());
                return true;
            }
            AppUtils.throwOrLog(TAG, "Player synced an invalid queue from player..finishing");
            finish();
        }
        return false;
    }

    private void switchToListModeImmediate() {
        // Without animation; used at startup, where the mode change should not be visible.
        if(!mUiModeSwitcher.isInListMode()) {
            mUiModeSwitcher.switchToMode(PlayerMode.LIST, false);
            updateUiModeToggle(PlayerMode.LIST, false);
        }
    }

    private boolean syncPlayerQueue() {
        // The copy is taken first and then checked, so mUiQueue holds the player's latest queue
        // whatever the result.
        updateUiQueue(mEncorePlayer.getShuffleAwareQueue(), mEncorePlayer.getQueueTimestamp());
        return isValidPlayQueue(mUiQueue);
    }

    private void syncUiWithPlayer() {
        PlayerSnapshotEv playerSnapshot = mEncorePlayer.getPlayerSnapshot();
        // The shuffle icon follows the player rather than the last click.
        mShuffleView.setSelected(playerSnapshot.isShuffle());

        // The queue is resynced before the playing item is pushed, so the position that follows
        // indexes the new queue.
        resyncQueueIfRequired();
        onPlayableChangeInternal(playerSnapshot.getPlayingMedia(), playerSnapshot.getPlayingMediaIndex(), playerSnapshot.getMediaType());
        onPlayStateChangeInternal(playerSnapshot.getPlayState());
        onSongPositionChangeInternal(playerSnapshot.getPositionMs(), playerSnapshot.getDurationMs());
    }

    private void toggleShuffle() {
        boolean previousState = mEncorePlayer.isShuffle();
        boolean newState = !previousState;

        // The shuffle icon is not changed here; it takes its state from the player snapshot in
        // syncUiWithPlayer.
        mEncorePlayer.setShuffle(newState);
    }

    private void toggleViewMode() {
        // Leaving list mode also centres the pager on the playing item without animation, since
        // the user may have scrolled the pager elsewhere earlier.
        if(mUiModeSwitcher.isInListMode()) {
            updateUiModeToggle(PlayerMode.CAROUSEL, true);
            mUiModeSwitcher.switchToMode(PlayerMode.CAROUSEL, true);
            mViewPagerController.centerOnPlayingItem(false);
        } else {
            updateUiModeToggle(PlayerMode.LIST, true);
            mUiModeSwitcher.switchToMode(PlayerMode.LIST, true);
        }
    }

    private void toggleLike(final boolean wasLiked, final FansPlayablePojo playable) {
        // The like icon flips at once; the callback then sets it from the returned social info,
        // but only if the item is still highlighted.
        setLikedUiHelper(!wasLiked);

        if(!wasLiked) {
            mSocialManager.like(playable, getSocialActionCallback(playable));
        }else{
            mSocialManager.unlike(playable, getSocialActionCallback(playable));
        }
    }

    private void updateUiQueue(ArrayList<PlayablePojo> newQueue, long queueTimestamp) {
        // New list, same elements, so later changes to the player's list do not reach the UI copy.
        this.mUiQueue = new ArrayList<>(newQueue);
        this.mUiQueueTs = queueTimestamp;
    }

    private void setLikedUiHelper(boolean isLiked){
        selectAndTintHelper(mLikeView, isLiked);
    }

    private SocialManager.SocialActionCallback getSocialActionCallback(final FansPlayablePojo playable) {
        return new SocialManager.SocialActionCallback() {
            @Override
            public void onResult(boolean success, SocialInfo info) {
                // Runs whether or not the action succeeded, passing whatever info came back.
                updateFooterWithSocialInfo(playable, info);
            }
        };
    }

    private void setCommentedUiHelper(boolean isCommented){
        selectAndTintHelper(mCommentView, isCommented);
    }

    private void setImportedUiHelper(boolean isImportedToCollection){
        // Both the icon and the selected tint change, so the button shows whether the item is
        // already in the collection.
        if(isImportedToCollection) {
            mAddToView.setImageResource(R.drawable.ic_added);
        }else{
            mAddToView.setImageResource(R.drawable.ic_add);
        }
        selectAndTintHelper(mAddToView, isImportedToCollection);
    }

    private void selectAndTintHelper(ImageView iconView, boolean selectAndTint) {
        // Does nothing when the state already matches. When attached, the tint fades over 450 ms
        // from the old colour to the new one: selecting goes from white to the selected tint,
        // deselecting the other way. Detached views get the final tint at once.
        if(iconView.isSelected() != selectAndTint) {
            iconView.setSelected(selectAndTint);
            if(ViewCompat.isAttachedToWindow(iconView)) {
                AnimHelper.setTintColorAnimated(iconView, selectAndTint ? mDefaultFooterTint : mSelectedFooterTint, selectAndTint ? mSelectedFooterTint : mDefaultFooterTint, 450L);
            }else{
                iconView.setColorFilter(selectAndTint ? mSelectedFooterTint : mDefaultFooterTint);
            }
        }//else already the same, no need to update
    }

    private void updateSocialFooter(final FansPlayablePojo newSong){
        // Sociable items first show the social info they carry, then ask SocialManager to hydrate
        // fresh info. Others get dimmed, disabled like and comment icons that are also deselected.
        boolean toEnableSocial = FansSdkHelper.Social.isSociable(newSong);
        updateSocialViewsState(toEnableSocial);
        if(toEnableSocial) {
            updateFooterWithSocialInfo(newSong, newSong.social);

            String[] hydrateFields = FansSdkHelper.Social.getDefaultHydrateFieldsFor(newSong);
            mSocialManager.hydrate(FansSdkHelper.Social.getIdTypeFor(newSong), new SocialManager.SocialHydrateCallback() {
                            @Override
                            public void onSuccess(List<SocialInfo> info) {
                                // Only the first entry of the result is used;
                                // updateFooterWithSocialInfo drops it if the user has moved on to
                                // another item.
                                updateFooterWithSocialInfo(newSong, info.get(0));
                            }

                            @Override
                            public void onFailure() {
                                Logger.w(TAG, "social hydrate failed for: " + newSong.title);
                            }
                        }, hydrateFields);
        }else {
            setLikedUiHelper(false);
            setCommentedUiHelper(false);
        }
        // Collection state is checked for every item, sociable or not.
        setImportedUiHelper(FansSdkHelper.AlsatiaMedia.isCollectionItem(newSong));
    }

    private void updateSocialViewsState(boolean enabled) {
        // Disabled buttons are drawn at 30% opacity; attached views fade to it, detached ones are
        // set directly.
        mLikeView.setEnabled(enabled);
        mCommentView.setEnabled(enabled);
        if(ViewCompat.isAttachedToWindow(mLikeView)) {
            mLikeView.animate().alpha(enabled ? 1.0f : 0.3f);
            mCommentView.animate().alpha(enabled ? 1.0f : 0.3f);
        }else {
            mLikeView.setAlpha(enabled ? 1.0f : 0.3f);
            mCommentView.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    private void updateFooterWithSocialInfo(FansPlayablePojo infoSong, SocialInfo social) {
        // Replies that arrive late can be for an item no longer highlighted; those are dropped so
        // the footer never shows another item's like or comment state.
        if(infoSong.equals(mHighlightedItem)) {
            setLikedUiHelper(FansSdkHelper.Social.hasLiked(social));
            setCommentedUiHelper(FansSdkHelper.Social.hasCommented(social));
        }
    }

    private void updateUiModeToggle(int newMode, boolean animate) {
        // The icon shows the mode a tap would switch to: the list icon in carousel mode and the
        // cover icon in list mode; any other value leaves it unchanged.
        switch (newMode) {
            case PlayerMode.CAROUSEL:
                if(animate) {
                    AnimHelper.setImageDrawableFaded(mUiModeToggleView, R.drawable.ic_player_listview, 200);
                }else{
                    mUiModeToggleView.setImageResource(R.drawable.ic_player_listview);
                }
                break;
            case PlayerMode.LIST:
                if(animate) {
                    AnimHelper.setImageDrawableFaded(mUiModeToggleView, R.drawable.ic_player_coverview, 200);
                }else{
                    mUiModeToggleView.setImageResource(R.drawable.ic_player_coverview);
                }
                break;
        }
    }

    private void onHighlightedItemChangeInternal(PlayablePojo highlighted, int queuePosition) {
        // The position is always stored, but the footer refreshes only when the stable id changes,
        // so re-highlighting the same item never starts another social request.
        mHighlightedItemPosition = queuePosition;
        if(!FansSdkHelper.AlsatiaMedia.areStableIdsEqual(highlighted, mHighlightedItem)){
            mHighlightedItem = (FansPlayablePojo) highlighted;
            //it's time to update the footer
            updateSocialFooter(mHighlightedItem);
        }
    }

    private void onPlayableChangeInternal(PlayablePojo newSong, int queuePosition, int mediaType) {
        // A null item is ignored. A negative position means it is not known, so the player is
        // asked where the item sits in its queue.
        if(newSong != null) {
            mPlayingItem = (FansPlayablePojo) newSong;
            if(queuePosition >= 0) {
                mPlayingItemPosition = queuePosition;
            }else{
                mPlayingItemPosition = mEncorePlayer.getPlayablePos(newSong);
            }
            mListController.onPlayableChange(mPlayingItem, mPlayingItemPosition, mediaType);
            mViewPagerController.onPlayableChange(mPlayingItem, mPlayingItemPosition, mediaType);

            // The background follows the playing item, not the highlighted one.
            mBackgroundController.onPlayableChange(mPlayingItem);
        }
    }

    private void onPlayableLoadingInternal(PlayablePojo loading, IEncorePlayerManager.MediaInfo mediaInfo) {
        mListController.onPlayableLoading(loading, mediaInfo);
        mViewPagerController.onPlayableLoading(loading, mediaInfo);
    }

    private void onPlayableLoadedInternal(PlayablePojo loaded, IEncorePlayerManager.MediaInfo mediaInfo) {
        mListController.onPlayableLoaded(loaded, mediaInfo);
        mViewPagerController.onPlayableLoaded(loaded, mediaInfo);
    }

    private void onMediaStartedInternal(PlayablePojo loaded, IEncorePlayerManager.MediaInfo mediaInfo) {
        mListController.onMediaStarted(loaded, mediaInfo);
        mViewPagerController.onMediaStarted(loaded, mediaInfo);
    }

    private void onMediaEndedInternal(PlayablePojo loaded, IEncorePlayerManager.MediaInfo mediaInfo) {
        mListController.onMediaEnded(loaded, mediaInfo);
        mViewPagerController.onMediaEnded(loaded, mediaInfo);
    }

    private void onSongPositionChangeInternal(int position, int duration) {
        mListController.onMediaPositionChange(position, duration);
        mViewPagerController.onMediaPositionChange(position, duration);
    }

    private void onPlayStateChangeInternal(Constants.Player.PlayState newPlayState) {
        mListController.onPlayStateChange(newPlayState);
        mViewPagerController.onPlayStateChange(newPlayState);
    }

    private void onBufferingChangeInternal(boolean newBuffering) {
        mListController.onBufferingChange(newBuffering);
        mViewPagerController.onBufferingChange(newBuffering);
    }

    private void onPlayerQueueUpdateInternal(ArrayList<PlayablePojo> queue, boolean isResumed, PlayablePojo loading, int loadingIndex, int mediaType) {
        //this is called before the pos changes internal
        updateUiQueue(queue, mEncorePlayer.getQueueTimestamp());
        mListController.onQueueUpdate(queue, isResumed, loading, loadingIndex, mediaType);
        mViewPagerController.onQueueUpdate(queue, isResumed, loading, loadingIndex, mediaType);
    }

    private void openAddToScreen(final PlayablePojo playable) {
        Navigation.openAddTo(this, playable, true);
    }

    private void openPlayableOptions(final PlayablePojo playable) {
        // Options for an item from another album open with a forced fade rather than the default
        // transition.
        boolean directSubLevelNav = !FansSdkHelper.Playable.isSameAlbum(playable, mPlayingItem);
        Navigation.openItemOptions(this, playable,
                new OptionsActivityInfo.Builder(mWasPlayerHidden, true, mOutwardsAnimateExit)
                        .forceFade(directSubLevelNav)
                        .calledFromPlayer(true)
                        .calledFromPlayerAsTaskRoot(isTaskRoot())
                        .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null checks cover a result arriving after onCreate finished the screen before the
        // controllers were built.
        if(mListController != null) {
            mListController.onActivityResult(requestCode, resultCode, data);
        }
        if(mViewPagerController != null) {
            mViewPagerController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Mode ids passed to PlayerUiSwitcher and updateUiModeToggle.
     */
    private final static class PlayerMode {
        public static final int CAROUSEL = 0;
        public static final int LIST = 1;
    }
}
