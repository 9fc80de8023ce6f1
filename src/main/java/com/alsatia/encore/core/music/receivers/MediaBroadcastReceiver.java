/*
 * Turns broadcast intents into calls on the shared PlayerManager: the system audio-becoming-noisy
 * broadcast and the six custom action strings declared below each map to one player command, such
 * as pause, skip or toggle. A broadcast is dropped with a warning log unless Encore and
 * PlayerManager both report they are initialised and the manager already holds playables, so no
 * command reaches an uninitialised or empty player.
 */
package com.alsatia.encore.core.music.receivers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.utils.Logger;

public class MediaBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = MediaBroadcastReceiver.class.getSimpleName();

    /**
     * Custom actions matched in onReceive; a broadcast with any other action matches no case in
     * the switch and does nothing beyond the verbose log.
     */
    public static final String ENCORE_ACTION_MEDIA_PLAY = "com.alsatia.encore.intent.action.MEDIA_PLAY";
    public static final String ENCORE_ACTION_MEDIA_TOGGLE_PLAY = "com.alsatia.encore.intent.action.MEDIA_TOGGLE_PLAY";
    public static final String ENCORE_ACTION_MEDIA_PAUSE = "com.alsatia.encore.intent.action.MEDIA_PAUSE";
    public static final String ENCORE_ACTION_MEDIA_STOP = "com.alsatia.encore.intent.action.MEDIA_STOP";
    public static final String ENCORE_ACTION_MEDIA_SKIP_NEXT = "com.alsatia.encore.intent.action.MEDIA_SKIP_NEXT";
    public static final String ENCORE_ACTION_MEDIA_SKIP_PREV = "com.alsatia.encore.intent.action.MEDIA_SKIP_PREV";

    public MediaBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.v(TAG, "Received media broadcast: " + action);

        // Both singletons must be initialised before PlayerManager.get() is called here; otherwise
        // the broadcast is only logged.
        if (Encore.isInit() && PlayerManager.isInit()) {

            if (!PlayerManager.get().hasPlayables()) {
                Logger.w(TAG, "Ignored received broadcast because our player has no playables yet");
            } else {

                switch (action) {
                    // The system sends this when audio output is about to change route, for
                    // example when headphones are unplugged, so playback is paused instead of
                    // carrying on through the speaker.
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        PlayerManager.get().pausePlayer();
                        break;
                    case ENCORE_ACTION_MEDIA_SKIP_NEXT:
                        PlayerManager.get().playNext();
                        break;
                    case ENCORE_ACTION_MEDIA_SKIP_PREV:
                        PlayerManager.get().playPrevious();
                        break;
                    case ENCORE_ACTION_MEDIA_PLAY:
                        PlayerManager.get().resumePlayer();
                        break;
                    case ENCORE_ACTION_MEDIA_PAUSE:
                        PlayerManager.get().pausePlayer();
                        break;
                    case ENCORE_ACTION_MEDIA_STOP:
                        // Stop goes through stopAndReleasePlayers rather than a plain pause,
                        // passing true.
                        PlayerManager.get().stopAndReleasePlayers(true);
                        break;
                    case ENCORE_ACTION_MEDIA_TOGGLE_PLAY:
                        PlayerManager.get().togglePlay();
                        break;
                }
            }
        } else {
            Logger.w(TAG, "Ignored received broadcast because player is not init");
        }
    }
}
