/*
 * Immutable event holding one album, set once by the constructor and read back through getAlbum.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;

public class AlbumOptionClickEv {
    private final AlbumPojo mAlbumPojo;

    public AlbumOptionClickEv(@NonNull AlbumPojo album) {
        this.mAlbumPojo = album;
    }

    public AlbumPojo getAlbum() {
        return mAlbumPojo;
    }
}
