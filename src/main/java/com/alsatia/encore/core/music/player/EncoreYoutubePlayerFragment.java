/*
 * Wraps the YouTube support fragment so the player it hands out is kept, reported to a listener,
 * and its video and position are saved on pause and replayed on resume. initialize records the key
 * and listener and sets mInit, and its success callback stores the player that onPause and
 * onResume then use through shouldStoreState and shouldRestoreState. onDestroyView drops the
 * player and all per-view state and sets mViewDestroyed, so the next onCreateView repeats
 * initialize with the saved key and listener. State is stored only when the caller has reported
 * the loaded video through updateCurrentLoadedVideoId.
 */
package com.alsatia.encore.core.music.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * A {@link YouTubePlayerSupportFragment} that handles saving the playback position and state while the app
 * goes to background and resumes it automatically when the app returns to foreground.
 *
 */
public class EncoreYoutubePlayerFragment extends YouTubePlayerSupportFragment
{
    private static final String KEY_BUNDLE_YOUTUBE_PLAYER_STATE = "YouTubePlayerSupportFragment.KEY_PLAYER_VIEW_STATE";

    private static final boolean FEATURE_PERSIST_BUNDLE_STATE = false;
    private static final boolean STORE_ONLY_PLAYER_STATE_BUNDLE = true;
    private static final boolean PAUSE_RESUME_CUSTOM_CONTROLS_WORKAROUND = true;

    public static final boolean YOUTUBE_LAYOUT_INFLATER_WORKAROUND = true;

    private static final String TAG = EncoreYoutubePlayerFragment.class.getSimpleName();

    YouTubePlayerView mYouTubePlayerView;
    /**
     * Set only by the success callback and cleared on failure and in onDestroyView; isPlayerInit
     * just tests this for null.
     */
    YouTubePlayer mYouTubePlayer;
    /**
     * Snapshot taken in onPause and consumed, then cleared, by the next onResume.
     */
    private VideoState mVideoState;
    /**
     * Set only by callers; while null or empty, onPause stores nothing.
     */
    private String mCurrentVideoId;

    private static Bundle sPersistentStateBundle;

    /**
     * onPlayerReleased is called from onDestroyView before the fragment drops its player
     * reference.
     */
    public interface YoutubePlayerListener
    {
        //called when player is created
        void onPlayerCreated(YouTubePlayer player, boolean wasRestored);
        //called when the player initialization fails
        void onInitializationFailed(YouTubeInitializationResult result);

        void onPlayerReleased(YouTubePlayer player);
    }

    YoutubePlayerListener mPlayerEventsListener;
    /**
     * Key and listener are kept so onCreateView and attemptYoutubePlayerInit can repeat
     * initialization.
     */
    private String mApiKey;
    /**
     * Set by the first initialize call and not cleared in this class, so a recreated view
     * re-initializes whenever a destroyed view had been initialized.
     */
    private boolean mInit;
    private boolean mViewDestroyed;

    public EncoreYoutubePlayerFragment()
    {
        super();
    }

    public static EncoreYoutubePlayerFragment newInstance()
    {
        EncoreYoutubePlayerFragment youTubePlayerFragment = new EncoreYoutubePlayerFragment();
        return youTubePlayerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        mYouTubePlayerView = (YouTubePlayerView) super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        Logger.d(TAG, "onCreateView");

        // onDestroyView always nulls the player, so after a view rebuild this holds whenever
        // initialize ran before and the view was torn down.
        if (mInit && mViewDestroyed && mYouTubePlayer == null)
        {
            //initialisation was requested before the view was recreated but no player exists, attempt it again
            initialize(mApiKey, mPlayerEventsListener);
        }

        return mYouTubePlayerView;
    }

    @Override
    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener onInitializedListener)
    {
        // Passing null for the events listener overwrites any listener stored by an earlier call.
        initialize(apiKey, onInitializedListener, null);
    }

    public void initialize(String apiKey, YoutubePlayerListener playerEventsListener)
    {
        initialize(apiKey, null, playerEventsListener);
    }

    /**
     * The success callback reads the field mPlayerEventsListener rather than the parameter, so a
     * later initialize call changes who gets notified even for a pending request.
     */
    private void initialize(final String apiKey, @Nullable final YouTubePlayer.OnInitializedListener onInitializedListener, @Nullable final YoutubePlayerListener playerEventsListener)
    {
        mApiKey = apiKey;
        mPlayerEventsListener = playerEventsListener;
        mInit = true;

        super.initialize(apiKey, new YouTubePlayer.OnInitializedListener()
        {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                    boolean wasRestored)
            {
                // Stored before listeners run, so getYouTubePlayer and isPlayerInit already report
                // the new player inside their callbacks.
                mYouTubePlayer = youTubePlayer;

                if (onInitializedListener != null)
                {
                    onInitializedListener.onInitializationSuccess(provider, mYouTubePlayer, wasRestored);
                }

                if (mPlayerEventsListener != null)
                {
                    mPlayerEventsListener.onPlayerCreated(mYouTubePlayer, wasRestored);
                }

            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                    YouTubeInitializationResult youTubeInitializationResult)
            {
                // Clearing the player lets attemptYoutubePlayerInit retry after a failure.
                mYouTubePlayer = null;

                if (onInitializedListener != null)
                {
                    onInitializedListener.onInitializationFailure(provider, youTubeInitializationResult);
                }

                if (mPlayerEventsListener != null)
                {
                    mPlayerEventsListener.onInitializationFailed(youTubeInitializationResult);
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // A RuntimeException from the parent save is logged and swallowed, so outState may be left
        // only partly filled.
        try {
            super.onSaveInstanceState(outState);
        } catch (RuntimeException e) {
            FabricHelper.logException(e, TAG + " onSaveInstanceState");
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Logger.d(TAG, "onResume");

        // Runs after super.onResume, and only when a player exists and a snapshot was stored.
        if (shouldRestoreState())
        {
            restoreVideoState(mYouTubePlayer);
        }
    }

    @Override
    public void onPause()
    {
        // Captured before super.onPause so the position and playing flag are read before the
        // parent pauses.
        if (shouldStoreState())
        {
            storeVideoState(mYouTubePlayer);
        }

        super.onPause();

        Logger.d(TAG, "onPause");
    }

    @Override
    public void onDestroyView()
    {
        Logger.d(TAG, "onDestroyView");

        // The listener is told before the references below are cleared, so it still receives the
        // live player.
        if (mPlayerEventsListener != null && mYouTubePlayer != null)
        {
            mPlayerEventsListener.onPlayerReleased(mYouTubePlayer);
        }

        mYouTubePlayerView = null;
        mYouTubePlayer = null;
        // Any snapshot not yet restored is discarded, and the video id must be reported again for
        // the new view.
        mVideoState = null;
        mCurrentVideoId = null;
        mViewDestroyed = true;

        super.onDestroyView();
    }

    private boolean shouldStoreState()
    {
        return isPlayerInit() && !TextUtils.isEmpty(mCurrentVideoId);
    }

    private boolean shouldRestoreState()
    {
        return isPlayerInit() && mVideoState != null;
    }

    private void storeVideoState(YouTubePlayer youTubePlayer) {
        try {
            // If the player throws IllegalStateException the error is logged and the previous
            // snapshot, if any, is kept.
            mVideoState = new VideoState(mCurrentVideoId, youTubePlayer.getCurrentTimeMillis(), youTubePlayer.isPlaying());
        } catch (IllegalStateException e) {
            Logger.e(TAG, "storeVideoState: " + e.getMessage());
        }
    }

    private void restoreVideoState(YouTubePlayer youTubePlayer) {
        try {
            if (mVideoState != null && isPlayerInit()) {
                // A playing video is reloaded so it plays from the saved position; a paused one is
                // only cued, for example cueVideo(id, 42000) after pausing at 42 s.
                if (mVideoState.wasPlaying) {
                    youTubePlayer.loadVideo(mVideoState.videoId, mVideoState.positionMs);
                } else {
                    youTubePlayer.cueVideo(mVideoState.videoId, mVideoState.positionMs);
                }
                // Cleared so a later resume does not seek again unless a new pause stored fresh
                // state.
                mVideoState = null; //reset videostate after restoring
            }
        } catch (IllegalStateException e) {
            Logger.e(TAG, "storeVideoState: " + e.getMessage());
        }
    }

    /**
     * attempts to initialise the youtube player if it isn't initialised yet
     */
    public void attemptYoutubePlayerInit()
    {
        // Reuses the last stored key and events listener, which are null if initialize was never
        // called; any OnInitializedListener from an earlier call is not reused.
        if (mYouTubePlayer == null)
        {
            initialize(mApiKey, mPlayerEventsListener);
        }
        else
        {
            Logger.w(TAG, "attemptYoutubePlayerInit: ignored, player is already init");
        }
    }

    public YouTubePlayer getYouTubePlayer()
    {
        return mYouTubePlayer;
    }

    public YouTubePlayerView getYouTubePlayerView()
    {
        return mYouTubePlayerView;
    }

    public boolean isPlayerInit()
    {
        return mYouTubePlayer != null;
    }

    public boolean isPlayerViewInit()
    {
        return mYouTubePlayerView != null;
    }

    public void updateCurrentLoadedVideoId(String videoId)
    {
        mCurrentVideoId = videoId;
    }



    /**
     * Plain holder of the video id, position in milliseconds from getCurrentTimeMillis, and
     * whether playback was running at pause time.
     */
    private static final class VideoState
    {
        public String videoId;
        public int positionMs;
        public boolean wasPlaying;

        public VideoState(String videoId, int postitionMs, boolean wasPlaying)
        {
            this.videoId = videoId;
            this.positionMs = postitionMs;
            this.wasPlaying = wasPlaying;
        }

    }

}
