/*
 * Handles hardware media-button intents, such as those from headsets or remote controls, by
 * reading the KeyEvent from the intent extras and mapping each recognised key code to one
 * PlayerManager command. It applies the same gates as the other media receiver: Encore and
 * PlayerManager must be initialised and the manager must hold playables, or the broadcast is
 * ignored with a warning. Only key-down events act, and the name of the handled key is logged at
 * the end, as "unknown" when the action or key code is not one the code recognises.
 */
package com.alsatia.encore.core.music.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;

public class MediaButtonBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = MediaButtonBroadcastReceiver.class.getSimpleName();

    public MediaButtonBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Encore.isInit() && PlayerManager.isInit()) {
            if (!PlayerManager.get().hasPlayables()) {
                Logger.w(TAG, "Ignored received media button broadcast because our player has no playables yet");
                return;
            }

            // Stays "unknown" when the action isn't ACTION_MEDIA_BUTTON or the key code matches no
            // case; it feeds only the final log line.
            String keyPressed = "unknown";

            switch (action) {
                case Intent.ACTION_MEDIA_BUTTON: {
                    Bundle extras = intent.getExtras();
                    // Without extras the key can't be known, so the case is reported through
                    // FabricHelper and the method returns without the final log.
                    if (extras == null) {
                        FabricHelper.logException(new FabricHelper.LogException(), "ACTION_MEDIA_BUTTON intent extras are null. Can't know which key was pressed");
                        return;
                    }

                    KeyEvent mediaButtonEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
                    // A press arrives as a down event and then an up event; acting only on
                    // ACTION_DOWN makes one press run one command, and a missing event is dropped
                    // the same way.
                    if (mediaButtonEvent == null || mediaButtonEvent.getAction() != KeyEvent.ACTION_DOWN)
                        return;

                    switch (mediaButtonEvent.getKeyCode()) {
                        // Toggle play/pause for headphones.
                        case KeyEvent.KEYCODE_HEADSETHOOK: {
                            keyPressed = "KEYCODE_HEADSETHOOK";
                            // Unlike KEYCODE_MEDIA_PLAY_PAUSE below, which toggles with no check,
                            // the headset hook toggles only when the player is already in a
                            // playback state; otherwise the press does nothing.
                            if (!PlayerManager.get().isInPlaybackState()) {
                                Logger.w(TAG, "Ignored KEYCODE_HEADSETHOOK because player is not in playback state");
                                return;
                            }
                            PlayerManager.get().togglePlay();
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                            keyPressed = "KEYCODE_MEDIA_PLAY_PAUSE";
                            PlayerManager.get().togglePlay();
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PLAY: {
                            keyPressed = "KEYCODE_MEDIA_PLAY";
                            PlayerManager.get().resumePlayer();
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                            keyPressed = "KEYCODE_MEDIA_PAUSE";
                            PlayerManager.get().pausePlayer();
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_STOP: {
                            keyPressed = "KEYCODE_MEDIA_STOP";
                            PlayerManager.get().stopAndReleasePlayers(true);
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_NEXT: {
                            keyPressed = "KEYCODE_MEDIA_NEXT";
                            PlayerManager.get().playNext();
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                            keyPressed = "KEYCODE_MEDIA_PREVIOUS";
                            PlayerManager.get().playPrevious();
                            break;
                        }
                    }
                    break;
                }
            }

            Logger.v(TAG, "Received media button broadcast: " + keyPressed);

        } else {
            Logger.w(TAG, "Ignored received broadcast because our player is not init");
        }
    }
}
