/*
 * Rebuilds a playable pojo from its stored row, including its album, streams, origin, artists and
 * availability. Albums are built through AlbumFactory and artists through DbHelper, so a playable
 * carries the same album shape that AlbumFactory produces. getFansPlayablePojo reuses this path
 * and adds the offline sync fields on top.
 */
package com.alsatia.encore.storage.dbflow.factories;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.AvailabilityDetailsPojo;
import com.alsatia.android.sdk.rest.pojo.OriginPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import java.util.List;

public class PlayableFactory {
    public static PlayablePojo getPlayablePojo(PlayableDb playableDb) {

        FansPlayablePojo playable = new FansPlayablePojo();
        playable.mediaSource = playableDb.mediaSource;
        playable.id = playableDb.id;
        playable.bbid = playableDb.bbid;
        playable.postid = playableDb.postid;
        playable.mbid = playableDb.mbid;
        // This runs after all four ids (id, bbid, postid, mbid) are copied.
        FansSdkHelper.AlsatiaMedia.hydrateCollectionId(playable);
        playable.title = playableDb.title;
        playable.number = playableDb.number;
        playable.displayId = playableDb.displayId;
        playable.displayArtist = playableDb.displayArtist;
        playable.available = playableDb.available;
        playable.addedAt = playableDb.addedAt;

        // A playable without an album row gets no album pojo, and AlbumFactory is not called.
        if (playableDb.album != null)
            playable.album = AlbumFactory.getAlbumPojo(playableDb.album);

        playable.stream = playableDb.getStreams();

        // The origin pojo is built from the stored origin only when one exists.
        if (playableDb.origin != null) {
            playable.origin = new OriginPojo(playableDb.origin);
        }
        // A null artist list leaves playable.artists unassigned. Otherwise toArray fills the
        // presized array.
        List<ArtistPojo> artists = DbHelper.getArtistPojoList(playableDb.getArtists());
        if (artists != null) {
            playable.artists = new ArtistPojo[artists.size()];
            playable.artists = artists.toArray(playable.artists);
        }

        // Each availability kind is stored as one CSV string and split back into a string array
        // here.
        AvailabilityDetailsPojo availabilityDetails = new AvailabilityDetailsPojo();
        availabilityDetails.buy = AppUtils.getStringArrayFromCsv(playableDb.buyAvailability);
        availabilityDetails.stream = AppUtils.getStringArrayFromCsv(playableDb.streamAvailability);
        availabilityDetails.preview = AppUtils.getStringArrayFromCsv(playableDb.previewAvailability);
        playable.availabilityDetails = availabilityDetails;

        return playable;
    }

    public static FansPlayablePojo getFansPlayablePojo(PlayableDb playableDb) {
        // The cast holds because getPlayablePojo always constructs a FansPlayablePojo, even though
        // it is declared to return PlayablePojo.
        FansPlayablePojo playable =  (FansPlayablePojo) getPlayablePojo(playableDb);
        playable.syncedForOffline = playableDb.syncedForOffline;
        playable.offlineState = playableDb.offlineState;
        return playable;
    }
}
