/*
 * Converts stored artist data into artist pojos, either from a full artist row or from the reduced
 * artist data attached to an event.
 */
package com.alsatia.encore.storage.dbflow.factories;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.storage.dbflow.models.ArtistDb;
import com.alsatia.encore.storage.dbflow.pojo.EventArtistDb;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class ArtistFactory {
    public static ArtistPojo getArtistPojo(ArtistDb artistDb) {

        FansArtistPojo artist =  new FansArtistPojo();
        artist.mediaSource = artistDb.mediaSource;
        artist.id = artistDb.id;
        artist.bbid = artistDb.bbid;
        artist.mbid = artistDb.mbid;
        // This is called only after the three ids are in place.
        FansSdkHelper.AlsatiaMedia.hydrateCollectionId(artist);
        artist.name = artistDb.name;
        artist.role = artistDb.role;
        artist.type = artistDb.type;

        // A null picture leaves artist.picture unassigned.
        if (artistDb.picture != null)
            artist.picture = artistDb.picture.pics;

        return artist;
    }

    /**
     * Only the id and name are copied, mediaSource is fixed to 0, and no collection id is
     * hydrated.
     */
    public static ArtistPojo getArtistPojo(EventArtistDb eventArtistDb) {

        FansArtistPojo artist = new FansArtistPojo();
        artist.mediaSource = 0;
        artist.id = eventArtistDb.artistId;
        artist.name = eventArtistDb.artistName;

        return artist;
    }
}
