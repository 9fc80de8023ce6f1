package com.alsatia.encore.core.music.remote;

import android.media.AudioManager;

/**
 * Registers a {@link RemoteControlClientCompat} with the system, which then shows its controls
 * (lock screen, remote devices) while the app holds the media buttons.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager,
                                                   RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager,
                                                     RemoteControlClientCompat remoteControlClient) {
        audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }
}
