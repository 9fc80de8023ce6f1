/*
 * Song row for the artist page built on AlbumSongViewHolder. The only change is that the
 * light-or-dark background answer comes from the artist appearance, resolved once when the holder
 * is created.
 */
package com.alsatia.encore.ui.adapters.viewholders.artist_page;

import android.view.View;

import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.encore.ui.adapters.viewholders.AlbumSongViewHolder;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class ArtistSongViewHolder extends AlbumSongViewHolder {

    AppearancePojo appearance;

    boolean isLightTheme;

    public ArtistSongViewHolder(View songView, int viewType, AppearancePojo appearance) {
        super(songView, viewType);

        this.appearance = appearance;
        this.isLightTheme = FansSdkHelper.Appearance.isLightTheme(appearance);
    }

    @Override
    protected boolean hasLightThemeBg() {
        // The stored flag is returned on each call without re-reading the appearance.
        return isLightTheme;
    }
}
