/*
 * Discover album tile that reacts to clicks but not long clicks and falls back to the dark album
 * placeholder for its cover; everything else comes from the shared album base.
 */
package com.alsatia.encore.ui.adapters.viewholders.discover;

import android.view.View;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.base.AlbumViewHolder;

public class DiscoverAlbumViewHolder extends AlbumViewHolder {

    public DiscoverAlbumViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isLongClickable() {
        return false;
    }

    @Override
    protected int getDefaultCoverPhResId() {
        return R.drawable.ph_album_dark;
    }

}
