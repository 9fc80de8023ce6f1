/*
 * Coordinates playback across two players, an internal media player and a YouTube player, on top
 * of a play queue and a shuffled copy that always holds the same items. Play, prepare, next and
 * previous requests resolve an index in whichever queue shuffle selects. requestLoadToPlayer then
 * picks a media type from the playable's streams, makes the matching player active (releasing the
 * other one), posts bus events, and loads, prepares or opens the full player screen when that type
 * cannot play yet. Player callbacks are forwarded to the bus only when they come from the active
 * player, and media end or errors advance the queue through the completion listener. Id-to-index
 * caches for both queues are rebuilt on a single background thread after queue changes.
 */
package com.alsatia.encore.core.music.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.AudioFocusEv;
import com.alsatia.encore.core.bus.events.MediaBufferEv;
import com.alsatia.encore.core.bus.events.MediaLoadedEv;
import com.alsatia.encore.core.bus.events.MediaLoadingEv;
import com.alsatia.encore.core.bus.events.MediaNotificationEv;
import com.alsatia.encore.core.bus.events.MediaPlaybackCapabilityChangeEv;
import com.alsatia.encore.core.bus.events.MediaPlaybackEndedEv;
import com.alsatia.encore.core.bus.events.MediaPlaybackStartedEv;
import com.alsatia.encore.core.bus.events.MediaPositionEv;
import com.alsatia.encore.core.bus.events.PlayMediaEv;
import com.alsatia.encore.core.bus.events.PlayStateEv;
import com.alsatia.encore.core.bus.events.PlayerConfigChangeEv;
import com.alsatia.encore.core.bus.events.PlayerQueueUpdateEv;
import com.alsatia.encore.core.bus.events.PlayerSnapshotEv;
import com.alsatia.encore.core.bus.events.VideoRenderStartEv;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayer;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.core.music.service.PlayerService;
import com.alsatia.encore.ui.PlayerActivity;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.alsatia.encore.utils.stats.StatsMgr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * This is a (roughly-)singleton that manages playback quirks and helps to keep
 * listeners from each underlying player up to date, reflecting the current one.
 * <p/>
 * This component is central to the interaction between the client and the player,
 * providing most of functionality related to player control (play/pause/skip/toggle media type).
 * <p/>
 * This can run into concurrent issues if manipulated from multiple threads, so all operations are expected to be performed on the UI thread.
 */
public class PlayerManager implements IEncorePlayerManager {
    private static final String TAG = PlayerManager.class.getSimpleName();
    private static final boolean GENERATE_NEW_SHUFFLE_QUEUE_EVERY_TIME = true;

    public static final long PROGRESS_UPDATE_INTERVAL = 350;

    /**
     * Milliseconds that onNoItemsAvailable shows a preparing state before the delayed stop
     * runnable releases the players.
     */
    private static final long UI_NO_MORE_ITEMS_FAKE_LOADING_DURATION = 800;

    private static final int PLAYER_INTERNAL = 0;
    private static final int PLAYER_YOUTUBE = 1;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAYER_INTERNAL, PLAYER_YOUTUBE})
    public @interface PlayerType {
    }

    /**
     * Built lazily by get() from the app context; destroyInstance clears it, so the next get()
     * builds a fresh manager with new players and a new executor.
     */
    private static PlayerManager sInstance;

    /**
     * Both players are constructed with a reference to this manager, and the listener methods
     * below compare the player they receive against the active one.
     */
    private EncoreInternalPlayer mInternalPlayer;
    private EncoreYoutubePlayer mYoutubePlayer;

    /**
     * Set when a new queue is installed and played; requestLoadToPlayer then posts one
     * PlayerQueueUpdateEv before PlayMediaEv, and sendQueueUpdateEvHelper clears it.
     */
    private boolean mPendingQueueUpdateEv;
    /**
     * elapsedRealtime of the last queue or shuffle change, sent with every queue update event.
     */
    private long mQueueChangeTimestamp;

    /**
     * Selects which queue and which index are live; mRepeatAll lets next and previous wrap around
     * and lets completion continue past the last item.
     */
    private boolean mShuffle = false;
    private boolean mRepeatAll = true;
    private final Random mRandom = new Random();

    /**
     * Changed only by switchToPlayer, which releases the player that stops being active.
     */
    private @PlayerType int mActivePlayer = PLAYER_INTERNAL;
    /**
     * Recomputed from each playable in requestLoadToPlayer; toggleVideo and
     * isValidMediaTypeForCurrentPlayable read these flags, not the playable itself.
     */
    private boolean mHasAudioStream = true;
    private boolean mHasInternalVideoStream;
    private boolean mHasExternalVideoStream;
    /**
     * Set by onMediaPlaybackCapabilityChange from any player; isReadyToLoadMedia combines them
     * with mIsFullPlayerShowing.
     */
    private boolean mCanPlayAudio;
    private boolean mCanPlayInternalVideo;
    private boolean mCanPlayYoutubeVideo;
    /**
     * Written by requestLoadToPlayer, requestFullPlayerUi, the video toggle and the loading and
     * loaded callbacks, so it follows what the active player actually reports.
     */
    private int mMediaType = MEDIA_TYPE_AUDIO;
    /**
     * Set when the full player screen is opened because the chosen media type cannot play yet; the
     * next capability change that makes mMediaType ready reloads the current playable once, since
     * requestLoadToPlayer clears it.
     */
    private boolean mWaitingForMediaTypeReady;

    //UI-related state
    private boolean mIsFullPlayerShowing = false;
    /**
     * Forwarded only to the YouTube player, and only when it changes.
     */
    private boolean mIsFullscreen = false;
    /**
     * While true, every media notification is posted with HIDE_NOTIFICATION instead of
     * SHOW_NOTIFICATION.
     */
    private boolean mBlockInteractions;

    /**
     * Last playable handed to requestLoadToPlayer, wrapped into a FansPlayablePojo when needed;
     * getCurrentPlayable falls back to it when the live index is past the end of its queue.
     */
    @Nullable private FansPlayablePojo mCurrentPlayable;
    /**
     * Both queues hold the same items in different orders, and the cache rebuild throws if their
     * sizes differ. updateShuffledQueue assigns a new list to mShuffledQueue, so a list obtained
     * from getShuffledQueue earlier is not updated after a reshuffle.
     */
    private ArrayList<PlayablePojo> mPlayQueue;
    private ArrayList<PlayablePojo> mShuffledQueue;
    /**
     * Maps getId() to index; filled on mExecutor and read on the caller's thread, hence the
     * concurrent maps.
     */
    private ConcurrentMap<String, Integer> mPlayQueuePosCache;
    private ConcurrentMap<String, Integer> mShuffledQueuePosCache;
    /**
     * Single thread with DiscardOldestPolicy: if a submit is rejected, the oldest pending cache
     * rebuild is dropped and the newer one retried.
     */
    private ExecutorService mExecutor;
    /**
     * Main-looper handler that posts and cancels the delayed stop runnable.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Index into mPlayQueue and into mShuffledQueue; only the one picked by mShuffle is live, and
     * setShuffleInternal recomputes the other when the mode changes.
     */
    private int mCurrentIndex = 0;
    private int mShuffleIndex = 0;

    /**
     * Set by the completion listener before an automatic advance so requestLoadToPlayer skips
     * exactly one registerPlay call and resets the flag.
     */
    private boolean mIgnoreNextPlayStats = false;

    private PlayerManager(Context context) {
        mPlayQueue = new ArrayList<>(1);
        mShuffledQueue = new ArrayList<>(mPlayQueue.size());
        mPlayQueuePosCache = new ConcurrentHashMap<>(mPlayQueue.size());
        mShuffledQueuePosCache = new ConcurrentHashMap<>(mShuffledQueue.size());
        // The thread factory uses TAG, so the cache rebuild thread is identifiable.
        mExecutor = ExecutorsHelper.newSingleThreadExecutor(new ThreadPoolExecutor.DiscardOldestPolicy(),
                ExecutorsHelper.getThreadFactoryHelper(TAG));

        // Players are created last, after the queues, caches and executor exist, since each
        // receives this manager.
        initEncorePlayers(context);
    }

    public static PlayerManager get() {
        if (sInstance == null) {
            sInstance = new PlayerManager(Encore.get().getAppContext());
        }
        return sInstance;
    }

    public static boolean isInit() {
        return sInstance != null;
    }

    /**
     * Releases both players as user-initiated, which hides the notification. shutdownNow
     * interrupts a running cache rebuild and drops pending ones, and clearing sInstance makes the
     * next get() start over.
     */
    public static void destroyInstance() {
        if (sInstance != null) {
            sInstance.stopAndReleasePlayers(true);
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    private void initEncorePlayers(Context context) {
        mInternalPlayer = new EncoreInternalPlayer(context, this);
        mYoutubePlayer = new EncoreYoutubePlayer(this);
    }

    /**
     * -1 means no requested media type, so requestLoadToPlayer falls back to the playable's
     * default type.
     */
    public void setPlayablesAndPlayFrom(List<? extends PlayablePojo> list, int pos) {
        setPlayablesAndPlayFrom(list, pos, -1);
    }

    /**
     * updateQueueInternal moves the item at pos to the head of the shuffled queue and sets
     * mShuffleIndex to 0, so either mode plays the same item. For example, list [A, B, C] with pos
     * 2 gives shuffled [C, ...], and C plays with or without shuffle. A null or empty list changes
     * nothing and plays nothing.
     */
    public void setPlayablesAndPlayFrom(List<? extends PlayablePojo> list, int pos, int requestedMediaType) {
        if (updateQueueInternal(list, pos)) {
            final int indexToPlay = mShuffle ? mShuffleIndex : pos;
            mPendingQueueUpdateEv = true;
            playFrom(indexToPlay, requestedMediaType);
        }
    }

    /**
     * Passing -1 gives a plain random permutation. mShuffle is set directly rather than through
     * setShuffleInternal, so no PlayerConfigChangeEv is posted here, and the search starts at
     * shuffled index 0 and stops at the end.
     */
    public void setPlayablesAndShufflePlay(List<? extends PlayablePojo> list) {
        if (updateQueueInternal(list, -1)) {
            mShuffle = true;
            int playFrom = getNextAvailableIndex(0, true);
            // A queue with nothing eligible makes the search return -1, so index 0 is played
            // anyway.
            if (playFrom == -1) playFrom = 0;
            mPendingQueueUpdateEv = true;
            playFrom(playFrom);
        }
    }

    /**
     * Wraps the item in a one-element list so it follows the same insert and cache rebuild path.
     */
    public void queuePlayable(PlayablePojo item) {
        queuePlayables(AppUtils.getSingleItemList(item));
    }

    /**
     * Items go to the end of the play queue and to a random slot after the current position in the
     * shuffled queue, so both queues keep the same size. The position caches are rebuilt, as the
     * inserts shift items of the shuffled queue.
     */
    public void queuePlayables(List<PlayablePojo> list) {
        if (list != null) {
            for (PlayablePojo item : list) {
                mPlayQueue.add(item);
                // The slot is drawn again for each item against the grown shuffled queue, so items
                // from one call can interleave with each other and with later items.
                mShuffledQueue.add(getRandomIndexToInsertToShuffleIndexes(), item);
            }
            updatePositionCaches(mPlayQueue, mShuffledQueue, false);

            updateActiveQueueTimestamp();
            Logger.d(TAG, "Queued " + list.size() + " items. New total: " + mPlayQueue.size());
            // Posts a list-mode-only update, which also clears any pending queue update flag.
            sendQueueUpdateEvHelper(true);
        }
    }

    /**
     * Returns a slot in the range [current + 1, size], where current is the shuffle-aware index, so
     * new items land after the current position and never before it. For example, with size 5 and
     * current 1, nextInt(4) gives 0..3 and the result is 2..5. When targetSize is 0 or less, the
     * slot is the end of the shuffled queue.
     */
    private int getRandomIndexToInsertToShuffleIndexes() {
        final int current = getShuffleAwareIndex();
        final int targetSize = mShuffledQueue.size() - current;
        if (targetSize <= 0) {
            return mShuffledQueue.size();
        }
        return current + 1 + mRandom.nextInt(targetSize);
    }

    public ArrayList<PlayablePojo> getPlayQueue() {
        return mPlayQueue;
    }

    public ArrayList<PlayablePojo> getShuffledQueue() {
        return mShuffledQueue;
    }

    public long getQueueTimestamp() {
        return mQueueChangeTimestamp;
    }

    public int getCurrentMediaType() {
        return mMediaType;
    }

    /**
     * Reads the active queue at the active index. For example, with an empty queue the index 0 is
     * greater than size - 1 = -1, so it returns mCurrentPlayable, which may be null.
     */
    public @Nullable PlayablePojo getCurrentPlayable() {
        return mShuffle ?
                (mShuffleIndex > mShuffledQueue.size() - 1) ? mCurrentPlayable : mShuffledQueue.get(mShuffleIndex) :
                (mCurrentIndex > mPlayQueue.size() - 1) ? mCurrentPlayable : mPlayQueue.get(mCurrentIndex);

    }

    /**
     * Raw play queue index, returned whether or not shuffle is on.
     */
    public int getCurrentQueueIndex() {
        return mCurrentIndex;
    }

    public int getCurrentShuffleIndex() {
        return mShuffleIndex;
    }

    public int getShuffleAwareIndex() {
        return mShuffle ? mShuffleIndex : mCurrentIndex;
    }

    public ArrayList<PlayablePojo> getShuffleAwareQueue() {
        return mShuffle ? mShuffledQueue : mPlayQueue;
    }

    /**
     * Gathers the active queue, current item, the active player's state, duration and position,
     * and both settings into one event for listeners that need the full picture at once.
     */
    public PlayerSnapshotEv getPlayerSnapshot() {
        IEncorePlayer activePlayer = getActivePlayer();
        return new PlayerSnapshotEv(getShuffleAwareQueue(), getCurrentPlayable(),
                activePlayer.getPlayState(), getShuffleAwareIndex(),
                activePlayer.getDuration(), activePlayer.getCurrentPosition(),
                mRepeatAll, mShuffle, mMediaType);
    }

    public void play(PlayablePojo item) {
        play(item, -1);
    }

    /**
     * With a one-item list both queues become [item], so loading from index 0 plays it. No pending
     * queue update flag is set, so this path posts no PlayerQueueUpdateEv.
     */
    public void play(PlayablePojo item, int requestedMediaType) {
        ArrayList<PlayablePojo> list = new ArrayList<>(1);
        list.add(item);
        updateQueueInternal(list, -1);
        playFromTopInternal(requestedMediaType);
    }

    public void playFromTop() {
        playFromTopInternal(-1);
    }

    /**
     * Same as playFromTop but prepares without starting playback.
     */
    public void prepareFromTop() {
        prepareFromTop(-1);
    }

    public void playFrom(int pos) {
        playFrom(pos, -1);
    }

    /**
     * pos is an index into the queue that shuffle currently selects.
     */
    public void playFrom(int pos, int requestedMediaType) {
        loadFromInternal(pos, requestedMediaType, true);
    }

    public void prepareFrom(int pos) {
        prepareFrom(pos, -1);
    }

    public void prepareFrom(int pos, int requestedMediaType) {
        loadFromInternal(pos, requestedMediaType, false);
    }

    /**
     * Previous and next skip items that are unavailable or not allowed for an automatic change;
     * with repeat off they stop at the ends of the queue.
     */
    public void playPrevious() {
        loadPrevInternal(true);
    }

    public void playNext() {
        loadNextInternal(true);
    }

    public void preparePrevious() {
        loadPrevInternal(false);
    }

    public void prepareNext() {
        loadNextInternal(false);
    }

    /**
     * Passes the surface straight to the internal player; both arguments may be null.
     */
    public void bindInternalVideoSurface(@Nullable Surface surface, @Nullable MediaPlayer.OnVideoSizeChangedListener listener) {
        mInternalPlayer.bindInternalVideoSurface(surface, listener);
    }

    public void bindYoutubePlayer(EncoreYoutubePlayerFragment playerProvider) {
        mYoutubePlayer.bindPlayer(playerProvider);
    }

    /**
     * Only the active player is paused; the inactive one is left as is.
     */
    public void pausePlayer() {
        getActivePlayer().pause();
    }

    /**
     * A single instance is kept so removeCallbacks can cancel a stop posted earlier by
     * onNoItemsAvailable.
     */
    private final Runnable mStopAndReleasePlayersRunnable = new Runnable() {
        @Override
        public void run() {
            stopAndReleasePlayers(false);
        }
    };

    /**
     * The pending delayed stop is cancelled first so it cannot fire again after this call. Both
     * players are released regardless of which is active. A user-initiated stop hides the
     * notification, otherwise it stays shown in the NON_INIT state, and a STOPPED state event
     * follows.
     */
    public void stopAndReleasePlayers(boolean userInitiated) {
        mUiHandler.removeCallbacks(mStopAndReleasePlayersRunnable);

        mInternalPlayer.release();
        mYoutubePlayer.release();
        EventBus.get().postOnMainThread(new MediaNotificationEv(mCurrentPlayable, Constants.Player.PlayState.NON_INIT,
                userInitiated ? MediaNotificationEv.HIDE_NOTIFICATION : MediaNotificationEv.SHOW_NOTIFICATION));
        EventBus.get().postOnMainThread(new PlayStateEv(Constants.Player.PlayState.STOPPED));
    }

    /**
     * If the active player has no playback state, for example after release, mCurrentPlayable is
     * loaded again with autoplay in the current media type; a null playable is only logged by
     * requestLoadToPlayer.
     */
    public void resumePlayer() {
        if (isInPlaybackState()) {
            getActivePlayer().play();
        } else {
            requestLoadToPlayer(mCurrentPlayable, true, mMediaType);
        }
    }

    /**
     * Pauses while playing or preparing to play, otherwise resumes or reloads through
     * resumePlayer.
     */
    public void togglePlay() {
        if (isPlayingOrPreparingToPlay()) {
            pausePlayer();
        } else {
            resumePlayer();
        }
    }

    /**
     * toggle between audio and video modes. if video mode is requested, this will have
     * video shown according to the specific playback provider implementation.
     */
    public void toggleVideo(boolean toVideo, boolean autoplay) {
        toggleVideoExperimental(toVideo, autoplay);
    }

    public static final boolean EXPERIMENTAL_PLAYBACK_CHECK_ON_PLAY_TOGGLE = true;
    public static final boolean EXPERIMENTAL_VIDEO_TOGGLE = true;

    /**
     * Returns early when the requested mode is already in use and ready. Otherwise it picks
     * internal video before YouTube for video, or audio when an audio stream exists, and reports
     * an error when the playable lacks the stream. A target that cannot play yet goes through
     * requestLoadToPlayer, which may open the full player screen. A ready target is reached either
     * by toggling video on the internal player or by switching players.
     */
    private void toggleVideoExperimental(boolean toVideo, boolean autoplay) {
        if (mCurrentPlayable == null) {
            notifyError("toggleVideo requested when there's not yet a currently playing item");
            return;
        }

        // Captured before mMediaType is overwritten below, so the branches can compare the old
        // mode with the new one.
        final int prevMediaType = mMediaType;

        if (prevMediaType == MEDIA_TYPE_AUDIO && !toVideo &&
                    isReadyToLoadMedia(MEDIA_TYPE_AUDIO)) {
            // request to toggle to audio mode when we're already using the audio mode
            // and the audio stream is ready to load
            return;
        }

        // A playable already in YouTube mode with a ready YouTube player returns here even when it
        // also has an internal video stream, so it is not moved to internal video.
        if (toVideo && (
                    (mHasInternalVideoStream && prevMediaType == MEDIA_TYPE_VIDEO && isReadyToLoadMedia(MEDIA_TYPE_VIDEO)) ||
                    (mHasExternalVideoStream && prevMediaType == MEDIA_TYPE_YOUTUBE && isReadyToLoadMedia(MEDIA_TYPE_YOUTUBE)))) {
            // request to toggle to video mode when we're already using the video mode
            // and the video stream is ready to load
            return;
        }

        final int targetMediaType;
        if (toVideo) {
            if (mHasInternalVideoStream) {
                targetMediaType = MEDIA_TYPE_VIDEO;
            } else if (mHasExternalVideoStream) {
                targetMediaType = MEDIA_TYPE_YOUTUBE;
            } else {
                notifyError("toggle to video requested when current playable has no video streams");
                return;
            }
        } else {
            if (mHasAudioStream) {
                targetMediaType = MEDIA_TYPE_AUDIO;
            } else {
                notifyError("toggle to audio requested when current playable has no audio streams");
                return;
            }
        }

        // requestLoadToPlayer checks the target against the stream flags again and either loads it
        // or opens the full player screen; mMediaType is then set there, not here.
        if (!isReadyToLoadMedia(targetMediaType)) {
            requestLoadToPlayer(mCurrentPlayable, autoplay, targetMediaType);
        } else if (prevMediaType != targetMediaType) {
            mMediaType = targetMediaType;

            // Audio and internal video share the internal player, so switching between them
            // toggles video in place. Any change to or from YouTube goes through switchToPlayer,
            // which releases the previous player, then loads (autoplay) or prepares the current
            // playable.
            if (prevMediaType == MEDIA_TYPE_AUDIO) {
                if (targetMediaType == MEDIA_TYPE_VIDEO) {
                    mInternalPlayer.toggleVideo(true, autoplay);
                } else if (targetMediaType == MEDIA_TYPE_YOUTUBE) {
                    if (autoplay) {
                        switchToPlayer(PLAYER_YOUTUBE).load(mCurrentPlayable, MEDIA_TYPE_YOUTUBE);
                    } else {
                        switchToPlayer(PLAYER_YOUTUBE).prepare(mCurrentPlayable, MEDIA_TYPE_YOUTUBE);
                    }
                }
            } else if (prevMediaType == MEDIA_TYPE_VIDEO) {
                if (targetMediaType == MEDIA_TYPE_AUDIO) {
                    mInternalPlayer.toggleVideo(false, autoplay);
                } else if (targetMediaType == MEDIA_TYPE_YOUTUBE) {
                    if (autoplay) {
                        switchToPlayer(PLAYER_YOUTUBE).load(mCurrentPlayable, MEDIA_TYPE_YOUTUBE);
                    } else {
                        switchToPlayer(PLAYER_YOUTUBE).prepare(mCurrentPlayable, MEDIA_TYPE_YOUTUBE);
                    }
                }
            } else if (prevMediaType == MEDIA_TYPE_YOUTUBE) {
                if (targetMediaType == MEDIA_TYPE_AUDIO || targetMediaType == MEDIA_TYPE_VIDEO) {
                    if (autoplay) {
                        switchToPlayer(PLAYER_INTERNAL).load(mCurrentPlayable, targetMediaType);
                    } else {
                        switchToPlayer(PLAYER_INTERNAL).prepare(mCurrentPlayable, targetMediaType);
                    }
                }
            }

            // PlayMediaEv is posted only when the mode actually changed on a ready player.
            EventBus.get().postOnMainThread(new PlayMediaEv(mCurrentPlayable, getShuffleAwareIndex(), mMediaType));
            Logger.d(TAG, "toggle video -> switched from " + AppUtils.getStringMediaType(prevMediaType) +
                    " to " + AppUtils.getStringMediaType(mMediaType));
        }
    }

    /**
     * Seeks only the active player.
     */
    public void seekPlayerTo(int position) {
        getActivePlayer().seekTo(position);
    }

    public boolean isInPlaybackState() {
        return getActivePlayer().isInPlaybackState();
    }

    /**
     * True once anything has been loaded, even if the queue is empty, or when the active queue has
     * items.
     */
    public boolean hasPlayables() {
        return mCurrentPlayable != null || getShuffleAwareQueue().size() > 0;
    }

    public boolean isPlaying() {
        return getActivePlayer().isPlaying();
    }

    /**
     * Compares stable ids through the helper rather than equals, so different instances of the
     * same media match.
     */
    public boolean isCurrentPlayable(PlayablePojo item) {
        return FansSdkHelper.AlsatiaMedia.areStableIdsEqual(item, mCurrentPlayable);
    }

    public boolean isPlayingOrPreparingToPlay() {
        return getActivePlayer().isPlayingOrPreparingToPlay();
    }

    public boolean isShuffle() {
        return mShuffle;
    }

    /**
     * Only the YouTube player receives fullscreen changes, and only when the value changes.
     */
    public void setFullscreen(boolean isFullscreen) {
        if (isFullscreen != mIsFullscreen) {
            mIsFullscreen = isFullscreen;
            mYoutubePlayer.setFullscreen(isFullscreen);
        }
    }

    public void setShuffle(boolean shuffle) {
        setShuffleInternal(shuffle, true);
    }

    /**
     * Leaving the full player also drops fullscreen. The flag gates video readiness in
     * isReadyToLoadMedia and lets automatic next and previous accept any item.
     */
    public void setFullPlayerShowing(boolean isShowing) {
        if (!isShowing) {
            setFullscreen(false);
        }
        mIsFullPlayerShowing = isShowing;
    }

    /**
     * Acts only on a change: blocking releases both players as user-initiated, and unblocking
     * resumes or reloads mCurrentPlayable.
     */
    public void setBlockInteractions(boolean blockInteractions) {
        if (blockInteractions != mBlockInteractions) {
            mBlockInteractions = blockInteractions;

            if (blockInteractions) {
                stopAndReleasePlayers(true);
            } else {
                resumePlayer();
            }
        }
    }

    /**
     * Turning shuffle on builds a new shuffled queue with the current play-queue item at its head
     * and rebuilds only the shuffle cache, leaving mShuffleIndex at 0. For example, play queue [A,
     * B, C] at index 1 gives shuffled [B, ...] at index 0. Turning it off looks up the current
     * item in the play queue so the same song stays current.
     */
    private void setShuffleInternal(boolean shuffle, boolean changeIndexToReturnSameSong) {
        if (mShuffle != shuffle) {
            if (shuffle) {
                updateShuffledQueue(mPlayQueue, changeIndexToReturnSameSong, mCurrentIndex, true);
            } else {
                // mShuffle is still true here, so this reads the item from the shuffled queue.
                PlayablePojo current = getCurrentPlayable();
                if (current != null) {
                    // Asking for the play queue while mShuffle is still true skips the
                    // current-index shortcut in getPlayablePos, so the result comes from the cache
                    // or a linear scan.
                    mCurrentIndex = getPlayablePos(current, false);
                }
            }
            // Assigned only after the branches above, because both depend on the old mode.
            mShuffle = shuffle;
            updateActiveQueueTimestamp();

            EventBus.get().postOnMainThread(new PlayerConfigChangeEv(mShuffle, mRepeatAll));
            sendQueueUpdateEvHelper(true);
        }
    }

    public boolean isRepeatAll() {
        return mRepeatAll;
    }

    /**
     * Posts a config event only when the value changes.
     */
    public void setRepeatAll(boolean repeatAll) {
        if (repeatAll != mRepeatAll) {
            mRepeatAll = repeatAll;
            EventBus.get().postOnMainThread(new PlayerConfigChangeEv(mShuffle, mRepeatAll));
        }
    }

    /**
     * Position in the queue that shuffle currently selects, or -1 if absent.
     */
    public int getPlayablePos(PlayablePojo item) {
        return getPlayablePos(item, isShuffle());
    }

    //region listener

    final EncoreMediaPlayer.EncoreCompletionListener mOnCompletionListener
            = new EncoreMediaPlayer.EncoreCompletionListener() {
        @Override
        public void onCompletion(boolean error) {
            if (error) {
                Logger.w(TAG, "onCompletion: error? true");
            } else {
                Logger.d(TAG, "onCompletion: error? false");
            }

            if (!isRepeatAll() && !hasNext()) {
                Logger.d(TAG, "Reached end of queue (" + mPlayQueue.size() + " items)");
                stopAndReleasePlayers(false);
            } else {
                Logger.d(TAG, "Song finished, loading next..");
                mIgnoreNextPlayStats = true; // skip stats registration for the automatic advance
                playNext();
            }
        }
    };

    //endregion

    /* ==========.  PRIVATE HELPERS  ========== */

    //region Helpers

    private boolean hasNext() {
        return mShuffle ? mShuffleIndex < mShuffledQueue.size() - 1
                : mCurrentIndex < mPlayQueue.size() - 1;
    }

    private boolean hasPrevious() {
        return mShuffle ? mShuffleIndex > 0 : mCurrentIndex > 0;
    }

    /**
     * Cache hits are keyed by getId(). On a miss, which includes the window while caches are
     * rebuilding, it falls back to the active index when the item is the current playable and the
     * requested queue is the active one, and otherwise to a linear equals() scan. It returns -1
     * when the item is not in the queue.
     */
    private int getPlayablePos(PlayablePojo item, boolean shuffledQueue) {
        int pos = quickFindPos(item.getId(), shuffledQueue);
        if (pos == -1) {
            // The shortcut applies only to the live queue, where the active index is known to
            // point at the current playable.
            if (shuffledQueue == mShuffle && item.equals(getCurrentPlayable())) {
                pos = getShuffleAwareIndex();
            } else {
                pos = slowFindPos(item, shuffledQueue);
            }
        }
        return pos;
    }

    /**
     * Chooses by the mActivePlayer flag, so it is always one of the two player fields and never
     * null.
     */
    private IEncorePlayer getActivePlayer() {
        return mActivePlayer == PLAYER_YOUTUBE ? mYoutubePlayer : mInternalPlayer;
    }

    //region Index helpers

    private int getNextIndex() {
        int nextIndex = 0;
        if (hasNext()) {
            nextIndex = mShuffle ? ++mShuffleIndex : ++mCurrentIndex;
        } else {
            mShuffleIndex = mCurrentIndex = 0;
        }
        return nextIndex;
    }

    /**
     * Does not touch any field. For example, with a queue of size 3, index 1 gives 2, and index 2
     * gives 0 when roundQueue is set or stays 2 otherwise; an empty queue gives 0.
     */
    private int getNextIndexLocal(int index, boolean roundQueue) {
        int nextIndex = index;
        boolean hasNext = nextIndex < getShuffleAwareQueue().size() - 1;
        if (hasNext) {
            nextIndex = index + 1;
        } else if (roundQueue) {
            nextIndex = 0;
        }
        return nextIndex;
    }

    private int getPreviousIndex() {
        if (hasPrevious()) {
            return mShuffle ? --mShuffleIndex : --mCurrentIndex;
        } else {
            mShuffleIndex = Math.max(0, mShuffledQueue.size() - 1);
            mCurrentIndex = Math.max(0, mPlayQueue.size() - 1);
            return mShuffle ? mShuffleIndex : mCurrentIndex;
        }
    }

    /**
     * Does not touch any field, and always wraps. For example, with size 3, index 0 gives 2 and
     * index 2 gives 1; an empty queue gives 0.
     */
    private int getPrevIndexLocal(int index) {
        final boolean hasPrev = index > 0;
        return hasPrev ?
                --index :
                Math.max(0, getShuffleAwareQueue().size() - 1);
    }

    /**
     * With stopAtTop it returns -1 at index 0. Otherwise it checks startIndex + 1 slots downward,
     * which reach 0 without wrapping: from index 3 it checks 2, 1 and 0. Without stopAtTop it
     * checks every slot once, wrapping from 0 to the last slot. An empty queue gives 0 iterations
     * and -1.
     */
    private int getPrevAvailableIndex(boolean stopAtTop) {
        if (stopAtTop && !hasPrevious()) {
            return -1;
        }

        final List<PlayablePojo> queue = getShuffleAwareQueue();
        final int startIndex = getPrevIndexLocal(getShuffleAwareIndex());
        final int maxIterations = stopAtTop ? startIndex + 1 : queue.size();

        int i = 0, index = startIndex;
        while (i < maxIterations) {
            final PlayablePojo item = queue.get(index);
            if (FansAvailabilityHelper.isAvailableForPlayback(item) && isPlayableValidForAutoQueueChange(item)) {
                return index;
            }

            i++;
            index = getPrevIndexLocal(index);
        }
        return -1; //no items available
    }

    /**
     * The search starts one slot after the current index and wraps to 0. For example, with size 4,
     * current 3 and stopAtEnd false, it checks 0, 1, 2 and 3, so the current item itself can be
     * chosen again.
     */
    private int getNextAvailableIndex(boolean stopAtEnd) {
        return stopAtEnd && !hasNext() ? -1 : // optimization to not call getNextIndexLocal when not needed
                getNextAvailableIndex(getNextIndexLocal(getShuffleAwareIndex(), true), stopAtEnd);
    }

    /**
     * Walks forward from index, wrapping to 0, and returns the first item that is both available
     * and allowed for an automatic change. When stopAtEnd is set, it returns -1 once index is past
     * the last slot, and otherwise checks size - index slots. For example, with size 5 and index
     * 2, it checks slots 2, 3 and 4. Without stopAtEnd it checks every slot once.
     */
    private int getNextAvailableIndex(int index, boolean stopAtEnd) {
        final List<PlayablePojo> queue = getShuffleAwareQueue();
        if (stopAtEnd && index >= queue.size()) {
            return -1;
        }
        final int maxIterations = queue.size() - (stopAtEnd ? index : 0);

        int i = 0;
        while (i < maxIterations) {
            final PlayablePojo item = queue.get(index);
            if (FansAvailabilityHelper.isAvailableForPlayback(item) && isPlayableValidForAutoQueueChange(item)) {
                return index;
            }

            i++;
            index = getNextIndexLocal(index, true);
        }
        return -1; //no items available
    }

    /**
     * && binds tighter than ||, so while the full player is hidden only non-video items with an
     * audio stream or preview qualify.
     */
    private boolean isPlayableValidForAutoQueueChange(PlayablePojo item) {
        return mIsFullPlayerShowing || //if the full UI is showing, we can play anything regardless of stream availability
                !(item instanceof VideoPlayablePojo) && FansSdkHelper.Playable.hasAudioStreamOrPreview(item); //else, check stream availability
    }

    //endregion

    private boolean isActivePlayer(IEncorePlayer player) {
        return getActivePlayer() == player;
    }

    /**
     * Audio needs only its capability flag. Both video types also need the full player showing. An
     * unknown type throws, which is why requestLoadToPlayer calls this only after a valid type was
     * chosen.
     */
    private boolean isReadyToLoadMedia(int mediaType) {
        boolean isReady = false;
        switch (mediaType) {
            case MEDIA_TYPE_AUDIO:
                isReady = mCanPlayAudio;
                break;
            case MEDIA_TYPE_VIDEO:
                isReady = mIsFullPlayerShowing && mCanPlayInternalVideo;
                break;
            case MEDIA_TYPE_YOUTUBE:
                isReady = mIsFullPlayerShowing && mCanPlayYoutubeVideo;
                break;
            default:
                throw new IllegalArgumentException("Unexpected mediaType: " + mediaType);
        }
        return isReady;
    }

    /**
     * Released here means PlayerService is no longer in the foreground; onError then stops
     * advancing the queue.
     */
    private boolean isPlayerFullyReleased() {
        return !PlayerService.isForeground();
    }

    //endregion

    /* ==========.  ACTION QUEUING FLOW  ========== */

    //region Action queuing flow helpers

    private void playFromTopInternal(int requestedMediaType) {
        loadFromInternal(0, requestedMediaType, true);
    }

    private void prepareFromTop(int requestedMediaType) {
        loadFromInternal(0, requestedMediaType, false);
    }

    /**
     * The queue is chosen from the shuffle mode at call time, so index must refer to that queue.
     */
    private void loadFromInternal(int index, int requestedMediaType,
                                      boolean autoplay) {
        if (isShuffle()) {
            playFromInternal(index, true, requestedMediaType, autoplay);
        } else {
            playFromInternal(index, false, requestedMediaType, autoplay);
        }
    }

    /**
     * With repeat off the search stops at the end; with repeat on it wraps and checks every slot.
     * The media type is not carried over, so each item gets its own default. When nothing is
     * eligible, a short fake loading state ends in a stop.
     */
    private void loadNextInternal(boolean autoplay) {
        final int nextIndex = getNextAvailableIndex(!isRepeatAll());
        if (nextIndex != -1) {
            if (autoplay) {
                playFrom(nextIndex);
            } else {
                prepareFrom(nextIndex);
            }
        } else {
            Logger.d(TAG, "Not loading next song because there are no more items available for playback");
            onNoItemsAvailable(UI_NO_MORE_ITEMS_FAKE_LOADING_DURATION);
            //will send player change state ev
        }
    }

    /**
     * Same as loadNextInternal, but walks backwards and stops at the top when repeat is off.
     */
    private void loadPrevInternal(boolean autoplay) {
        final int prevIndex = getPrevAvailableIndex(!isRepeatAll());
        if (prevIndex != -1) {
            if (autoplay) {
                playFrom(prevIndex);
            } else {
                prepareFrom(prevIndex);
            }
        } else {
            Logger.d(TAG, "Not loading next song because there are no more items available for playback");
            onNoItemsAvailable(UI_NO_MORE_ITEMS_FAKE_LOADING_DURATION);
            //will send player change state ev
        }
    }

    /**
     * Routes the error through onError with the active player, so while the service is in the
     * foreground the completion listener advances to the next item or stops.
     */
    private void notifyError(String desc) {
        Logger.e(TAG, "Error: " + desc);
        onError(getActivePlayer(), new PlayerError(desc, true));
    }

    //endregion

    /* ==========.  ACTION IMPLS  ========== */

    //region Action impls

    private void playFromInternal(int index, boolean playFromShuffledList, int mediaType,
                                  boolean startPlaying) {
        final ArrayList<PlayablePojo> list = playFromShuffledList ? mShuffledQueue : mPlayQueue;

        if (index >= list.size()) {
            final int lastIndex = Math.max(0, list.size() - 1);
            updateIndexInternal(lastIndex, playFromShuffledList);
            Logger.w(TAG, "playFrom called with > size index: " + index + " (" + list.size() + ")");
            index = lastIndex;
        } else if (index < 0) {
            updateIndexInternal(0, playFromShuffledList);
            Logger.w(TAG, "playFrom called with < 0 index: " + index);
            index = 0;
        } else {
            updateIndexInternal(index, playFromShuffledList);
        }

        PlayablePojo playable = list.get(index);
        Logger.d(TAG, "Loading playable @ " + index + ": " + playable.title);
        requestLoadToPlayer(playable, startPlaying, mediaType);
    }

    /**
     * Stores the requested type in mMediaType so the capability callback knows which type to wait
     * for. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than an activity.
     */
    private void requestFullPlayerUi(PlayablePojo item, int mediaType) {
        mMediaType = mediaType;

        Logger.i(TAG, "Requesting full screen player UI to play currently unavailable media type: " +
                AppUtils.getStringMediaType(mediaType));

        Context ctx = Encore.get().getAppContext();

        Intent intentUi = new Intent(ctx, PlayerActivity.class);
        intentUi.putExtra(PlayerActivity.KEY_EXTRA_IS_PLAYER_BAR_HIDDEN, false);
        intentUi.putExtra(PlayerActivity.KEY_EXTRA_PLAYABLE, item);
        intentUi.putExtra(PlayerActivity.KEY_EXTRA_LIST_MODE, false);
        intentUi.putExtra(PlayerActivity.KEY_EXTRA_VIDEO_MODE, false);
        intentUi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mWaitingForMediaTypeReady = true; //accept one inbound request to load to player - this will be called when the selected media type is ready
        ctx.startActivity(intentUi);
    }

    /**
     * The flag is cleared first, so a load that follows does not post the same update again.
     */
    private void sendQueueUpdateEvHelper(boolean isListModeQueueOnly) {
        mPendingQueueUpdateEv = false;
        EventBus.get().postOnMainThread(new PlayerQueueUpdateEv(getShuffleAwareQueue(), getQueueTimestamp(), isListModeQueueOnly, getCurrentPlayable(), getShuffleAwareIndex(), getCurrentMediaType()));
    }

    private void requestLoadToPlayer(PlayablePojo targetPlayable, boolean startPlaying) {
        requestLoadToPlayer(targetPlayable, startPlaying, -1);
    }

    /**
     * Null targets are logged and ignored. Otherwise it sets mCurrentPlayable and the stream
     * flags, keeps a valid requested type or falls back to the default, and makes the matching
     * player active. It then posts any pending queue update, PlayMediaEv and a preparing
     * notification, registers the play, and finally loads, prepares or opens the full player
     * screen.
     */
    private void requestLoadToPlayer(PlayablePojo targetPlayable, boolean autoplay, int requestedMediaType) {
        if (targetPlayable == null) {
            String desc = "requestLoadToPlayer invoked with null playable";
            FabricHelper.logException(new FabricHelper.LogException(desc));
            Logger.e(TAG, desc);
            return;
        }

        // Cleared at the start of every load; requestFullPlayerUi at the end sets it again if this
        // type still cannot play.
        mWaitingForMediaTypeReady = false;

        FansPlayablePojo newPlayable;

        if (targetPlayable instanceof FansPlayablePojo) {
            newPlayable = (FansPlayablePojo) targetPlayable;
        } else {
            AppUtils.throwOrLog(TAG, "Received play request with non Fans playable item: " + targetPlayable);
            newPlayable = new FansPlayablePojo(targetPlayable);
        }

        // Social info and the library cache are updated before the playable becomes current, so
        // events posted below carry the enriched object.
        SocialManager.get().injectSocialInfo(newPlayable);
        LibraryDataManager.get().getCacheHelper().updateItem(newPlayable);
        mCurrentPlayable = newPlayable;

        // These flags must be set before the media type check below, which reads them instead of
        // the playable.
        mHasAudioStream = FansSdkHelper.Playable.hasAudioStreamOrPreview(newPlayable);
        mHasInternalVideoStream = FansSdkHelper.Streams.hasInternalVideoStream(newPlayable.stream);
        mHasExternalVideoStream = FansSdkHelper.Streams.hasExternalVideoStream(newPlayable.stream);

        final IEncorePlayer desiredPlayer;

        int targetMediaType = requestedMediaType;
        // For example, a non-video playable with only an audio stream requested as VIDEO fails the
        // check and falls back to AUDIO.
        if (targetMediaType < 0 || !isValidMediaTypeForCurrentPlayable(targetMediaType)) {
            targetMediaType = getDefaultMediaTypeHelper(newPlayable, mHasAudioStream, mHasInternalVideoStream, mHasExternalVideoStream);
        }

        // onError may already advance to the next item inside notifyError; the events below are
        // still posted for this playable afterwards, with AUDIO as the type.
        if (targetMediaType == -1) {
            notifyError("requested playable has no streams (" + newPlayable + ")");
            desiredPlayer = null;
        } else if (targetMediaType == MEDIA_TYPE_YOUTUBE) {
            mMediaType = targetMediaType;
            desiredPlayer = switchToPlayer(PLAYER_YOUTUBE);
        } else {
            mMediaType = targetMediaType;
            desiredPlayer = switchToPlayer(PLAYER_INTERNAL);
        }

        // Posted before PlayMediaEv so listeners see the new queue before the item that is about
        // to play.
        if (mPendingQueueUpdateEv) {
            sendQueueUpdateEvHelper(false);
        }

        EventBus.get().postOnMainThread(new PlayMediaEv(newPlayable, getShuffleAwareIndex(), targetMediaType == -1 ? MEDIA_TYPE_AUDIO : targetMediaType));

        EventBus.get().postOnMainThread(new MediaNotificationEv(newPlayable, autoplay ? Constants.Player.PlayState.PREPARING_TO_PLAY : Constants.Player.PlayState.PREPARING_TO_PAUSE, mBlockInteractions ? MediaNotificationEv.HIDE_NOTIFICATION : MediaNotificationEv.SHOW_NOTIFICATION));

        if (desiredPlayer != null) {
            // One registerPlay per load request, except the single one skipped after an automatic
            // advance.
            if (!mIgnoreNextPlayStats) {
                StatsMgr.get().registerPlay(newPlayable, targetMediaType);
            } else {
                mIgnoreNextPlayStats = false;
            }
            // When the type cannot play yet, the full player screen is opened and the actual load
            // waits for onMediaPlaybackCapabilityChange.
            if (isReadyToLoadMedia(targetMediaType)) {
                if (autoplay) {
                    desiredPlayer.load(newPlayable, targetMediaType);
                } else {
                    desiredPlayer.prepare(newPlayable, targetMediaType);
                }
            } else {
                requestFullPlayerUi(newPlayable, targetMediaType);
            }
        }
    }

    /**
     * Video playables prefer internal video, then YouTube, then audio; other items prefer audio,
     * then internal video, then YouTube. For example, an audio item with only a YouTube stream
     * gets YOUTUBE, and -1 means no stream at all.
     */
    private int getDefaultMediaTypeHelper(PlayablePojo item, boolean hasAudioStream, boolean hasInternalVideoStream, boolean hasExternalVideoStream) {
        final boolean preferVideoByDefault = item instanceof VideoPlayablePojo;

        if (preferVideoByDefault) {
            if (hasInternalVideoStream || hasExternalVideoStream) {
                return hasInternalVideoStream ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_YOUTUBE;
            } else if (hasAudioStream) {
                return MEDIA_TYPE_AUDIO;
            }
        } else {
            if (hasAudioStream || hasInternalVideoStream) {
                return hasAudioStream ? MEDIA_TYPE_AUDIO : MEDIA_TYPE_VIDEO;
            } else if (hasExternalVideoStream) {
                return MEDIA_TYPE_YOUTUBE;
            }
        }
        return -1;
    }

    /**
     * Uses the stream flags of the playable most recently loaded, not an item passed in.
     */
    private boolean isValidMediaTypeForCurrentPlayable(int mediaType) {
        switch (mediaType) {
            case MEDIA_TYPE_AUDIO: return mHasAudioStream;
            case MEDIA_TYPE_VIDEO: return mHasInternalVideoStream;
            case MEDIA_TYPE_YOUTUBE: return mHasExternalVideoStream;
            default: return false;
        }
    }

    /**
     * Returns -1 on a miss, which includes the window after the caches are cleared and before the
     * background rebuild refills them.
     */
    private int quickFindPos(String id, boolean shuffledQueue) {
        Integer cachedPos = shuffledQueue ? mShuffledQueuePosCache.get(id) : mPlayQueuePosCache.get(id);
        return cachedPos != null ? cachedPos : -1;
    }

    /**
     * Returns the first index whose item equals the given one, or -1.
     */
    private int slowFindPos(PlayablePojo item, boolean shuffledQueue) {
        List<PlayablePojo> list = shuffledQueue ? mShuffledQueue : mPlayQueue;
        for (int i = 0; i < list.size(); i++) {
            if (item.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The flag changes before release, so any callback the old player makes during release() is
     * already treated as coming from an inactive player and is only logged.
     */
    private IEncorePlayer switchToPlayer(@PlayerType int newActivePlayer) {
        if (newActivePlayer != mActivePlayer) {
            Logger.d(TAG, "Switching to player: " + (newActivePlayer == PLAYER_INTERNAL ? "internal" : "youtube"));
            final IEncorePlayer prevPlayer = getActivePlayer();
            mActivePlayer = newActivePlayer;
            prevPlayer.release();
        }
        return getActivePlayer();
    }

    private void updateIndexInternal(int index, boolean isShuffled) {
        if (isShuffled) {
            mShuffleIndex = index;
        } else {
            mCurrentIndex = index;
        }
    }

    /**
     * Caches are cleared right away so lookups miss and fall back to scans until the rebuild
     * finishes. Copies are passed so the background thread does not read lists that keep changing
     * here. isShuffleOnly leaves the play queue cache intact.
     */
    private void updatePositionCaches(ArrayList<PlayablePojo> playQueue, ArrayList<PlayablePojo> shuffledQueue, boolean isShuffleOnly) {
        mShuffledQueuePosCache.clear();
        if (!isShuffleOnly) {
            mPlayQueuePosCache.clear();
        }
        mExecutor.submit(new UpdatePosCacheRunnable(playQueue != null ? new ArrayList<>(playQueue) : null,
                new ArrayList<>(shuffledQueue), isShuffleOnly));
    }

    /**
     * Refills the caches from the copied lists on the executor thread. When both lists are rebuilt
     * they must have the same size, otherwise it throws and submit keeps the exception in its
     * Future. With duplicate ids the later index wins, so an id at indexes 1 and 3 maps to 3.
     */
    private class UpdatePosCacheRunnable implements Runnable {
        ArrayList<PlayablePojo> playQueue;
        ArrayList<PlayablePojo> shuffledQueue;
        boolean shuffleOnly;

        public UpdatePosCacheRunnable(ArrayList<PlayablePojo> queue, ArrayList<PlayablePojo> shuffledQueue, boolean shuffleOnly) {
            this.playQueue = queue;
            this.shuffledQueue = shuffledQueue;
            this.shuffleOnly = shuffleOnly;
        }

        @Override
        public void run() {
            int sizeShuffle = shuffledQueue.size();
            mShuffledQueuePosCache.clear();
            // For a shuffle-only rebuild there is no play queue copy, so the size check compares
            // the shuffled size with itself and always passes.
            int sizeQueue = sizeShuffle;
            if (!shuffleOnly) {
                mPlayQueuePosCache.clear();
                sizeQueue = playQueue.size();
            }

            if (sizeQueue != sizeShuffle) {
                throw new IllegalArgumentException("play queue and shuffle queue must be of same size: " + sizeQueue + "/" + sizeShuffle);
            }

            for (int i = 0; i < sizeShuffle; i++) {
                if (!shuffleOnly) {
                    mPlayQueuePosCache.put(playQueue.get(i).getId(), i);
                }
                mShuffledQueuePosCache.put(shuffledQueue.get(i).getId(), i);
            }
        }
    }

    /**
     * elapsedRealtime is monotonic milliseconds since boot, so it is not affected by wall clock
     * changes.
     */
    private void updateActiveQueueTimestamp() {
        mQueueChangeTimestamp = SystemClock.elapsedRealtime();
    }

    /**
     * A null or empty list returns false and leaves everything unchanged. Otherwise it copies the
     * list into the play queue, resets both indexes to 0 and rebuilds the shuffled queue and both
     * caches. It posts no event itself; callers set mPendingQueueUpdateEv when they want one.
     */
    private boolean updateQueueInternal(List<? extends PlayablePojo> list, int shuffledIndexToPlay) {
        boolean queueUpdateSuccess = false;
        if (list != null && list.size() != 0) {
            mPlayQueue.clear();
            mPlayQueue.addAll(list);

            mCurrentIndex = 0;
            mShuffleIndex = 0;
            // A negative index means no item is pinned at the head. The shuffle-only cache rebuild
            // is skipped because the next step rebuilds both caches.
            updateShuffledQueue(mPlayQueue, shuffledIndexToPlay >= 0, shuffledIndexToPlay, false);
            updatePositionCaches(mPlayQueue, mShuffledQueue, false);
            updateActiveQueueTimestamp();
            queueUpdateSuccess = true;
            Logger.d(TAG, "New list has " + mPlayQueue.size() + " items");
        }
        return queueUpdateSuccess;
    }

    /**
     * Without a pinned item the shuffled queue is a random permutation. With one, that item comes
     * first and the rest are shuffled: [A, B, C, D] with index 2 gives [C] followed by a shuffle
     * of A, B and D. mShuffleIndex always ends at 0, pointing at the pinned item when there is
     * one.
     */
    private void updateShuffledQueue(ArrayList<PlayablePojo> rawList, boolean indexToPlayIsCurrent, int shuffledIndexToPlay, boolean updatePositionCache) {
        mShuffledQueue = new ArrayList<>(rawList.size());
        if (!indexToPlayIsCurrent) {
            mShuffledQueue = new ArrayList<>(rawList);
            Collections.shuffle(mShuffledQueue);
        } else {
            // keep the item to play at the head of the shuffled queue
            mShuffledQueue = new ArrayList<>(rawList.size());
            if (rawList.size() > 0) {
                for (int i = 0; i < rawList.size(); i++) {
                    if (i != shuffledIndexToPlay) {
                        mShuffledQueue.add(rawList.get(i));
                    }
                }
                Collections.shuffle(mShuffledQueue);
                mShuffledQueue.add(0, rawList.get(shuffledIndexToPlay));
            }
        }

        if (updatePositionCache) {
            updatePositionCaches(null, mShuffledQueue, true);
        }
        mShuffleIndex = 0;
    }

    /**
     * Cancels any earlier delayed stop, shows a preparing state in both the player and the
     * notification for the given duration, then stops as not user-initiated, so the notification
     * stays visible.
     */
    private void onNoItemsAvailable(long fakeLoadingDuration) {
        mUiHandler.removeCallbacks(mStopAndReleasePlayersRunnable);
        EventBus.get().postOnMainThread(new PlayStateEv(Constants.Player.PlayState.PREPARING_TO_PLAY));
        EventBus.get().postOnMainThread(new MediaNotificationEv(mCurrentPlayable, Constants.Player.PlayState.PREPARING_TO_PLAY, mBlockInteractions ? MediaNotificationEv.HIDE_NOTIFICATION : MediaNotificationEv.SHOW_NOTIFICATION));
        mUiHandler.postDelayed(mStopAndReleasePlayersRunnable, fakeLoadingDuration);
    }

    //endregion

    /* ==========.  PLAYER MANAGER LISTENER IMPLS  ========== */

    //region PlayerManager listener impls

    @Override
    public void onAudioFocusChange(IEncorePlayer player, AudioFocusInfo audioFocusInfo) {
        // Focus changes are forwarded from either player, without the active-player check the
        // other callbacks use.
        Logger.d(TAG, "audio focus changed: " + audioFocusInfo);
        EventBus.get().postOnMainThread(new AudioFocusEv(audioFocusInfo));
    }

    @Override
    public void onBufferingChange(IEncorePlayer player, boolean isBuffering) {
        if (isActivePlayer(player)) {
            Logger.d(TAG, "is buffering? " + isBuffering);
            EventBus.get().postOnMainThread(new MediaBufferEv(isBuffering));
        } else {
            Logger.d(TAG, "is buffering? " + isBuffering + "(from inactive player)");
        }
    }

    @Override
    public void onMediaStartedLoading(IEncorePlayer player, MediaInfo info, boolean autoplay) {
        if (isActivePlayer(player)) {
            Logger.d(TAG, AppUtils.getStringMediaType(info.type) + " media started loading (will play when ready? " + autoplay + ")");

            // mMediaType follows the type the player actually started loading, which can differ
            // from what was requested.
            mMediaType = info.type;

            EventBus.get().postOnMainThread(new PlayStateEv(autoplay ? Constants.Player.PlayState.PREPARING_TO_PLAY : Constants.Player.PlayState.PREPARING_TO_PAUSE));
            EventBus.get().postOnMainThread(new MediaLoadingEv(info));
            EventBus.get().postOnMainThread(new MediaNotificationEv(info.playable, autoplay ? Constants.Player.PlayState.PREPARING_TO_PLAY : Constants.Player.PlayState.PREPARING_TO_PAUSE, mBlockInteractions ? MediaNotificationEv.HIDE_NOTIFICATION : MediaNotificationEv.SHOW_NOTIFICATION));
        } else {
            Logger.d(TAG, AppUtils.getStringMediaType(info.type) + " media started loading (from inactive player)");
        }
    }

    @Override
    public void onMediaLoaded(IEncorePlayer player, MediaInfo info) {
        if (isActivePlayer(player)) {
            Logger.d(TAG, AppUtils.getStringMediaType(info.type) + " media loaded");
            mMediaType = info.type;
            EventBus.get().postOnMainThread(new MediaLoadedEv(info));
        } else {
            Logger.d(TAG, AppUtils.getStringMediaType(info.type) + " media loaded (from inactive player)");
        }
    }

    /**
     * A bus event is posted only when a flag actually changes, and unknown types are ignored. If a
     * load is waiting and mMediaType is now ready, the current playable is loaded with autoplay;
     * requestLoadToPlayer clears the wait flag, so this happens once per request.
     */
    @Override
    public void onMediaPlaybackCapabilityChange(IEncorePlayer player, int mediaType, boolean canPlay) {
        switch (mediaType) {
            case MEDIA_TYPE_AUDIO:
                if (mCanPlayAudio != canPlay) EventBus.get().postOnMainThread(new MediaPlaybackCapabilityChangeEv(MEDIA_TYPE_AUDIO, canPlay));
                mCanPlayAudio = canPlay;
                break;
            case MEDIA_TYPE_VIDEO:
                if (mCanPlayInternalVideo != canPlay) EventBus.get().postOnMainThread(new MediaPlaybackCapabilityChangeEv(MEDIA_TYPE_VIDEO, canPlay));
                mCanPlayInternalVideo = canPlay;
                break;
            case MEDIA_TYPE_YOUTUBE:
                if (mCanPlayYoutubeVideo != canPlay) EventBus.get().postOnMainThread(new MediaPlaybackCapabilityChangeEv(MEDIA_TYPE_YOUTUBE, canPlay));
                mCanPlayYoutubeVideo = canPlay;
                break;
        }
        Logger.d(TAG, AppUtils.getStringMediaType(mediaType) + " media playback capability changed to " + canPlay);
        if (mWaitingForMediaTypeReady && isReadyToLoadMedia(mMediaType)) { //if we were waiting for the requested mediaType to be available, and it is now, load to player
            Logger.i(TAG, "The capability to play the media type we were waiting for (" + AppUtils.getStringMediaType(mMediaType) + ") has become available..doing it now");
            requestLoadToPlayer(mCurrentPlayable, true, mMediaType);
        }
    }

    @Override
    public void onMediaStarted(IEncorePlayer player, MediaInfo info) {
        if (isActivePlayer(player)) {
            Logger.d(TAG, "Media playback started");
            // VideoRenderStartEv is only posted for internal video, not for audio or YouTube.
            if (mMediaType == MEDIA_TYPE_VIDEO) {
                EventBus.get().postOnMainThread(new VideoRenderStartEv());
            }
            EventBus.get().postOnMainThread(new MediaPlaybackStartedEv(info));
        } else {
            Logger.d(TAG, "Media playback started (from inactive player)");
        }
    }

    @Override
    public void onMediaEnded(IEncorePlayer player, MediaInfo info) {
        if (isActivePlayer(player)) {
            Logger.d(TAG, "Media playback ended");
            // The completion listener runs before MediaPlaybackEndedEv is posted, so the next item
            // may already be requested when listeners receive the end event.
            mOnCompletionListener.onCompletion(false);
            EventBus.get().postOnMainThread(new MediaPlaybackEndedEv(info));
        } else {
            Logger.d(TAG, "Media playback ended (from inactive player)");
        }
    }

    @Override
    public void onProgressChange(IEncorePlayer player, int position, int duration) {
        if (isActivePlayer(player)) {
            Logger.v(TAG, "onProgressChange: " + position + "/" + duration);
            EventBus.get().postOnMainThread(new MediaPositionEv(position, duration));
        } else {
            Logger.v(TAG, "onProgressChange: " + position + "/" + duration + " (from inactive player)");
        }
    }

    @Override
    public void onPause(IEncorePlayer player) {
        if (isActivePlayer(player)) {
            Logger.d(TAG, "onPause");
            EventBus.get().postOnMainThread(new MediaNotificationEv(mCurrentPlayable, Constants.Player.PlayState.PAUSED, mBlockInteractions ? MediaNotificationEv.HIDE_NOTIFICATION : MediaNotificationEv.SHOW_NOTIFICATION));
            EventBus.get().postOnMainThread(new PlayStateEv(Constants.Player.PlayState.PAUSED));
        } else {
            Logger.d(TAG, "onPause (from inactive player)");
        }
    }

    @Override
    public void onPlay(IEncorePlayer player) {
        if (isActivePlayer(player)) {
            Logger.d(TAG, "onPlay");
            EventBus.get().postOnMainThread(new MediaNotificationEv(mCurrentPlayable, Constants.Player.PlayState.PLAYING, mBlockInteractions ? MediaNotificationEv.HIDE_NOTIFICATION : MediaNotificationEv.SHOW_NOTIFICATION));
            EventBus.get().postOnMainThread(new PlayStateEv(Constants.Player.PlayState.PLAYING));
        } else {
            Logger.d(TAG, "onPlay (from inactive player)");
        }
    }

    @Override
    public void onStop(IEncorePlayer player) {
        if (isActivePlayer(player)) {
            Logger.d(TAG, "onStop");
            EventBus.get().postOnMainThread(new MediaNotificationEv(mCurrentPlayable, Constants.Player.PlayState.STOPPED, mBlockInteractions ? MediaNotificationEv.HIDE_NOTIFICATION : MediaNotificationEv.SHOW_NOTIFICATION));
            EventBus.get().postOnMainThread(new PlayStateEv(Constants.Player.PlayState.STOPPED));
        } else {
            Logger.d(TAG, "onStop (from inactive player)");
        }
    }

    @Override
    public void onError(IEncorePlayer player, PlayerError error) {
        if (isActivePlayer(player)) {
            Logger.w(TAG, "onError: " + error.desc + "; load next? " + error.loadNext);

            // Advancing depends only on the service state and the completion rules; loadNext
            // appears only in the log, and errors from the inactive player are only logged.
            if (isPlayerFullyReleased()) {
                Logger.w(TAG, "player has been released already. Not loading next..");
            } else {
                mOnCompletionListener.onCompletion(true);
            }
        } else {
            Logger.w(TAG, "onError (inactive player): " + error.desc + "; load next? " + error.loadNext);
        }
    }

    //endregion

}
