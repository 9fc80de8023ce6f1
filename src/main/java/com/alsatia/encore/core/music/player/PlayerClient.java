/*
 * Base class for bus subscribers that keep a cached copy of player state and forward events to
 * abstract hooks. The constructor seeds the cache from the PlayerManager snapshot; registerOnBus
 * and unregisterFromBus switch the bus subscription together with mPropagateEvents. Play and
 * play-state events update the cache and reach hooks only when they differ from it, position
 * events are normalized first, and the remaining events are forwarded unchanged. The cache is
 * updated even while propagation is off, so hooks fire only for changes seen after registration.
 */
package com.alsatia.encore.core.music.player;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.bus.EventBus;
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
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.core.music.player.interfaces.IPlayerClient;

import java.util.ArrayList;

public abstract class PlayerClient implements IPlayerClient
{
    protected static final String TAG = PlayerClient.class.getSimpleName();
    private static final boolean PLAYER_CLIENT_DEBUG = false;
    /** Useful for debugging, prints which PlayerClientImpl is sending the log call **/
    final String mDebugTag;
    /**
     * False until registerOnBus, so a newly built client updates its cache without calling any
     * hook.
     */
    boolean mPropagateEvents;
    private Constants.Player.PlayState mPlayState = Constants.Player.PlayState.NON_INIT;
    private PlayablePojo mCurrentPlayable;
    private int mQueuePos = -1;
    /**
     * Not part of the snapshot, so it starts as audio and the first event with another media type
     * counts as a change.
     */
    private int mMediaType = IEncorePlayerManager.MEDIA_TYPE_AUDIO;

    protected PlayerClient(@NonNull String clientName)
    {
        // Seeding from the snapshot makes the first events compare against the real current state.
        // Events reach this client once registerOnBus registers it.
        syncWithPlayer();

        //useful for debugging, which player clients are receiving the events
        mDebugTag = "PC_" + clientName;
    }

    public void registerOnBus()
    {
        mPropagateEvents = true;
        EventBus.get().register(this);
    }

    public void unregisterFromBus()
    {
        mPropagateEvents = false;
        EventBus.get().unregister(this);
    }

    /**
     * Refreshes playable, queue index and play state without firing hooks; media type is left as
     * it is.
     */
    public void syncWithPlayer()
    {
        PlayerSnapshotEv snapshotEv = PlayerManager.get().getPlayerSnapshot();
        mCurrentPlayable = snapshotEv.getPlayingMedia();
        mQueuePos = snapshotEv.getPlayingMediaIndex();
        mPlayState = snapshotEv.getPlayState();
    }

    public void onPlayMusic(PlayMediaEv event)
    {
        PlayablePojo song = event.getSong();
        int queuePos = event.getQueuePos();
        int mediaType = event.getMediaType();

        // A change is any difference in song, queue index or media type, or no cached song; for
        // example the same song moved from index 2 to 3 fires onPlayableChange, and a null song
        // with none cached fires every time.
        if (mCurrentPlayable == null || !mCurrentPlayable.equals(song) || queuePos != mQueuePos || mediaType != mMediaType)
        {
            mCurrentPlayable = song;
            mQueuePos = queuePos;
            mMediaType = mediaType;

            if (mPropagateEvents)
            {
                onPlayableChange(song, queuePos, mediaType);
            }
        }
    }

    public void onPlayStateChanged(@NonNull PlayStateEv event)
    {
        Constants.Player.PlayState newPlayState = event.getState();

        // Compared with !=, so a repeated state is dropped while any differing value replaces the
        // cache.
        if (mPlayState != newPlayState) //ignore if repeated event
        {
            mPlayState = newPlayState;

            if (mPropagateEvents)
            {
                onPlayStateChange(mPlayState);
            }
        }
    }

    public void onPositionUpdate(MediaPositionEv event)
    {
        int position = event.getPosition();
        int duration = event.getDuration();

        // Oversized durations count as unknown and become 0, which then clamps the position to 0
        // as well: position 5000 with a too-large duration yields (0, 0).
        if (duration > Constants.Player.MAX_ACCEPTABLE_DURATION_VALUE)
        {
            duration = 0;
        }

        //if position greater than duration, set pos to dur
        if (position > duration)
        {
            // Position 7000 with duration 6000 becomes (6000, 6000); with duration -1 and position
            // 300 the position first becomes -1, then both are raised to 0.
            position = duration;
        }

        //don't set values below 0
        position = Math.max(0, position);
        duration = Math.max(0, duration);

        // Same steps as PlayerUtils.getNormalizedPositionDuration, repeated here so the hook gets
        // the normalized pair.
        if (mPropagateEvents)
        {
            onMediaPositionChange(position, duration);
        }
    }

    public void onMediaLoading(MediaLoadingEv event)
    {
        IEncorePlayerManager.MediaInfo mediaInfo = event.getMediaInfo();
        // Loading, loaded, started and ended events are not compared with the cache, so repeats
        // reach the hooks.
        if (mPropagateEvents)
        {
            onPlayableLoading(mediaInfo.playable, mediaInfo);
        }
    }

    public void onMediaLoaded(MediaLoadedEv event)
    {
        IEncorePlayerManager.MediaInfo mediaInfo = event.getMediaInfo();
        if (mPropagateEvents)
        {
            onPlayableLoaded(mediaInfo.playable, mediaInfo);
        }
    }

    public void onMediaPlaybackStarted(MediaPlaybackStartedEv event)
    {
        IEncorePlayerManager.MediaInfo mediaInfo = event.getMediaInfo();
        if (mPropagateEvents)
        {
            onMediaStarted(mediaInfo.playable, mediaInfo);
        }
    }

    public void onMediaPlaybackEnded(MediaPlaybackEndedEv event)
    {
        IEncorePlayerManager.MediaInfo mediaInfo = event.getMediaInfo();
        if (mPropagateEvents)
        {
            onMediaEnded(mediaInfo.playable, mediaInfo);
        }
    }

    public void onMediaBuffering(MediaBufferEv mediaBufferEv)
    {
        if (mPropagateEvents)
        {
            onBufferingChange(mediaBufferEv.isBuffering());
        }
    }

    public void onPlayerQueueUpdate(@NonNull PlayerQueueUpdateEv event)
    {
        if (mPropagateEvents)
        {
            // Unpacks the event into the six-argument abstract overload of the same name.
            onPlayerQueueUpdate(event.getQueue(), event.getQueueTimestamp(), event.isUpdateOnly(), event.getLoaded(), event.getLoadedIndex(), event.getMediaType());
        }
    }

    @Override
    public abstract void onPlayableLoading(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo);

    @Override
    public abstract void onPlayableLoaded(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo);

    @Override
    public abstract void onMediaPositionChange(int position, int duration);

    @Override
    public abstract void onPlayableChange(PlayablePojo song, int queuePos, int mediaType);

    public abstract void onPlayerQueueUpdate(ArrayList<PlayablePojo> queue, long queueTimestamp, boolean updateOnly, PlayablePojo loaded, int loadedIndex, int mediaType);

    @Override
    public abstract void onPlayStateChange(Constants.Player.PlayState playState);

    @Override
    public abstract void onBufferingChange(boolean buffering);
}
