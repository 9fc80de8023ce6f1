/*
 * Album row for the artist page that reuses AlbumViewHolder for all binding and only sets the
 * click behaviour: taps are handled, long presses are not.
 */
package com.alsatia.encore.ui.adapters.viewholders.artist_page;

import android.support.annotation.Nullable;
import android.view.View;

import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.encore.ui.adapters.viewholders.base.AlbumViewHolder;

public class ArtistAlbumViewHolder extends AlbumViewHolder {

    @Override public boolean isClickable() {
        return true;
    }

    @Override public boolean isLongClickable() {
        return false;
    }

    public ArtistAlbumViewHolder(final View albumView, final int viewType,
                                 @Nullable final AppearancePojo appearance) {
        super(albumView, viewType, appearance);
    }
}
