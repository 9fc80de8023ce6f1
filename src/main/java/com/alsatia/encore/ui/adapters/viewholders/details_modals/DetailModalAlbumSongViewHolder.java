/*
 * Album song row for the detail modal that reuses the parent's binding and only reports that its
 * background is not light-themed.
 */
package com.alsatia.encore.ui.adapters.viewholders.details_modals;

import android.view.View;

import com.alsatia.encore.ui.adapters.viewholders.AlbumSongViewHolder;

public class DetailModalAlbumSongViewHolder extends AlbumSongViewHolder {

    public DetailModalAlbumSongViewHolder(View songView, int viewType) {
        super(songView, viewType);
    }

    @Override
    protected boolean hasLightThemeBg() {
        return false;
    }
}
