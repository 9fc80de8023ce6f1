/*
 * Wraps EventArtistDb entries, either taken as given or copied by id and name from SDK ArtistPojo
 * objects.
 */
package com.alsatia.encore.storage.dbflow.pojo;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;

// Save event.artists as a simple name:id array for the dbflow converter
public class EventArtistsArrayDb {
    public final EventArtistDb[] artists;

    public EventArtistsArrayDb(EventArtistDb[] artists) {
        this.artists = artists;
    }

    public EventArtistsArrayDb(ArtistPojo[] artists) {
        this.artists = new EventArtistDb[artists.length];
        for (int i = 0; i < artists.length; i++) {
            ArtistPojo tmpArtist = artists[i];
            // A null source entry leaves a null slot at the same index, so the result keeps the
            // input's length and order.
            if (tmpArtist != null) {
                this.artists[i] = new EventArtistDb(tmpArtist.id, tmpArtist.name);
            }
        }
    }
}
