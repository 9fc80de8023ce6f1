/*
 * Plays audio and video streams through an Android MediaPlayer, with every load, start, pause and
 * stop routed through a stateless4j state machine. Public calls such as load, prepare, play, pause
 * and stop only fire triggers. The entry actions set up in initStateMachine do the real work by
 * calling the *Internal methods, and those methods fire the next trigger themselves: prepareAsync
 * is followed by PREPARE_TO_PLAY or PREPARE_TO_PAUSE, and the player's onPrepared fires PREPARED,
 * which then fires PLAY or PAUSE. The current playable, URI, media type and auto-start flag live
 * in one shared PlayableLoadState that the entry actions read back. Audio focus and a Wi-Fi lock
 * are taken when playback starts and given up on release. Both listeners must be set before the
 * first trigger fires, because entry actions call them without null checks.
 */
package com.alsatia.encore.core.music.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.widget.MediaController;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayer;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Action3;
import com.github.oxo42.stateless4j.transitions.Transition;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters2;

import java.util.Map;

/**
 * Implements MediaPlayerControl so a MediaController can drive it, and OnAudioFocusChangeListener
 * so the AudioManager delivers focus changes to onAudioFocusChange.
 */
@SuppressWarnings({"UnusedDeclaration", "MethodMayBeStatic"})
public class EncoreMediaPlayer implements MediaController.MediaPlayerControl, AudioManager.OnAudioFocusChangeListener, IEncorePlayer {
    private static final String TAG = EncoreMediaPlayer.class.getSimpleName();

    /**
     * Whether to release the media player completely when audio focus is lost, or just stop it.
     * Releasing means we will need to reload the track from the start if we want to resume playback.
     */
    private static final boolean RELEASE_PLAYER_ON_FOCUS_LOST = false;

    private static final boolean SURFACE_STABILITY_WORKAROUND = true;

    public static final boolean UNBIND_SURFACE_ON_DESTROY = true;

    // Delay in milliseconds between progress reports from mUpdatePositionRunnable; at 350 ms a
    // listener gets roughly three updates per second.
    private static final long PROGRESS_UPDATE_INTERVAL = 350;

    // Created lazily by initMediaPlayer on the first resetInternal and set back to null by
    // releaseInternal. Code outside prepareInternal checks it for null or goes through
    // isInPlaybackState before using it.
    private MediaPlayer mMediaPlayer = null;
    // Kept across player instances so that initMediaPlayer and prepareInternal can attach it again
    // to a new or reset player.
    private Surface mSurface = null;

    // Zero means no session id is known yet. The first MediaPlayer, or the temporary one in
    // getAudioSessionId, fixes the value, and every later player is given the same id.
    private int mAudioSession;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    // Last video size reported by the player; replayed to a newly set external size listener when
    // both values are non-zero.
    private int mVideoWidth;
    private int mVideoHeight;

    // True between MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END; cleared by
    // resetInternal and releaseInternal.
    private boolean mIsBuffering = false;
    // Capability answers for MediaPlayerControl; set to true by resetMetadataFlags, and the two
    // seek flags are cleared by MEDIA_INFO_NOT_SEEKABLE.
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    private int mCurrentBufferPercentage = 0;
    // Pending position in ms. seekTo stores it when the player is not in a playback state,
    // preparedInternal applies it, and it is cleared by a successful seek or by onPreMediaLoad.
    // While not in playback, getCurrentPosition reports this value.
    private int mSeekWhenPrepared = 0;

    private final Context mContext;
    // Gets playing, paused, stopped, buffering, seek and progress events; it is called without
    // null checks.
    PlaybackEventListener mPlaybackEventsListener;
    // Gets load, start, end, error and audio-focus notifications; it is called without null
    // checks.
    PlayerStateChangeListener mPlayerStateChangeListener;

    // Extra HTTP headers passed to setDataSource on every prepare; may be null.
    Map<String, String> mHeaders;

    private boolean mHasAudioFocus = false;
    // Records that the current load should auto-start. isPlayingOrPreparingToPlay ORs it with the
    // state, so the answer is already true in plain PREPARING, before PREPARE_TO_PLAY moves the
    // machine on. Cleared on entry to PREPARED, PLAYING, PAUSED and ERROR, and by reset and
    // release.
    private boolean mIsPreparingToPlayHelper;
    // Captured on a focus loss that pauses; it decides whether handleAudioFocusGrant resumes or
    // reloads with auto-start.
    private boolean mPlayWhenFocusIsRecovered = false;

    private boolean mRepeat = false;
    private boolean mShuffle = false;
    // Sent as the second argument of every PlayerError. Set to true on entering PLAYING or
    // PREPARING_TO_PLAY, and set to false on PREPARING_TO_PAUSE and on IDLE re-entry via PAUSE.
    private boolean mLoadNext = true;

    // Background handler taken from Encore; runs the progress runnable.
    private Handler mBgHandler;

    // The last requested playable. A single instance is created once and then updated in place by
    // updateStateFlags.
    private PlayableLoadState mPlayableState;
    private StateMachine<State, Trigger> mStateMachine;
    // High-performance Wi-Fi lock held while preparing and playing, released on pause and on
    // release.
    private WifiManager.WifiLock mWifiLock;
    AudioManager mAudioManager;
    // Caller-supplied size listener; mOnVideoSizeChangedListener forwards player callbacks to it.
    private MediaPlayer.OnVideoSizeChangedListener mExternalOnVideoSizeChangedListener;

    // Keeps the application context for system services and setDataSource. The state machine is
    // built last, so its entry actions find the handler, Wi-Fi lock and audio manager already set.
    public EncoreMediaPlayer(@NonNull final Context context, @Nullable final Map<String, String> headers) {
        mContext = context.getApplicationContext();
        init(context, headers);
        initStateMachine();
    }

    public EncoreMediaPlayer(@NonNull final Context context) {
        this(context, null);
    }

    // Creates no MediaPlayer; the first one is made by resetInternal when a load reaches
    // prepareInternal.
    private void init(final Context context, final Map<String, String> headers) {
        mBgHandler = Encore.get().getThreadedHandler();
        mWifiLock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mHeaders = headers;
    }

    // Configures every state in two passes, first the permit and ignore table and then the entry
    // actions; calling configure again for the same state adds to the same configuration. Entry
    // actions fire further triggers from inside a transition. stateless4j has already switched to
    // the destination before running entry actions, so each nested fire starts from the new state.
    // A trigger that is neither permitted nor ignored in the current state falls to stateless4j's
    // unhandled-trigger handling.
    private void initStateMachine() {
        // Starts in IDLE; no entry action runs for the initial state.
        mStateMachine = new StateMachine<>(State.IDLE);

        // taking advantage of EE's sub-states
        mStateMachine.configure(State.PREPARED)
                .substateOf(State.PLAYBACK);
        // PLAYBACK is only ever a parent, so isInState(PLAYBACK) is true in any of PREPARED,
        // PAUSED and PLAYING.
        mStateMachine.configure(State.PAUSED)
                .substateOf(State.PLAYBACK);
        mStateMachine.configure(State.PLAYING)
                .substateOf(State.PLAYBACK);

        // As sub-states of PREPARING, these two inherit transitions they do not configure
        // themselves. For example, PREPARE_TO_PLAY in PREPARING_TO_PAUSE moves to
        // PREPARING_TO_PLAY through PREPARING's permit.
        mStateMachine.configure(State.PREPARING_TO_PAUSE)
                .substateOf(State.PREPARING);
        mStateMachine.configure(State.PREPARING_TO_PLAY)
                .substateOf(State.PREPARING);

        // general - ignore + complete
        mStateMachine.configure(State.IDLE)
                .ignore(Trigger.PLAYBACK_COMPLETED)
                .permitReentry(Trigger.PAUSE) // just so onEntry is fired in all conditions
                .permitReentry(Trigger.RESET) // id.
                .permit(Trigger.LOAD_MEDIA, State.PREPARING)
                .permit(Trigger.PLAY, State.PREPARING)
                .permit(Trigger.ERROR, State.ERROR);

        // Entered from IDLE by LOAD_MEDIA or PLAY and re-entered by LOAD_MEDIA or PREPARED. The
        // entry action is chosen by trigger, and prepareInternal then leaves for one of the two
        // sub-states. PLAY and PAUSE are ignored here, because auto-start travels as the
        // LOAD_MEDIA argument.
        mStateMachine.configure(State.PREPARING)
                .ignore(Trigger.PAUSE)
                .ignore(Trigger.PLAY)
                .ignore(Trigger.PLAYBACK_COMPLETED)
                .permitReentry(Trigger.PREPARED)
                .permitReentry(Trigger.LOAD_MEDIA)
                .permit(Trigger.PREPARE_TO_PAUSE, State.PREPARING_TO_PAUSE)
                .permit(Trigger.PREPARE_TO_PLAY, State.PREPARING_TO_PLAY)
                .permit(Trigger.RESET, State.IDLE)
                .permit(Trigger.ERROR, State.ERROR);

        // PLAY while preparing to pause moves to PREPARING_TO_PLAY without reloading, so the
        // prepare already under way ends in auto-start.
        mStateMachine.configure(State.PREPARING_TO_PAUSE)
                .ignore(Trigger.PAUSE)
                .ignore(Trigger.PLAYBACK_COMPLETED)
                .permit(Trigger.PREPARED, State.PREPARED)
                .permit(Trigger.PLAY, State.PREPARING_TO_PLAY)
                .permit(Trigger.LOAD_MEDIA, State.PREPARING)
                .permit(Trigger.RESET, State.IDLE)
                .permit(Trigger.ERROR, State.ERROR);

        // PAUSE while preparing to play moves to PREPARING_TO_PAUSE without reloading, so
        // preparedInternal will fire PAUSE instead of PLAY.
        mStateMachine.configure(State.PREPARING_TO_PLAY)
                .ignore(Trigger.PLAY)
                .ignore(Trigger.PLAYBACK_COMPLETED)
                .permit(Trigger.PREPARED, State.PREPARED)
                .permit(Trigger.PAUSE, State.PREPARING_TO_PAUSE)
                .permit(Trigger.LOAD_MEDIA, State.PREPARING)
                .permit(Trigger.RESET, State.IDLE)
                .permit(Trigger.ERROR, State.ERROR);

        // PREPARED is passed through: its entry action fires PLAY or PAUSE at once, depending on
        // the source state.
        mStateMachine.configure(State.PREPARED)
                .ignore(Trigger.PLAYBACK_COMPLETED)
                .permit(Trigger.PLAY, State.PLAYING)
                .permit(Trigger.PAUSE, State.PAUSED)
                .permit(Trigger.LOAD_MEDIA, State.PREPARING)
                .permit(Trigger.RESET, State.IDLE)
                .permit(Trigger.ERROR, State.ERROR);

        // PLAYBACK_COMPLETED returns to PREPARED, whose entry sees PLAYING as the source and fires
        // PAUSE, leaving the finished track in PAUSED.
        mStateMachine.configure(State.PLAYING)
                .ignore(Trigger.PLAY)
                .permit(Trigger.PAUSE, State.PAUSED)
                .permit(Trigger.LOAD_MEDIA, State.PREPARING)
                .permit(Trigger.PLAYBACK_COMPLETED, State.PREPARED)
                .permit(Trigger.RESET, State.IDLE)
                .permit(Trigger.ERROR, State.ERROR);

        // Completion reported while PAUSED goes to IDLE, whose entry releases the player.
        mStateMachine.configure(State.PAUSED)
                .ignore(Trigger.PAUSE)
                .permit(Trigger.PLAY, State.PLAYING)
                .permit(Trigger.LOAD_MEDIA, State.PREPARING)
                .permit(Trigger.RESET, State.IDLE)
                .permit(Trigger.ERROR, State.ERROR)
                .permit(Trigger.PLAYBACK_COMPLETED, State.IDLE);

        // Re-entry on ERROR runs the entry action for every error; only LOAD_MEDIA and RESET lead
        // out.
        mStateMachine.configure(State.ERROR)
                .ignore(Trigger.PAUSE)
                .ignore(Trigger.PLAY)
                .ignore(Trigger.PLAYBACK_COMPLETED)
                .permit(Trigger.LOAD_MEDIA, State.PREPARING)
                .permit(Trigger.RESET, State.IDLE)
                .permitReentry(Trigger.ERROR);

        // this is where the main work is done
        mStateMachine.configure(State.IDLE)
                .onEntry(new Action1<Transition<State, Trigger>>() {
                            @Override
                            public void doIt(final Transition<State, Trigger> transition) {
                                // Runs on every entry, including re-entry through PAUSE or RESET,
                                // so reaching IDLE gives up the player, audio focus and Wi-Fi lock
                                // each time.
                                releaseInternal(true);
                                // The trigger tells the causes apart: PAUSE only arrives here as
                                // an IDLE re-entry, while RESET can come from any state and is the
                                // only cause reported as onStopped.
                                final Trigger trigger = transition.getTrigger();

                                if (trigger == Trigger.PAUSE) {
                                    mLoadNext = false; // TODO: this shouldn't happen here...
                                } else if (trigger == Trigger.RESET) {
                                    mPlaybackEventsListener.onStopped();
                                }
                            }
                        }
                );

        // stateless4j runs only the onEntryFrom action whose trigger matches the transition, so
        // each of the three actions below handles one way in.
        mStateMachine.configure(State.PREPARING)
                .onEntryFrom(Trigger.PREPARED, new Action() {
                            @Override
                            public void doIt() {
                                // A PREPARED that arrives while the machine is still in plain
                                // PREPARING restarts the load from the stored URI and auto-start
                                // flag. With nothing stored there is nothing to reload, so ERROR
                                // is fired.
                                if (mPlayableState != null) {
                                    Logger.d(TAG, "Recovering from bad load by resetting the process");
                                    prepareInternal(mPlayableState.uri, mPlayableState.startWhenReady);
                                } else {
                                    fireTrigger(Trigger.ERROR);
                                }
                            }
                        }
                )
                .onEntryFrom(new LoadMediaTrigger(), new Action3<Uri, Boolean, Transition<State, Trigger>>() {
                            @Override
                            public void doIt(final Uri mediaPath,
                                             final Boolean startWhenReady,
                                             final Transition<State, Trigger> transition) {
                                prepareInternal(mediaPath, startWhenReady);
                            }
                        },
                        Uri.class,
                        Boolean.class
                )
                .onEntryFrom(Trigger.PLAY, new Action() {
                            @Override
                            public void doIt() {
                                // PLAY from IDLE reloads the last playable through loadImpl with
                                // auto-start forced on. That call re-checks availability and fires
                                // LOAD_MEDIA, which re-enters PREPARING. onPreMediaLoad clears any
                                // pending seek, so after stop() a play() starts the track again
                                // from 0.
                                if (mPlayableState != null) {
                                    loadImpl(mPlayableState.playable, mPlayableState.uri, mPlayableState.mediaType, true);
                                } else {
                                    fireTrigger(Trigger.ERROR);
                                }
                            }
                        }
                );

        mStateMachine.configure(State.PREPARING_TO_PLAY)
                .onEntry(new Action() {
                             @Override
                             public void doIt() {
                                 // Reads mPlayableState without a null check. Each path into
                                 // PREPARING shown here either sets it (loadImpl) or checks it
                                 // first (the PREPARED and PLAY actions, handleAudioFocusGrant).
                                 // The final true tells the listener this load will auto-start.
                                 mLoadNext = true;
                                 mIsPreparingToPlayHelper = true;
                                 mPlayerStateChangeListener.onMediaStartedLoading(new IEncorePlayerManager.MediaInfo(mPlayableState.playable,
                                         mPlayableState.mediaType,
                                         mPlayableState.tag),
                                         true);
                             }
                         }
                );

        mStateMachine.configure(State.PREPARING_TO_PAUSE)
                .onEntry(new Action() {
                             @Override
                             public void doIt() {
                                 // Mirror of PREPARING_TO_PLAY; the false argument tells the
                                 // listener the media will stop in PAUSED once prepared.
                                 mLoadNext = false;
                                 mIsPreparingToPlayHelper = false;
                                 mPlayerStateChangeListener.onMediaStartedLoading(new IEncorePlayerManager.MediaInfo(mPlayableState.playable,
                                                                                                                     mPlayableState.mediaType,
                                                                                                                     mPlayableState.tag),
                                                                                  false);
                             }
                         }
                );

        mStateMachine.configure(State.PREPARED)
                .onEntry(new Action1<Transition<State, Trigger>>() {
                             @Override
                             public void doIt(final Transition<State, Trigger> transition) {
                                 mIsPreparingToPlayHelper = false;
                                 // Receives the transition because the follow-up trigger depends
                                 // on which state led here.
                                 preparedInternal(transition);
                             }
                         }
                );

        mStateMachine.configure(State.PLAYING)
                .onEntry(new Action1<Transition<State, Trigger>>() {
                             @Override
                             public void doIt(final Transition<State, Trigger> transition) {
                                 mLoadNext = true;
                                 mIsPreparingToPlayHelper = false;
                                 // Only the first start after a load comes from PREPARED; a resume
                                 // comes from PAUSED and sends no onMediaStarted.
                                 if (transition.getSource() == State.PREPARED) {
                                     // For video on API 17 and above, onMediaStarted is sent
                                     // instead by mOnInfoListener on
                                     // MEDIA_INFO_VIDEO_RENDERING_START. Example: a video load on
                                     // API 21 reaches PLAYING silently, and the listener hears
                                     // about the start at the first rendered frame.
                                     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                                             mPlayableState.mediaType == IEncorePlayerManager.MEDIA_TYPE_AUDIO) {
                                         mPlayerStateChangeListener.onMediaStarted(new IEncorePlayerManager.MediaInfo(mPlayableState.playable,
                                                                                                                      mPlayableState.mediaType,
                                                                                                                      mPlayableState.tag));
                                     }
                                 }
                                 startInternal();
                             }
                         }
                );

        mStateMachine.configure(State.PAUSED)
                .onEntry(new Action() {
                             @Override
                             public void doIt() {
                                 mIsPreparingToPlayHelper = false;
                                 // pauseInternal copes with a player that never started, as
                                 // happens when a prepare without auto-start passes through
                                 // PREPARED.
                                 pauseInternal();
                             }
                         }
                );

        mStateMachine.configure(State.ERROR)
                .onEntry(new Action() {
                             @Override
                             public void doIt() {
                                 // stop() fires RESET from inside this entry action, so the
                                 // machine goes straight on to IDLE and releases the player.
                                 // isInPlaybackState is false in ERROR, so stop skips its seek and
                                 // pause.
                                 mIsPreparingToPlayHelper = false;
                                 Logger.e(TAG, "ERROR: resetting player to idle state");
                                 stop(); // TODO: are we ok with ditching playing / partially loaded media here?
                             }
                         }
                );
    }

    private void logTransition(final Transition<State, Trigger> transition) {
        // Formats a transition as "SOURCE -> DESTINATION (via TRIGGER)" at info level.
        Logger.i(TAG, "State transition: " + transition.getSource() +
                      " -> " + transition.getDestination() + " (via " + transition.getTrigger() + ")");
    }

    @Override
    public boolean isInPlaybackState() {
        // True only with a live player in PREPARED, PAUSED or PLAYING. Calls that query or move
        // the player go through this check, because MediaPlayer throws IllegalStateException
        // outside its prepared states.
        return mMediaPlayer != null && mStateMachine.isInState(State.PLAYBACK);
    }

    private void fireTrigger(final Trigger trigger) {
        Logger.d(TAG, "Firing trigger: " + trigger);
        // Fires synchronously, so entry actions, and any triggers they fire in turn, finish before
        // this returns.
        mStateMachine.fire(trigger);
    }

    private void fireTrigger(final LoadMediaTrigger trigger, final Uri mediaPath, final Boolean startWhenReady) {
        Logger.d(TAG, "Firing trigger: " + trigger.getTrigger() + " with path: " + mediaPath + " (auto start: " + startWhenReady + ")");
        // Set before firing so that isPlayingOrPreparingToPlay already reflects auto-start while
        // PREPARING's entry action runs.
        mIsPreparingToPlayHelper = startWhenReady;
        mStateMachine.fire(trigger, mediaPath, startWhenReady);
    }

    private void fireError(final String msg, final Exception e) {
        Logger.e(TAG, msg);
        e.printStackTrace();
        // Logs the message and stack trace, then moves the machine to ERROR, whose entry resets it
        // to IDLE.
        fireTrigger(Trigger.ERROR);
    }

    private void initMediaPlayer(final Context context) {
        mMediaPlayer = new MediaPlayer();

        // Applies a known session id to the new player; otherwise the new player's own id becomes
        // the shared one.
        if (mAudioSession != 0) {
            mMediaPlayer.setAudioSessionId(mAudioSession);
        } else {
            mAudioSession = mMediaPlayer.getAudioSessionId();
        }

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);

        // A partial wake lock keeps the CPU running during playback with the screen off; the app
        // needs the WAKE_LOCK permission for this.
        mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        // Copies the current repeat setting, because setRepeat only reaches a player that is
        // already in a playback state.
        mMediaPlayer.setLooping(mRepeat);

        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }

        // A fresh player has not yet reported MEDIA_INFO_NOT_SEEKABLE, so all capability flags
        // start as true.
        resetMetadataFlags();
    }

    private void releaseInternal(final boolean releaseAudioFocus) {
        // Stops the progress loop first; the runnable also checks for a null player, because a run
        // may already be in progress.
        mBgHandler.removeCallbacks(mUpdatePositionRunnable);

        // The finally block makes sure focus, the Wi-Fi lock and the flags are cleared even if
        // release() throws.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } finally {
            if (releaseAudioFocus) {
                abandonAudioFocus();
            }
            releaseWiFiLock();
            mIsBuffering = false;
            mIsPreparingToPlayHelper = false;
        }
    }

    // Reuses an existing player by detaching the surface and calling reset(), or creates one when
    // there is none, so mMediaPlayer is non-null afterwards. Unlike releaseInternal, it keeps
    // audio focus and the Wi-Fi lock.
    private void resetInternal() {
        if (mMediaPlayer != null) {
            mBgHandler.removeCallbacks(mUpdatePositionRunnable);
            mMediaPlayer.setSurface(null);
            mMediaPlayer.reset();
        } else {
            initMediaPlayer(mContext);
        }

        mIsPreparingToPlayHelper = false;
        mIsBuffering = false;
    }

    // Runs inside PREPARING's entry action. It resets the player, sets the source with mHeaders
    // and starts an asynchronous prepare whose completion fires PREPARED through
    // mOnPreparedListener. Any exception fires ERROR and returns before the PREPARE_TO_* trigger,
    // so the machine never reaches a sub-state for that load.
    private void prepareInternal(Uri mediaPath, final boolean startWhenReady) {
        resetInternal();
        try {
            acquireWiFiLock();
            mIsPreparingToPlayHelper = startWhenReady;
            mMediaPlayer.setDataSource(mContext, mediaPath, mHeaders);
            // resetInternal detached the surface, so audio loads play without one and only video
            // gets it back.
            if (mSurface != null && mPlayableState != null && mPlayableState.mediaType == IEncorePlayerManager.MEDIA_TYPE_VIDEO) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            fireError("Preparing (setting data source): " + e.getClass().getSimpleName(), e);
            mIsPreparingToPlayHelper = false;
            return;
        }

        // For example, load() passes true and the machine moves to PREPARING_TO_PLAY; prepare()
        // passes false and it moves to PREPARING_TO_PAUSE.
        fireTrigger(startWhenReady ? Trigger.PREPARE_TO_PLAY : Trigger.PREPARE_TO_PAUSE);
    }

    private void preparedInternal(Transition<State, Trigger> transition) {
        // The machine is already in PREPARED, which counts as playback, so seekTo moves the player
        // at once and clears the pending value. Example: permanent focus loss at 42000 ms followed
        // by a reload from IDLE seeks back to 42000 here.
        if (mSeekWhenPrepared != 0) {
            seekTo(mSeekWhenPrepared);
        }

        // Also sent after a completed track, because PLAYBACK_COMPLETED from PLAYING re-enters
        // PREPARED.
        mPlayerStateChangeListener.onMediaLoaded(new IEncorePlayerManager.MediaInfo(mPlayableState.playable, mPlayableState.mediaType, mPlayableState.tag));
        switch (transition.getSource()) {
            // PLAYING as the source means the track finished, and PREPARING_TO_PAUSE means a load
            // without auto-start; both end in PAUSED.
            case PLAYING:
            case PREPARING_TO_PAUSE:
                fireTrigger(Trigger.PAUSE);
                break;
            case PREPARING_TO_PLAY:
                fireTrigger(Trigger.PLAY);
                break;
            // Any other source is only logged, and the machine stays in PREPARED.
            default:
                Logger.w(TAG, "Unexpected transition from: " + transition.getSource() + " to " + transition.getDestination());
                break;
        }
    }

    private void startInternal() {
        if (isInPlaybackState()) { // though technically don't need to, seems safer this way
            try {
                // The grant result is not checked here; the player starts either way, and
                // mHasAudioFocus records the outcome.
                requestAudioFocus();
                acquireWiFiLock();
                mMediaPlayer.start();
                mPlaybackEventsListener.onPlaying();
                // The runnable reposts itself every PROGRESS_UPDATE_INTERVAL until pauseInternal,
                // resetInternal or releaseInternal removes it.
                mBgHandler.post(mUpdatePositionRunnable);
            } catch (IllegalStateException e) {
                fireError("Start internal: IllegalStateException", e);
            }
        }
    }

    private void pauseInternal() {
        if (isInPlaybackState()) { // though technically don't need to, seems safer this way
            try {
                // PAUSED can be entered from PREPARED with a player that never started, so pause()
                // is called only while it is actually playing.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
                // Gives up the Wi-Fi lock but keeps audio focus; focus is only abandoned on entry
                // to IDLE.
                releaseWiFiLock();
                mBgHandler.removeCallbacks(mUpdatePositionRunnable);
                mPlaybackEventsListener.onPaused();
            } catch (IllegalStateException e) {
                fireError("Pause internal: IllegalStateException", e);
            }
        }
    }

    private void resetMetadataFlags() {
        mCanSeekForward = true;
        mCanSeekBack = true;
        mCanPause = true;
    }

    private void acquireWiFiLock() {
        // WifiLock is reference-counted by default, so these guards keep one acquire matched by
        // one release however often each is called.
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    private void releaseWiFiLock() {
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    // Updates the single PlayableLoadState in place after the first load, so every entry action
    // reads the latest request.
    private void updateStateFlags(final PlayablePojo playable, final Uri mediaPath, final int mediaType, final boolean startWhenReady) {
        if (mPlayableState == null) {
            mPlayableState = new PlayableLoadState(playable, mediaPath, mediaType, startWhenReady);
        } else {
            mPlayableState.update(playable, mediaPath, mediaType, startWhenReady);
        }
    }

    private void onPreMediaLoad() {
        // A new load starts at 0. handleAudioFocusGrant fires LOAD_MEDIA without calling this, so
        // the position saved on focus loss survives that reload.
        mSeekWhenPrepared = 0;
    }

    //region Interface
//#############################################################################################
//##  Interface
//#############################################################################################

    @Override
    public void prepare(final PlayablePojo playable, final int mediaType) {
        // Loads without auto-start; the media ends in PAUSED once prepared.
        loadInternal(playable, mediaType, false);
    }

    @Override
    public void load(final PlayablePojo playable, final int mediaType) {
        // Loads with auto-start; the media ends in PLAYING once prepared.
        loadInternal(playable, mediaType, true);
    }

    // Dispatches on media type. A media type outside the three cases does nothing. The YouTube
    // IllegalArgumentException reaches the caller, because only NullPointerException is caught and
    // turned into a listener error.
    private void loadInternal(final PlayablePojo playable, final int mediaType, final boolean startWhenReady) {
        try {
            switch (mediaType) {
                case IEncorePlayerManager.MEDIA_TYPE_AUDIO:
                    loadAudioStream(playable, startWhenReady);
                    break;
                case IEncorePlayerManager.MEDIA_TYPE_VIDEO:
                    loadVideoStream(playable, startWhenReady);
                    break;
                case IEncorePlayerManager.MEDIA_TYPE_YOUTUBE:
                    throw new IllegalArgumentException("EncoreMediaPlayer can only play audio and internal video streams");
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            String errorMsg = "NPE: " + npe;
            Logger.w(TAG, errorMsg);
            completeWithError(errorMsg);
        }
    }

    private void loadAudioStream(@NonNull final PlayablePojo playable, final boolean startWhenReady) {
        Uri songPath;
        final PersistenceManager persistenceManager = PersistenceManager.getInstance();

        // A copy stored on the device takes priority over streaming; its path is parsed straight
        // into a Uri.
        if (persistenceManager.isMediaAvailableOffline(playable)) {
            Logger.d(TAG, "Song offline: loading from local file..");
            songPath = Uri.parse(persistenceManager.getPathForOfflinePlayable(playable));
        } else { // stream
            Logger.d(TAG, "Song online: streaming..");
            // The stream path is built with the current SDK access token; the two boolean flags
            // are passed as given.
            songPath = FansSdkHelper.Playable.getPlayableStreamPath(playable, EncoreSdk.get().getAccessToken(), true, false);
        }

        if (songPath != null) {
            loadImpl(playable, songPath, IEncorePlayerManager.MEDIA_TYPE_AUDIO, startWhenReady);
        } else {
            String errorMsg = "loadAudioStream unable to get a song path to stream (songPath == null)";
            Logger.w(TAG, errorMsg);
            completeWithError(errorMsg);
        }
    }

    private void loadVideoStream(@NonNull final PlayablePojo playable, final boolean startWhenReady) {
        // Video has no offline lookup; it is streamed every time.
        Uri videoPath = FansSdkHelper.Playable.getPlayableStreamPath(playable, EncoreSdk.get().getAccessToken(), false, false);

        if (videoPath != null) {
            loadImpl(playable, videoPath, IEncorePlayerManager.MEDIA_TYPE_VIDEO, startWhenReady);
        } else {
            String errorMsg = "loadVideoStream unable to get an internal video path to stream (videoUrl == null)";
            Logger.w(TAG, errorMsg);
            completeWithError(errorMsg);
        }
    }

    private void loadImpl(@NonNull final PlayablePojo playable, @NonNull final Uri mediaPath, final int mediaType, final boolean startWhenReady) {
        // The state is updated before the availability check, so a refused playable still becomes
        // the current one that toggleVideo and PLAY from IDLE will reuse.
        updateStateFlags(playable, mediaPath, mediaType, startWhenReady);
        if (!FansAvailabilityHelper.isAvailableForPlayback(playable)) {
            String errorMsg = "loadMedia called with playable that's non playable on mobile (not available? no stream? flac? offline? etc.)";
            Logger.w(TAG, errorMsg);
            completeWithError(errorMsg);
        } else {
            onPreMediaLoad();
            // LOAD_MEDIA moves to PREPARING from every state except PREPARING itself, where it
            // re-enters; either way prepareInternal runs with this path.
            fireTrigger(new LoadMediaTrigger(), mediaPath, startWhenReady);
        }
    }

    private void completeWithError(final String errorMsg) {
        // Resets the player in place without firing a trigger, so the state machine keeps its
        // current state, and the listener gets the message together with mLoadNext.
        resetInternal();
        mPlayerStateChangeListener.onError(new IEncorePlayerManager.PlayerError(errorMsg, mLoadNext));
    }

    public void setRepeat(final boolean repeat) {
        mRepeat = repeat;
        if (isInPlaybackState()) {
            // Outside a playback state, the value is applied later by initMediaPlayer or
            // onPrepared.
            mMediaPlayer.setLooping(mRepeat);
        }
    }

    public void setShuffle(final boolean shuffle) {
        mShuffle = shuffle;
    }

    public void setVideoSurface(@Nullable final Surface surface) {
        // Compared by identity. Passing null detaches the current surface from a live player.
        if (surface != mSurface) {
            mSurface = surface;
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        }
    }

    public void setVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
        if (videoSizeChangedListener != mExternalOnVideoSizeChangedListener) {
            mExternalOnVideoSizeChangedListener = videoSizeChangedListener;
            // A newly set listener receives the last known size at once, so it does not wait for
            // the next size change. The player argument may be null at this point.
            if (videoSizeChangedListener != null &&
                    mVideoWidth != 0 &&
                    mVideoHeight != 0) {
                videoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, mVideoWidth, mVideoHeight);
            }
        }
    }

    public void toggleVideo(final boolean showVideo, final boolean startWhenReady) {
        if (mPlayableState != null) {
            Logger.d(TAG, "toggleVideo: " + showVideo + "; start when ready? " + startWhenReady);
            if (startWhenReady) {
                // Reloads the current playable as the other media type through load or prepare;
                // onPreMediaLoad clears any pending seek, so the reload starts at 0.
                load(mPlayableState.playable, showVideo ? IEncorePlayerManager.MEDIA_TYPE_VIDEO : IEncorePlayerManager.MEDIA_TYPE_AUDIO);
            } else {
                prepare(mPlayableState.playable, showVideo ? IEncorePlayerManager.MEDIA_TYPE_VIDEO : IEncorePlayerManager.MEDIA_TYPE_AUDIO);
            }
        }
    }

    public boolean isRepeat() {
        return mRepeat;
    }

    public boolean isShuffle() {
        return mShuffle;
    }

    public boolean hasVideoSurface() {
        return mSurface != null;
    }

    //endregion

    //region MEDIA PLAYER INTERFACE

    @Override
    public void start() {
        // MediaPlayerControl's start maps onto the state machine's PLAY.
        play();
    }

    @Override
    public void pause() {
        fireTrigger(Trigger.PAUSE);
    }

    @Override
    public void play() {
        fireTrigger(Trigger.PLAY);
    }

    public void stop() {
        // In a playback state, the player is rewound and paused before RESET. The listener
        // therefore sees onSeekTo(0) and onPaused before onStopped, and IDLE's entry then releases
        // the player.
        if (isInPlaybackState()) {
            seekTo(0);
            pause();
        }
        fireTrigger(Trigger.RESET);
    }

    @Override
    public int getDuration() {
        // -1 tells the caller no duration is known outside a playback state.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        // Outside playback this is the pending seek. For example, after a permanent focus loss at
        // 42000 ms it returns 42000.
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
    }

    public PlayablePojo getCurrentPlayable() {
        return mPlayableState == null ? null : mPlayableState.playable;
    }

    @Override
    public void seekTo(final int millis) {
        // In playback, the seek happens at once and is reported. Otherwise the value waits for
        // preparedInternal; for example, seekTo(30000) during a prepare lands at 30 s when
        // PREPARED is entered.
        if (isInPlaybackState()) {
            try {
                mMediaPlayer.seekTo(millis);
                mPlaybackEventsListener.onSeekTo(millis);
                mSeekWhenPrepared = 0;
            } catch (IllegalStateException e) {
                fireError("Seek To: IllegalStateException ", e);
            }
        } else {
            mSeekWhenPrepared = millis;
        }
    }

    @Override
    public void release() {
        // Maps to stop(). The object stays usable, because a later load creates a new MediaPlayer.
        stop();
    }

    @Override
    public boolean isPlaying() {
        // Reads the state machine, not the player, so it is true from entry to PLAYING until the
        // next transition out.
        return mStateMachine.isInState(State.PLAYING);
    }

    public boolean isBuffering() {
        return mIsBuffering;
    }

    @Override
    public boolean isPlayingOrPreparingToPlay() {
        // The helper flag also covers plain PREPARING for an auto-start load, before
        // PREPARE_TO_PLAY has fired.
        return isPlaying() || mStateMachine.isInState(State.PREPARING_TO_PLAY) || mIsPreparingToPlayHelper;
    }

    @Override
    public int getBufferPercentage() {
        // 0 while no player exists, so a released player does not report a stale percentage.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        // With no session known, a temporary player is created only to obtain one and is released
        // at once; initMediaPlayer then gives that id to the real player.
        if (mAudioSession == 0) {
            MediaPlayer tempPlayer = new MediaPlayer();
            mAudioSession = tempPlayer.getAudioSessionId();
            tempPlayer.release();
        }
        return mAudioSession;
    }

    public void setPlaybackEventsListener(final PlaybackEventListener playbackEventsListener) {
        mPlaybackEventsListener = playbackEventsListener;
    }

    public void setPlayerStateChangeListener(final PlayerStateChangeListener playerStateChangeListener) {
        mPlayerStateChangeListener = playerStateChangeListener;
    }

    //endregion

    //region Audio Focus Handling
//#############################################################################################
//##  Audio Focus Handling
//#############################################################################################

    private boolean requestAudioFocus() {
        // Asks for lasting focus on the music stream; the listener is told only when focus is
        // granted.
        final int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.w(TAG, "Failed to get audio focus");
            mHasAudioFocus = false;
        } else {
            Logger.i(TAG, "Gained audio focus");
            mHasAudioFocus = true;
            mPlayerStateChangeListener.onAudioFocusChange(new IEncorePlayerManager.AudioFocusInfo(true, false, false));
        }
        return mHasAudioFocus;
    }

    private void abandonAudioFocus() {
        // The listener is told of the loss even if focus was not held.
        mAudioManager.abandonAudioFocus(this);
        mPlayerStateChangeListener.onAudioFocusChange(new IEncorePlayerManager.AudioFocusInfo(false, false, false));
        mHasAudioFocus = false;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // Maps each focus code to the transient and can-duck flags; other codes are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                handleAudioFocusGrant();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                handleAudioFocusLoss(false, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                handleAudioFocusLoss(true, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                handleAudioFocusLoss(true, true);
                break;
        }
    }

    private void handleAudioFocusGrant() {
        // Focus is recorded first, because the reload or resume below can reach startInternal,
        // which requests focus again.
        mHasAudioFocus = true;
        Logger.d(TAG, "Audio focus recovered");
        // In IDLE there is no player, so the stored URI is loaded through LOAD_MEDIA with
        // auto-start only if playback was active before the loss.
        if (mStateMachine.isInState(State.IDLE)) {
            if (mPlayableState != null) {
                fireTrigger(new LoadMediaTrigger(), mPlayableState.uri, mPlayWhenFocusIsRecovered);
            }
        } else if (mStateMachine.isInState(State.PAUSED) && mPlayWhenFocusIsRecovered) {
            fireTrigger(Trigger.PLAY);
        }
        if (mMediaPlayer != null) {
            // Undoes the 0.6 duck volume set by handleAudioFocusLoss.
            mMediaPlayer.setVolume(1.0f, 1.0f);
        }
        mPlayerStateChangeListener.onAudioFocusChange(new IEncorePlayerManager.AudioFocusInfo(true, false, false));
    }

    private void handleAudioFocusLoss(final boolean isTransient, final boolean canDuck) {
        mHasAudioFocus = false;
        Logger.d(TAG, "Audio focus lost. Is transient? " + isTransient + "; can duck? " + canDuck);
        // Ducking lowers the volume to 0.6 and keeps playing; any other loss pauses.
        if (canDuck) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(0.6f, 0.6f);
            }
        } else {
            // Captured before PAUSE changes the state, because afterwards
            // isPlayingOrPreparingToPlay would be false.
            mPlayWhenFocusIsRecovered = isPlayingOrPreparingToPlay();
            fireTrigger(Trigger.PAUSE);
            if (!isTransient) {
                // Read after PAUSE has moved PLAYING to PAUSED, which still counts as playback, so
                // this is the player's real position. Example: a permanent loss at 42000 ms stores
                // 42000 for a later reload.
                mSeekWhenPrepared = getCurrentPosition();
            }
        }
        mPlayerStateChangeListener.onAudioFocusChange(new IEncorePlayerManager.AudioFocusInfo(false, isTransient, canDuck));
    }

    //endregion

    //region Device Playback State
//#############################################################################################
//##  Device Playback State
//#############################################################################################

    @Override
    public Constants.Player.PlayState getPlayState() {
        Constants.Player.PlayState state;
        // PREPARED and PAUSED both map to PAUSED, and plain PREPARING counts as preparing to play.
        // PLAYBACK is never the current state, so only an unknown value reaches the default case.
        switch (mStateMachine.getState()) {
            case PLAYING:
                state = Constants.Player.PlayState.PLAYING;
                break;
            case PREPARING_TO_PAUSE:
                state = Constants.Player.PlayState.PREPARING_TO_PAUSE;
                break;
            case PREPARING_TO_PLAY:
            case PREPARING:
                state = Constants.Player.PlayState.PREPARING_TO_PLAY;
                break;
            case IDLE:
                state = Constants.Player.PlayState.STOPPED;
                break;
            case PREPARED:
                state = Constants.Player.PlayState.PAUSED;
                break;
            case PAUSED:
                state = Constants.Player.PlayState.PAUSED;
                break;
            case ERROR:
                state = Constants.Player.PlayState.ERROR;
                break;
            default:
                Logger.w(TAG, "Unexpected play state: " + mStateMachine.getState() + "; returning default");
                state = Constants.Player.PlayState.NON_INIT;
                break;
        }

        return state;
    }

    //endregion

    //region Media Player Listeners
//#############################################################################################
//##  Media Player Listeners
//#############################################################################################

    private final MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Read before the trigger because, from PAUSED, PLAYBACK_COMPLETED leads to IDLE,
            // which releases the player and would make getDuration return -1.
            int posToPost = getDuration();
            fireTrigger(Trigger.PLAYBACK_COMPLETED);
            // Reports duration over duration, for example 180000/180000, so progress shows the
            // end.
            mPlaybackEventsListener.onProgressUpdate(posToPost, posToPost); // force playback finished
            mPlayerStateChangeListener.onMediaEnded(new IEncorePlayerManager.MediaInfo(mPlayableState.playable, mPlayableState.mediaType, mPlayableState.tag));
        }
    };


    private final MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Applies any repeat change made while the prepare was running.
            if (mediaPlayer.isLooping() != mRepeat) {
                mediaPlayer.setLooping(mRepeat);
            }
            fireTrigger(Trigger.PREPARED);
        }
    };


    private final MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
            // Stored so setVideoSizeChangedListener can replay the size to a listener set later.
            mVideoWidth = width;
            mVideoHeight = height;
            if (mExternalOnVideoSizeChangedListener != null) {
                mExternalOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };


    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };


    private final MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            StringBuilder builder = new StringBuilder();

            builder.append("MediaPlayer error: ");
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    builder.append("unknown error;");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    // media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.
                    builder.append("server died;");
                    break;
                default:
                    break;
            }

            builder.append(" extra: ");
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    // file or network related operation errors
                    builder.append("IO error;");
                    break;

                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    // some operation takes too long to complete
                    builder.append("Timed out error;");
                    break;

                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    // media included in the bitstream is not conforming to the related coding standard or file spec
                    builder.append("Malformed bitstream error;");
                    break;

                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    // media is valid but the media framework does not support the features
                    builder.append("Format not supported by framework;");
                    break;

                default:
                    builder.append(extra).append(" (unknown)");
                    break;
            }

            final String errorMsg = builder.toString();
            Logger.e(TAG, errorMsg);

            completeWithError(errorMsg);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mIsBuffering = true;
                    mPlaybackEventsListener.onBuffering(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mIsBuffering = false;
                    mPlaybackEventsListener.onBuffering(false);
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    // These flags return to true only through resetMetadataFlags, which runs when
                    // a new MediaPlayer is created.
                    mCanSeekBack = mCanSeekForward = false;
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Logger.d(TAG, "Media player pushed first video frame...");
                    // Together with the PLAYING entry action, this sends onMediaStarted for video
                    // on API 17 and above at the first rendered frame.
                    mPlayerStateChangeListener.onMediaStarted(new IEncorePlayerManager.MediaInfo(mPlayableState.playable, mPlayableState.mediaType, mPlayableState.tag));
                    break;
            }

            // Every info code is reported as handled.
            return true;
        }
    };

    //endregion

    private final Runnable mUpdatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            // A local copy is used because releaseInternal may null the field from another thread
            // between the check and the calls.
            final MediaPlayer player = mMediaPlayer;
            if (player != null && mStateMachine.isInState(State.PLAYBACK)) {
                try {
                    mPlaybackEventsListener.onProgressUpdate(player.getCurrentPosition(), player.getDuration());
                } catch (IllegalStateException e) {
                    // The player was released on another thread; this update is skipped.
                }
            }
            // Reposts unconditionally, so the loop keeps running in non-playback states until
            // removeCallbacks stops it.
            mBgHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
        }
    };

    // LOAD_MEDIA typed with a Uri and a Boolean auto-start flag; a new instance is made for each
    // fire and for the onEntryFrom registration.
    protected static class LoadMediaTrigger extends TriggerWithParameters2<Uri, Boolean, State, Trigger> {
        public LoadMediaTrigger() {
            super(Trigger.LOAD_MEDIA, Uri.class, Boolean.class);
        }
    }

    // PLAYBACK is only a parent state; the machine is never placed in it directly.
    protected enum State {
        IDLE,
        PREPARING,
        PREPARING_TO_PAUSE,
        PREPARING_TO_PLAY,
        PLAYBACK,
        PREPARED,
        PLAYING,
        PAUSED,
        ERROR,
    }

    protected enum Trigger {
        RESET,
        PLAY,
        PAUSE,
        LOAD_MEDIA, // + Uri, + Boolean
        PREPARE_TO_PLAY,
        PREPARE_TO_PAUSE,
        PREPARED,
        PLAYBACK_COMPLETED,
        ERROR,
    }

    // Playback events; they are delivered on whichever thread fires the trigger or runs the
    // handler.
    public interface PlaybackEventListener {
        public void onPlaying();
        public void onPaused();
        public void onStopped();
        public void onBuffering(final boolean isBuffering);
        public void onSeekTo(final int msec);
        public void onProgressUpdate(final int positionMillis, final int durationMillis);
    }

    // Load and lifecycle notifications; the boolean in onMediaStartedLoading is the auto-start
    // flag.
    public interface PlayerStateChangeListener {
        public void onMediaStartedLoading(final IEncorePlayerManager.MediaInfo mediaInfo, boolean isPlayWhenReady /* isAutoStart */);
        public void onMediaStarted(final IEncorePlayerManager.MediaInfo mediaInfo);
        public void onMediaLoaded(final IEncorePlayerManager.MediaInfo mediaInfo);
        public void onMediaEnded(final IEncorePlayerManager.MediaInfo mediaInfo);
        public void onError(final IEncorePlayerManager.PlayerError error);
        public void onAudioFocusChange(final IEncorePlayerManager.AudioFocusInfo focusInfo);
    }

    public interface EncoreCompletionListener {
        /**
         * The flag says whether the next item should start automatically.
         */
        void onCompletion(boolean autoPlayNext);
    }

    // A mutable holder shared by the entry actions; loadImpl overwrites it for every request.
    static class PlayableLoadState {
        PlayablePojo playable;
        Uri uri;
        @Nullable
        String tag;
        boolean startWhenReady;
        int mediaType;

        public PlayableLoadState(final PlayablePojo playable, final Uri uri, final int mediaType, final boolean startWhenReady) {
            update(playable, uri, mediaType, startWhenReady);
        }

        void update(final PlayablePojo playable, final Uri uri, final int mediaType, final boolean startWhenReady) {
            this.playable = playable;
            this.uri = uri;
            this.mediaType = mediaType;
            // The tag comes from the URI's "tags" query parameter. For example, a URI ending in
            // ?tags=live gives "live"; a null URI or a missing parameter gives null.
            this.tag = uri == null ? null : uri.getQueryParameter("tags");
            this.startWhenReady = startWhenReady;
        }
    }
}
