/*
 * Turns player bus events into counted plays. Media loading and loaded events choose the item
 * being tracked, and play-state events start or stop its play clock. The inner PlayCounter adds up
 * listening time across pauses. Once 30 seconds of play have built up for the same item, a
 * runnable posted to the supplied Handler passes the play to PlayRegisterSyncer with a wall-clock
 * timestamp and the last known location. initInstance must run before getInstance, and
 * stopAndDestroy unregisters the instance from the bus and shuts the syncer down. An item is
 * counted at most once until tracking moves to another item, stream type or media source.
 */
package com.alsatia.encore.core.music.stats;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.MediaLoadedEv;
import com.alsatia.encore.core.bus.events.MediaLoadingEv;
import com.alsatia.encore.core.bus.events.PlayStateEv;
import com.alsatia.encore.core.location.LocationManager;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

/**
 * Class used to register that a play happened
 */
public class PlayCountManager {
    private static final String TAG = PlayCountManager.class.getSimpleName();

    /**
     * Milliseconds of accumulated play needed before a play is registered; every reset restores
     * playingMinTime to this value.
     */
    private static final long MIN_COUNT_TIME = 30000;
    private static final long MIN_ELIGIBLE_FOR_REGISTER_SONG_TIME = 15000;

    private static final boolean PLAY_COUNTER_DEBUG = false;

    /**
     * Set by initInstance and cleared by stopAndDestroy; getInstance throws while it is null.
     */
    private static PlayCountManager sInstance;

    private PlayRegisterSyncer mPlayRegisterSyncer;
    private final LocationManager mLocationManager;

    /**
     * Last playable accepted by updatePlayingPlayable, kept with its stream type and media source.
     * Incoming media is compared against these to decide whether counting restarts, and play-state
     * events are attributed to this playable's id.
     */
    private PlayablePojo mCurrentPlayable;
    private SdkConstants.StreamType mCurrentType;
    private int mCurrentMediaSrc;

    private PlayCounter mPlayCounter;

    private PlayCountManager(Context context, EncoreSdk sdk, String userId,
                             @NonNull SnappyDbWrapper snappyDbWrapper,
                             @NonNull Handler playCounterHandler) {
        // The sdk and userId are checked before any collaborator is created, so a bad argument
        // throws without building a LocationManager, counter or syncer.
        if(sdk == null) {
            throw new IllegalArgumentException("Sdk can't be null");
        }
        if(TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userId can't be empty/null");
        }

        mLocationManager = new LocationManager(context);
        mPlayCounter = new PlayCounter(playCounterHandler);

        // The syncer's constructor can already start a backend sync if unsynced plays exist and
        // the network is connected.
        mPlayRegisterSyncer = new PlayRegisterSyncer(sdk, userId, snappyDbWrapper);

    }

    public static PlayCountManager initInstance(@NonNull Context context,
                                                @NonNull EncoreSdk sdk, @NonNull String userId,
                                                @NonNull SnappyDbWrapper snappyDbWrapper,
                                                @NonNull Handler playCounterHandler) {
        // Bus registration is what lets the @Subscribe methods receive loading and play-state
        // events; calling this again replaces the stored instance.
        sInstance = new PlayCountManager(context, sdk, userId, snappyDbWrapper, playCounterHandler);
        EventBus.get().register(sInstance);
        return sInstance;
    }

    public static PlayCountManager getInstance() {
        if(sInstance == null) {
            throw new IllegalStateException("Instance not init yet");
        }
        return sInstance;
    }

    /**
     * Acts only while an instance is stored, so a second call does nothing; afterwards getInstance
     * throws until initInstance runs again.
     */
    public void stopAndDestroy() {
        if(sInstance != null) {
            EventBus.get().unregister(sInstance);
            mPlayRegisterSyncer.stopAndCleanUp();
            sInstance = null;
        }
    }

    /**
     * The counter is reset only when shouldUpdatePlayable reports a change, so the loading and
     * loaded events for the same media do not wipe play time already gathered.
     */
    private void updatePlayingPlayable(PlayablePojo newPlayable, SdkConstants.StreamType newType, String tag,
                                       int newMediaSrc) {
        boolean shouldChangeCurrent = shouldUpdatePlayable(mCurrentPlayable, newPlayable,
                mCurrentType, newType, mCurrentMediaSrc, newMediaSrc);
        if(shouldChangeCurrent) {
            mCurrentPlayable = newPlayable;
            mCurrentType = newType;
            mCurrentMediaSrc = newMediaSrc;
            mPlayCounter.onNewSong(mCurrentPlayable.id, FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(newPlayable),
                    newType, tag);
        }
    }

    /**
     * Returns false for a null new playable and true when nothing is tracked yet. Otherwise it
     * returns true if the id, stream type or media source differs; for example, the same id and
     * stream type arriving with media source 2 instead of 0 returns true.
     */
    private boolean shouldUpdatePlayable(PlayablePojo current, PlayablePojo newPlayable,
                                         SdkConstants.StreamType currentType, SdkConstants.StreamType newType,
                                         int currentMediaSrc, int newMediaSrc) {
        boolean shouldUpdate = false;
        if(newPlayable != null) {
            if(current == null) {
                shouldUpdate = true;
            } else {
                //the same media coming from a different source or stream type counts as a new play
                boolean sameStreamType;
                boolean sameMedia;
                boolean sameMediaSrc;

                sameMedia = current.id.equals(newPlayable.id);
                sameStreamType = (currentType == newType);
                sameMediaSrc = (currentMediaSrc == newMediaSrc);

                if(!sameMedia || !sameStreamType || !sameMediaSrc) {
                    shouldUpdate = true;
                }
            }
        }

        return shouldUpdate;
    }

    @Subscribe
    public void onMediaStartedLoading(MediaLoadingEv ev) {
        if(ev != null) {
            IEncorePlayerManager.MediaInfo mediaInfo = ev.getMediaInfo();
            updatePlayingPlayable(mediaInfo.playable, FansSdkHelper.Streams.getStreamType(mediaInfo.type),
                    mediaInfo.tag, FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(mediaInfo.playable));
        }
    }

    @Subscribe
    public void onMediaLoaded(MediaLoadedEv ev) {
        if(ev != null) {
            IEncorePlayerManager.MediaInfo mediaInfo = ev.getMediaInfo();
            updatePlayingPlayable(mediaInfo.playable, FansSdkHelper.Streams.getStreamType(mediaInfo.type),
                    mediaInfo.tag, FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(mediaInfo.playable));
        }
    }

    /**
     * Events are ignored until a playable has been loaded. PLAYING starts the clock, and every
     * other state is treated as STOP, always for the tracked playable's id.
     */
    @Subscribe
    public void onPlayStateChanged(PlayStateEv newStateEv) {

        if(mCurrentPlayable != null) {
            switch (newStateEv.getState()) {
                case PLAYING:
                    mPlayCounter.processEvent(mCurrentPlayable.id, PlayEvent.PLAY);
                    break;
                default:
                    mPlayCounter.processEvent(mCurrentPlayable.id, PlayEvent.STOP);
                    break;
            }
        }

    }

    enum PlayEvent {
        PLAY, STOP
    }

    /**
     * Holds the timing state of one tracked item; the delayed count is posted to the given
     * handler, and the runnable reads the outer syncer and location manager when it fires.
     */
    class PlayCounter {
        Handler handler;

        /*
            The following are the most relevant fields characterizing
            the song we are currently registering the play time
         */
        String playingId;
        String playingTag;
        SdkConstants.StreamType playingType;
        int playingMediaSrc;

        /*
            Minimum play time needed for the current song to be counted as a play
         */
        long playingMinTime = MIN_COUNT_TIME;

        //Fields tracking the accumulated play time of the current song
        long playTimeSum;
        /**
         * lastPlayResume is the elapsedRealtime of the PLAY that last started the clock; lastEvent
         * is the previous event processed, null right after a reset.
         */
        long lastPlayResume;
        PlayEvent lastEvent;

        /*
            Flag to signal the play of the current song has already been registered
        */
        boolean processed;

        /**
         * Runs only if the delay passes with no STOP or reset removing it. It registers the play
         * with the current wall-clock time, then sets processed so later PLAY events cannot
         * schedule a second count for this item.
         */
        private final Runnable mPlayCountRunnable =  new Runnable() {
            @Override
            public void run() {
                mPlayRegisterSyncer.addPlay(playingId, playingMediaSrc, playingType, playingTag,
                        System.currentTimeMillis(), mLocationManager.getLastKnownLocation());

                processed = true;
            }
        };

        PlayCounter(Handler mainLoopHandler) {
            handler = mainLoopHandler;
        }

        void onNewSong(String id, int mediaSrc, SdkConstants.StreamType type, @Nullable String tag) {
            /*
                The reset cancels any previously scheduled count before tracking the new song
             */
            resetHelper(id, mediaSrc, type, tag);
        }

        /**
         * Processes a play/stop event for the given playable
         */
        void processEvent(String playableId, PlayEvent event) {
            // Events for the tracked id update the clock; any other id, or a null playingId, takes
            // the else branch, which restarts tracking under that id.
            if(isCurrentPlayable(playableId)){

                switch (event) {
                    case PLAY:
                        /*
                            If the current song has already been processed, we should wait for it to
                            be reset with a new song, leaving this event to have no effect
                         */
                        if(processed) {
                            break;
                        }

                        /*
                            We may receive multiple PLAY events subsequently, so we should only
                            schedule the count if we were on the STOPPED state when
                            this PLAY event came
                         */
                        if((lastEvent == null) || (lastEvent == PlayEvent.STOP)) {
                            // The clock restarts from now for the time still missing; for example,
                            // with 12000 ms already summed, the count fires after 18000 ms more of
                            // uninterrupted play.
                            lastPlayResume = SystemClock.elapsedRealtime();
                            schedulePlayCount(timeLeftToCount(playTimeSum));
                        }
                        break;
                    case STOP:
                        if(!processed) {
                            // Removing the pending count keeps it from firing while paused. The
                            // interval is added to playTimeSum only when the previous event was
                            // PLAY, so a repeated STOP adds nothing.
                            handler.removeCallbacks(mPlayCountRunnable);
                            if(lastEvent == PlayEvent.PLAY) {
                                long elapsedTime = calcPlayInterval(lastPlayResume, SystemClock.elapsedRealtime());
                                playTimeSum += elapsedTime;
                            }
                        }
                        break;
                }
            } else {
                // The unknown id becomes the tracked item with no stream type or tag and keeps the
                // previous item's media source. A PLAY then waits the full MIN_COUNT_TIME, while a
                // STOP only leaves the reset state.
                Logger.w(TAG, "received an event for a new song without receiving a load");
                resetHelper(playableId, playingMediaSrc, null, null);
                switch (event) {
                    case PLAY:
                        lastPlayResume = SystemClock.elapsedRealtime();
                        schedulePlayCount(MIN_COUNT_TIME);
                        break;
                }
            }
            // Stored even when the event had no other effect; the PLAY branch uses it to tell a
            // resume from a repeated PLAY, and the STOP branch uses it to know whether time was
            // running.
            lastEvent = event;
        }

        private void resetHelper(String newPlayableId, int mediaSrc, SdkConstants.StreamType newPlayingType, String newPlayingTag) {
            // Removing the callback first stops a count scheduled for the previous item from
            // firing after its fields have been replaced.
            handler.removeCallbacks(mPlayCountRunnable);
            reset();
            playingId = newPlayableId;
            playingType = newPlayingType;
            playingTag = newPlayingTag;
            playingMediaSrc = mediaSrc;
            playingMinTime = MIN_COUNT_TIME;
        }

        private void schedulePlayCount(long timeLeft) {
            handler.postDelayed(mPlayCountRunnable, timeLeft);
        }

        /**
         * Clamped at zero so a negative difference can never reduce playTimeSum.
         */
        private long calcPlayInterval(long fromTime, long toTime) {
            long interval = toTime - fromTime;
            return Math.max(0, interval);
        }

        /**
         * Example with playingMinTime 30000: 12000 counted gives 18000, and 30000 or more gives 0,
         * which posts the runnable with no delay.
         */
        private long timeLeftToCount(long timeCountedSoFar) {
            long diff = playingMinTime - timeCountedSoFar;
            return timeCountedSoFar >= playingMinTime ? 0 : diff;
        }

        private boolean isCurrentPlayable(String playableId) {
            // A null playingId matches no id, so events before any song is set go through the
            // reset branch.
            return (playingId != null) && playingId.equals(playableId);
        }

        private void reset() {
            playingId = null;
            playingTag = null;
            playingType = null;
            lastEvent = null;
            playTimeSum = 0;
            lastPlayResume = SystemClock.elapsedRealtime();
            processed = false;
        }
    }

}
