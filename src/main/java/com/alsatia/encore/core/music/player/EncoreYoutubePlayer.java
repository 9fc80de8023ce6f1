/*
 * Adapts the YouTube Android player to the IEncorePlayer interface. A bound fragment is
 * initialized, and the lifecycle listener receives the created YouTubePlayer and wires the
 * state-change and playback listeners into it. Those callbacks turn YouTube events into
 * mPlayState, mIsInPlaybackState and calls on the IEncorePlayerManager. Load and prepare requests
 * pass through loadInternal, which checks the playable and then issues loadVideo or cueVideo. If
 * the SDK reports the player as released, loadInternal stores the request as pending and
 * re-initializes the fragment, so onPlayerCreated replays it. While playing, a runnable on
 * Encore's threaded handler polls the position every PROGRESS_UPDATE_INTERVAL milliseconds.
 */
package com.alsatia.encore.core.music.player;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.YoutubeErrorRecoverReqEv;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayer;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public class EncoreYoutubePlayer implements IEncorePlayer{

    private static final String TAG = EncoreYoutubePlayer.class.getSimpleName();

    /* Workaround for streams not getting into loading state causing them to skip the preparing to play state.
     * When true, emulate a loading event on the first load/prepare request after the player is created
     */
    private static final boolean FIRST_LOADING_EVENT_WORKAROUND = true;
    /**
     * Delay in milliseconds between progress polls; 350 gives roughly three onProgressChange calls
     * per second while playing.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 350;

    /* if true, the YT default player style is used while fullscreen */
    public static final boolean USE_YOUTUBE_DEFAULT_STYLE_WHILE_FULLSCREEN = true;
    /**
     * Gates the single recovery request posted from onInitializationFailed; the attempt limit
     * itself is in shouldAttemptUserRecovery.
     */
    private static final boolean ATTEMPT_YOUTUBE_INIT_ERRORS_RECOVERY = true;

    /**
     * Receives every state, progress and error notification; it is set once in the constructor and
     * used without null checks.
     */
    IEncorePlayerManager mListener;
    /**
     * Fragment hosting the player, kept so loadInternal can re-initialize it after the SDK has
     * released the player.
     */
    EncoreYoutubePlayerFragment mProvider;

    /**
     * Id reported by the most recent onLoaded callback.
     */
    String mLoadedVideoId = null;

    final YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            // Both paused and playing count as a playback state; isPlaying additionally requires
            // PLAYING.
            mIsInPlaybackState = true;
            mPlayState = Constants.Player.PlayState.PLAYING;
            mListener.onPlay(EncoreYoutubePlayer.this);

            // avoid stacking several progress update loops
            mSchedulingHandler.removeCallbacks(mProgressUpdater);
            // The first poll runs one interval later; mProgressUpdater then reposts itself until
            // it is removed in onStopped or release, or the player throws IllegalStateException.
            mSchedulingHandler.postDelayed(mProgressUpdater, PROGRESS_UPDATE_INTERVAL);
        }

        @Override
        public void onPaused() {
            mIsInPlaybackState = true;
            mPlayState = Constants.Player.PlayState.PAUSED;
            mListener.onPause(EncoreYoutubePlayer.this);
        }

        @Override
        public void onStopped() {
            mIsInPlaybackState = false;
            mPlayState = Constants.Player.PlayState.STOPPED;
            // Only stopping ends the progress loop; during a pause the loop keeps running, but
            // isPlaying() is false so nothing is reported.
            mSchedulingHandler.removeCallbacks(mProgressUpdater);
            mListener.onStop(EncoreYoutubePlayer.this);
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            mIsBuffering = isBuffering;
            mListener.onBufferingChange(EncoreYoutubePlayer.this, isBuffering);
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            // Keeps the reported position current after a seek, because the progress updater only
            // re-reads the position while the YouTube player itself reports playing.
            mLastProgress = newPositionMillis;
        }
    };

    /**
     * True after loaded, started, playing or paused events; false on loading, stop, error, and
     * player creation, failure or release.
     */
    boolean mIsInPlaybackState;

    final YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            mIsInPlaybackState = false;

	        // Both conditions are needed: requestVideoLoadHelper sets mVideoLoadRequested and it
	        // is cleared here, so a synthetic onLoading followed by the SDK's own onLoading for
	        // the same request yields one onMediaStartedLoading.
	        if (mVideoLoadRequested && mCurrentPlayable != null) {
                /*
                 * Only the first loading event after a request to load/prepare a video is notified.
                 */
		        mPlayState = Constants.Player.PlayState.PREPARING_TO_PLAY;
		        mListener.onMediaStartedLoading(
                        EncoreYoutubePlayer.this,
                        new IEncorePlayerManager.MediaInfo(mCurrentPlayable, IEncorePlayerManager.MEDIA_TYPE_YOUTUBE, null),
                        true);
		        // Once set, requestVideoLoadHelper stops faking loading events until
		        // onPlayerCreated clears it for the next player instance.
		        mFirstLoadingEvSent = true;
		        mVideoLoadRequested = false;
	        }
        }

        @Override
        public void onLoaded(String videoId) {
            mLoadedVideoId = videoId;
            mIsInPlaybackState = true;
            mListener.onMediaLoaded(
                    EncoreYoutubePlayer.this,
                    new IEncorePlayerManager.MediaInfo(mCurrentPlayable, IEncorePlayerManager.MEDIA_TYPE_YOUTUBE, null)
            );
        }

        @Override
        public void onAdStarted() {
            // An ad is treated as paused content, so isPlaying() is false and the progress updater
            // reports nothing during it; mIsInPlaybackState is left unchanged.
            mPlayState = Constants.Player.PlayState.PAUSED;
        }

        @Override
        public void onVideoStarted() {
            mIsInPlaybackState = true;
            mListener.onMediaStarted(
                    EncoreYoutubePlayer.this,
                    new IEncorePlayerManager.MediaInfo(mCurrentPlayable, IEncorePlayerManager.MEDIA_TYPE_YOUTUBE, null)
            );

        }

        @Override
        public void onVideoEnded() {
		    mListener.onMediaEnded(
                    EncoreYoutubePlayer.this,
				    new IEncorePlayerManager.MediaInfo(mCurrentPlayable, IEncorePlayerManager.MEDIA_TYPE_YOUTUBE, null)
		    );
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            mIsInPlaybackState = false;
            mPlayState = Constants.Player.PlayState.ERROR;
            // The enum constant name becomes the error message.
            notifyError(errorReason.name());
        }
    };

    YouTubePlayer mYouTubePlayer;
    // Reference to the currently launching or launched playable
    PlayablePojo mCurrentPlayable;

    Constants.Player.PlayState mPlayState = Constants.Player.PlayState.NON_INIT;
    boolean mFirstLoadingEvSent;

    // whether the player is fullscreen; selects the player style when the player is (re)created
    boolean mIsFullscreen;

    // attempt to recover yt errors when possible: at the moment,
    // only one attempt is performed
    int mErrorRecoveryAttemptsCount = 0;

    /* last known playback position (ms) */
    int mLastProgress = 0;
    Handler mSchedulingHandler;

    // is youtube buffering?
    boolean mIsBuffering;
    // was a load request performed or not?
    boolean mVideoLoadRequested;

    /* attempts to load a new video when the youtube player is not yet active may be performed.
     * In this case, this variable stores the request to be performed on the initialized fragment
     */
    private String mPendingVideoId;
    private boolean mPendingStartWhenReady; // true: load, false: cue. used to recreate a load request for mPendingVideoId, if needed

	private void clearPendingVideo() { mPendingVideoId = null; }

	/**
	 * Notifying variant used by user actions; queries such as getCurrentPosition pass false and
	 * stay silent.
	 */
	private boolean checkPlayerAvailable() { return checkPlayerAvailable(true); }

	private boolean checkPlayerAvailable(boolean notify) {
		if (mYouTubePlayer == null) {
			if (notify) notifyError("Player not yet available");
			return false;
		}
		return true;
	}

    private boolean hasPendingVideo() {
        return mPendingVideoId != null;
    }

	private void initInternal(EncoreYoutubePlayerFragment fragment) {
		// A null fragment goes through the same failure path as an SDK failure, so state is reset
		// and any pending video is discarded.
		if (fragment == null) {
			mPlayerLifecycleListener.onInitializationFailed(YouTubeInitializationResult.UNKNOWN_ERROR);
			return;
		}

		fragment.initialize("YOUR_YOUTUBE_API_KEY", mPlayerLifecycleListener);
	}

	private void loadInternal(PlayablePojo playable, int media, boolean loadOrCue) {
		if (media != IEncorePlayerManager.MEDIA_TYPE_YOUTUBE)
			throw new IllegalArgumentException("YoutubePlayer can only play youtube media. "+ AppUtils.getStringMediaType(media) +" is not supported");
		// With no player yet, the request is reported and dropped, not stored as pending; only an
		// IllegalStateException from the SDK leads to the pending path.
		if (!checkPlayerAvailable()) return;

		String videoId = getVideoIdHelper(playable);

		// For example, a playable whose stream or externalVideo is null gets a null id from
		// getVideoIdHelper and is reported here.
		if (TextUtils.isEmpty(videoId)) {
			notifyError("Playable has no external video stream: "+playable);
			return;
		} else if (!FansAvailabilityHelper.isAvailableToUser(playable, false)) {
			notifyError("Playable is not available to user");
			return;
		}

		try {
			requestVideoLoadHelper(playable, videoId, loadOrCue);
		} catch (IllegalStateException e) {
			/*
			The player may be considered valid but already released by the youtube sdk, in which case
			the request throws an IllegalStateException. The request is stored as pending and the player
			re-initialized, so it is performed once the player is created again.
			 */

			Logger.d(TAG, "Player was already released..attempting to reboot it");
			// requestVideoLoadHelper assigned mCurrentPlayable before the SDK call threw, so
			// onPlayerCreated can replay this id with the matching playable.
			updatePendingVideo(videoId, loadOrCue);
			initInternal(mProvider);
		}
	}

	/**
	 * Logs and forwards the message to the manager, for validation failures, SDK errors and a
	 * missing player alike.
	 */
	private void notifyError(String error) {
		Logger.e(TAG, "Error: "+error);
		mListener.onError(this, new IEncorePlayerManager.PlayerError(error, true));
	}

	private void requestVideoLoadHelper(PlayablePojo p, String videoId, boolean loadOrCue) throws IllegalStateException {
		// State is set before calling the SDK so that an onLoading fired by the SDK sees the new
		// playable and the request flag; if the call throws, both stay set.
		mCurrentPlayable = p;
		mVideoLoadRequested = true;
		if (loadOrCue) {
			Logger.d(TAG, "Loading video: "+videoId);
			mYouTubePlayer.loadVideo(videoId);
		} else {
			Logger.d(TAG, "Preparing video: "+videoId);
			mYouTubePlayer.cueVideo(videoId);
		}

		if (mProvider != null) {
			mProvider.updateCurrentLoadedVideoId(videoId);
		}
		/* Fake a loading event if none was received since the player was created */
        if(FIRST_LOADING_EVENT_WORKAROUND && !mFirstLoadingEvSent){
            // Called directly on the caller's thread; since mVideoLoadRequested was just set, this
            // produces onMediaStartedLoading whenever mCurrentPlayable is non-null.
            mPlayerStateChangeListener.onLoading();
        }
	}

	private boolean shouldAttemptUserRecovery() {
		// The counter is only incremented in onInitializationFailed and this class never resets
		// it, so at most one recovery event is posted per instance.
		return mErrorRecoveryAttemptsCount == 0;
	}

	/**
	 * Only one pending request is kept; a later failure overwrites the earlier id and mode.
	 */
	private void updatePendingVideo(String videoId, boolean startWhenReady) {
        mPendingVideoId = videoId;
        mPendingStartWhenReady = startWhenReady;
    }

    /* Player lifecycle callbacks from the fragment */
    final EncoreYoutubePlayerFragment.YoutubePlayerListener mPlayerLifecycleListener = new EncoreYoutubePlayerFragment.YoutubePlayerListener() {
        @Override
        public void onPlayerCreated(YouTubePlayer player, boolean wasRestored) {
            Logger.i(TAG, "Youtube player created. Restored? "+wasRestored);
            // just updating it, we make sure the player is available to start a pending video
            mFirstLoadingEvSent = false;
            mIsInPlaybackState = false;
            mPlayState = Constants.Player.PlayState.NON_INIT;
            updateYoutubePlayer(player, wasRestored);

            // Capability is announced before the pending replay, so the manager learns the player
            // is usable before that video's loading callbacks arrive.
            mListener.onMediaPlaybackCapabilityChange(EncoreYoutubePlayer.this, IEncorePlayerManager.MEDIA_TYPE_YOUTUBE, true);
			if (hasPendingVideo()) {
                Logger.i(TAG, "Youtube player has a pending video.."+ (mPendingStartWhenReady ? "loading " : "preparing ") +mPendingVideoId);
				try {
                    /* Just triggered the load of the last video requested */
					requestVideoLoadHelper(mCurrentPlayable, mPendingVideoId, mPendingStartWhenReady);
				} catch (IllegalStateException e) {
					e.printStackTrace();
                    Logger.w(TAG, "Failed to request pending video load ("+mPendingVideoId+")");
                    notifyError("Failed to load pending video");
				} finally {
                    clearPendingVideo();
                }
            }
        }

        @Override
        public void onInitializationFailed(YouTubeInitializationResult result) {
            boolean userRecoverableError = result.isUserRecoverableError();
            mIsInPlaybackState = false;
            mPlayState = Constants.Player.PlayState.NON_INIT;
            Logger.w(TAG, "Initialization failure: "+result+"; user recoverable: "+userRecoverableError);
	        // A pending request does not survive a failed initialization; load or prepare must be
	        // called again.
	        if (hasPendingVideo()) {
                Logger.w(TAG, "player init discarded pending video: "+mPendingVideoId);
                clearPendingVideo();
            }

            // Only these three results are sent to the crash log; other results fall through and
            // are logged locally only.
            switch(result) {
                case CLIENT_LIBRARY_UPDATE_REQUIRED:
                case DEVELOPER_KEY_INVALID:
                case INVALID_APPLICATION_SIGNATURE:
                    FabricHelper.log("is YT init failure user recoverable? " + userRecoverableError);
                    FabricHelper.logException(new FabricHelper.LogException(), "Youtube initialization failed due to " + result);
                    break;
            }

	        // Example: the first user-recoverable failure raises the count from 0 to 1 and posts
	        // YoutubeErrorRecoverReqEv on the main thread; a second one finds the count non-zero
	        // and posts nothing.
	        if (userRecoverableError && ATTEMPT_YOUTUBE_INIT_ERRORS_RECOVERY && shouldAttemptUserRecovery()) {
		        mErrorRecoveryAttemptsCount++;
		        EventBus.get().postOnMainThread(new YoutubeErrorRecoverReqEv(result));
	        }
        }

        @Override
        public void onPlayerReleased(YouTubePlayer player) {
            Logger.i(TAG, "Youtube player released.");
            mIsInPlaybackState = false;
            mPlayState = Constants.Player.PlayState.NON_INIT;
            mListener.onMediaPlaybackCapabilityChange(EncoreYoutubePlayer.this, IEncorePlayerManager.MEDIA_TYPE_YOUTUBE, false);
            // Dropping the reference makes checkPlayerAvailable fail until onPlayerCreated
            // supplies a new player.
            updateYoutubePlayer(null, false);
        }
    };

    final YouTubePlayer.OnFullscreenListener mOnFullscreenListener = new YouTubePlayer.OnFullscreenListener() {
	    @Override
	    public void onFullscreen(boolean fullscreen) {
		    Logger.i(TAG, "Youtube player is fullscreen? "+fullscreen);
	    }
    };

    final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // This class's state decides whether to report, while the SDK's isPlaying decides
                // whether a fresh position is read; otherwise mLastProgress, possibly set by
                // onSeekTo, is reported.
                if(isPlaying()){
                    if(mYouTubePlayer.isPlaying()){
                        mLastProgress = mYouTubePlayer.getCurrentTimeMillis();
                    }
                    mListener.onProgressChange(
                            EncoreYoutubePlayer.this,
                            mLastProgress,
                            mYouTubePlayer.getDurationMillis()
                    );
                }
                // Reposted even when nothing was reported, so the loop idles through a pause and
                // resumes reporting without a new onPlaying.
                mSchedulingHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
            } catch (IllegalStateException e) {
                // player released
	            return;
            }
        }
    };

    public EncoreYoutubePlayer(@NonNull IEncorePlayerManager audioOnlyManager) {
        // Progress polls posted on this handler run on its thread, not necessarily the main
        // thread.
        mSchedulingHandler = Encore.get().getThreadedHandler();
        mListener = audioOnlyManager;
    }

    /**
     * Initialization is asynchronous: loads and prepares fail with an error until onPlayerCreated
     * delivers the player.
     */
    public void bindPlayer(EncoreYoutubePlayerFragment provider) {
        mProvider = provider;
        initInternal(provider);
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 both before the player exists and after it has been released.
        if(checkPlayerAvailable(false)){
            try{
                return mYouTubePlayer.getCurrentTimeMillis();
            }catch (IllegalStateException e){
                //Ignore: released state
            }
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if(checkPlayerAvailable(false)){
            try{
                return mYouTubePlayer.getDurationMillis();
            }catch (IllegalStateException e){
                //Ignore: released state
            }
        }
        // -1 marks an unknown duration.
        return -1;
    }

    @Override
    public Constants.Player.PlayState getPlayState() {
        return mPlayState;
    }

    @Override
    public boolean isPlaying() {
        return mIsInPlaybackState && mPlayState == Constants.Player.PlayState.PLAYING;
    }

    @Override
    public boolean isPlayingOrPreparingToPlay() {
        return mIsInPlaybackState && (mPlayState == Constants.Player.PlayState.PLAYING || mPlayState == Constants.Player.PlayState.PREPARING_TO_PLAY);
    }

    @Override
    public boolean isInPlaybackState() {
        return mIsInPlaybackState;
    }

    @Override
    public void prepare(PlayablePojo playable, int media) {
        // Cueing loads the video without starting playback.
        loadInternal(playable, media, false);
    }

    @Override
    public void load(PlayablePojo playable, int media) {
        loadInternal(playable, media, true);
    }

    @Override
    public void pause() {
        if(checkPlayerAvailable()){
            try{
                mYouTubePlayer.pause();
            }catch (IllegalStateException e){
                notifyError("Player already released");
            }
        }
    }

    @Override
    public void play() {
        if(checkPlayerAvailable()){
            try{
                mYouTubePlayer.play();
            }catch (IllegalStateException e){
                notifyError("Player already released");
            }
        }
    }

    @Override
    public void seekTo(int milliseconds) {
        if(checkPlayerAvailable()){
            try{
                mYouTubePlayer.seekToMillis(milliseconds);
            }catch (IllegalStateException e){
                notifyError("Player already released");
            }
        }
    }

    @Override
    public void release() {
	    // Clearing first keeps a later onPlayerCreated from replaying an old request.
	    clearPendingVideo();
        try {
            mYouTubePlayer.release();
        } catch (IllegalStateException | NullPointerException e) {
            // player released already
	        return;
        } finally {
            // Runs even on the early return in the catch block, so the progress loop stops
            // whatever state the player is in.
            mSchedulingHandler.removeCallbacks(mProgressUpdater);
        }
    }

    private void updateYoutubePlayer(YouTubePlayer player, boolean restored) {
        mYouTubePlayer = player;
        if(mYouTubePlayer != null){
            mYouTubePlayer.setPlayerStateChangeListener(mPlayerStateChangeListener);
            mYouTubePlayer.setPlaybackEventListener(mPlaybackEventListener);
            mYouTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
            // The style follows mIsFullscreen, so a player recreated while fullscreen keeps the
            // default controls.
            mYouTubePlayer.setPlayerStyle(mIsFullscreen ? YouTubePlayer.PlayerStyle.DEFAULT : YouTubePlayer.PlayerStyle.CHROMELESS);
            mYouTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
            mYouTubePlayer.setManageAudioFocus(true); // yt player itself handles audio focus automatically
            mYouTubePlayer.setShowFullscreenButton(false);
            mYouTubePlayer.setOnFullscreenListener(mOnFullscreenListener);
        }
    }

	private String getVideoIdHelper(PlayablePojo playable) {
		String videoId = null;
		// A null playable or any null link in stream or externalVideo yields null.
		try { videoId = playable.stream.externalVideo.id; }
		catch (NullPointerException e) {}
		return videoId;
	}

	public void setFullscreen(boolean fullscreen) {
		// Stored before the availability check so the flag still applies to a player created
		// later; with no player, an error is still notified.
		mIsFullscreen = fullscreen;

        final boolean isPlayerValid = checkPlayerAvailable();
		try {
			if (isPlayerValid) {
				mYouTubePlayer.setFullscreen(fullscreen);
                if (USE_YOUTUBE_DEFAULT_STYLE_WHILE_FULLSCREEN) {
                    mYouTubePlayer.setPlayerStyle(fullscreen ? YouTubePlayer.PlayerStyle.DEFAULT : YouTubePlayer.PlayerStyle.CHROMELESS);
                }
			}
		} catch (IllegalStateException e) {
			notifyError("Player already released");
		}
	}
}
