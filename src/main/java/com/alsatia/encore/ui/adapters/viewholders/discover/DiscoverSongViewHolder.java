/*
 * Discover song row built on the cover song base, marked clickable and reporting a dark
 * background; its placeholder override returns the base value, so the default cover is unchanged.
 */
package com.alsatia.encore.ui.adapters.viewholders.discover;

import android.view.View;

import com.alsatia.encore.ui.adapters.viewholders.CoverSongViewHolder;

public class DiscoverSongViewHolder extends CoverSongViewHolder {

    public DiscoverSongViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected int getDefaultCoverPhResId() {
        return super.getDefaultCoverPhResId();
    }

    @Override
    protected boolean hasLightThemeBg() {
        return false;
    }

}
