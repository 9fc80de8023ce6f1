/*
 * Wraps one audio focus snapshot from the player manager and exposes its focus, transient and duck
 * flags through getters that read the wrapped object.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.NonNull;

import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;

public class AudioFocusEv {
    IEncorePlayerManager.AudioFocusInfo mAudioFocusInfo;

    public AudioFocusEv(@NonNull IEncorePlayerManager.AudioFocusInfo audioFocusInfo) {
        mAudioFocusInfo = audioFocusInfo;
    }

    public IEncorePlayerManager.AudioFocusInfo getAudioFocusInfo() {
        return mAudioFocusInfo;
    }

    public boolean hasFocus() {
        return mAudioFocusInfo.hasFocus;
    }

    public boolean isTransient() {
        return mAudioFocusInfo.isTransient;
    }

    public boolean canDuck() {
        return mAudioFocusInfo.canDuck;
    }
}
