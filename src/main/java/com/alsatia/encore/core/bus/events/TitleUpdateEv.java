/*
 * Holds a title and an animation flag, both fixed at construction.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.NonNull;

/**
 * Event to update the title, optionally animated
 */
public class TitleUpdateEv {

    private final String mNewTitle;
    private final boolean mAnimated;

    /**
     * This form always yields a non-animated update. The two-argument form lets the caller choose
     * and has no non-null annotation on the title.
     */
    public TitleUpdateEv(@NonNull String newTitle) {
        mNewTitle = newTitle;
        mAnimated = false;
    }

    public TitleUpdateEv(String newTitle, boolean animated) {
        mNewTitle = newTitle;
        mAnimated = animated;
    }

    public String getNewTitle() {
        return mNewTitle;
    }

    public boolean isAnimated() {
        return mAnimated;
    }
}
