/*
 * Holds one event artist's name plus an optional catalogue id; hasCatalogueId is true only when
 * that id is neither null nor empty, as judged by TextUtils.isEmpty.
 */
package com.alsatia.encore.storage.dbflow.pojo;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public class EventArtistDb {
    public String artistName;

    @Nullable
    public String artistId;

    public EventArtistDb(String artistName) {
        this.artistName = artistName;
    }

    public EventArtistDb(@Nullable String artistId, String artistName) {
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public boolean hasCatalogueId() {
        return !TextUtils.isEmpty(artistId);
    }
}
