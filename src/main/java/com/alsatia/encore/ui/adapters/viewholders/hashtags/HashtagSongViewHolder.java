/*
 * Provides the row holder for cover songs in hashtag lists, built on CoverSongViewHolder, which
 * supplies the binding. This holder always reports itself clickable, uses the album drawable as
 * its default cover placeholder, and declares a light-theme background.
 */
package com.alsatia.encore.ui.adapters.viewholders.hashtags;

import android.view.View;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.CoverSongViewHolder;

public class HashtagSongViewHolder extends CoverSongViewHolder {
    // ------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------

    public HashtagSongViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }


    // ------------------------------------------------------------------------
    // PUBLIC API
    // ------------------------------------------------------------------------

    @Override
    public boolean isClickable() {
        return true;
    }


    // ------------------------------------------------------------------------
    // UTILS
    // ------------------------------------------------------------------------

    @Override
    protected int getDefaultCoverPhResId() {
        return R.drawable.ph_album;
    }

    /**
     * Always true here, whatever the appearance, unlike the options holders, which read the theme
     * from an AppearancePojo.
     */
    @Override
    protected boolean hasLightThemeBg() {
        return true;
    }
}
