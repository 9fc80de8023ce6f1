/*
 * Names a target top-level screen from GlobalUi and whether the switch to it should animate; both
 * values are final.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.NonNull;

public class GlobalUiChangeEv {
    public enum GlobalUi {
        SEARCH,
        COLLECTION,
        TICKETS,
        PROFILE,
        DISCOVER,
        ACTIVITY,
        SETTINGS;
    }

    private final GlobalUi mGlobalUi;
    private final boolean mAnimated;

    /**
     * Shortcut constructor that leaves the switch unanimated.
     */
    public GlobalUiChangeEv(@NonNull GlobalUi newScreen) {
        this(newScreen, false);
    }

    public GlobalUiChangeEv(@NonNull GlobalUi newScreen, boolean animated) {
        mGlobalUi = newScreen;
        mAnimated = animated;
    }

    /**
     * Returns the target screen given at construction.
     */
    public GlobalUi whereTo() {
        return mGlobalUi;
    }

    public boolean isAnimated() {
        return mAnimated;
    }
}
