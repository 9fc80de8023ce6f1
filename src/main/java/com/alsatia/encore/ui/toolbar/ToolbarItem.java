package com.alsatia.encore.ui.toolbar;

import android.support.annotation.DrawableRes;

/**
 * The single highlighted item a screen shows in the toolbar, next to the options menu. Only its
 * icon is described here; clicks reach the screen's toolbar click listener with the view id
 * R.id.action_highlight.
 */
public class ToolbarItem {

    private final int mDrawableResId;

    public ToolbarItem(@DrawableRes int drawableResId) {
        mDrawableResId = drawableResId;
    }

    @DrawableRes
    public int getDrawableResId() {
        return mDrawableResId;
    }
}
