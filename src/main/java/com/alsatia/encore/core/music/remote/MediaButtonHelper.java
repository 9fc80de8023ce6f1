package com.alsatia.encore.core.music.remote;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the hardware media buttons (headset, bluetooth) to the given broadcast receiver.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
