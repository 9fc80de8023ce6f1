/*
 * Rebuilds an album pojo for the UI from a stored album row. Scalar fields are copied one to one,
 * and the nested parts (cover, artists, colors) are converted only when present. Artists go
 * through DbHelper, which turns the row's artist relations into pojos.
 */
package com.alsatia.encore.storage.dbflow.factories;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.ColorsPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import java.util.List;

public class AlbumFactory {
    public static AlbumPojo getAlbumPojo(AlbumDb albumDb) {

        FansAlbumPojo album =  new FansAlbumPojo();
        album.mediaSource = albumDb.mediaSource;
        album.id = albumDb.id;
        album.bbid = albumDb.bbid;
        album.mbid = albumDb.mbid;
        // This runs after id, bbid and mbid are copied, so it sees an album that already carries
        // them.
        FansSdkHelper.AlsatiaMedia.hydrateCollectionId(album);
        album.title = albumDb.title;
        album.displayId = albumDb.displayId;
        album.displayArtist = albumDb.displayArtist;
        album.format = albumDb.format;

        // When the row has no cover, album.cover is left unassigned rather than dereferencing
        // null.
        if (albumDb.cover != null)
            album.cover = albumDb.cover.pics;

        // The helper can return null, so album.artists is set only for a non-null list. toArray
        // fills the presized array and returns it.
        List<ArtistPojo> artists = DbHelper.getArtistPojoList(albumDb.getArtists());
        if (artists != null) {
            album.artists = new ArtistPojo[artists.size()];
            album.artists = artists.toArray(album.artists);
        }

        ColorsPojo colorsPojo = new ColorsPojo();
        colorsPojo.muted = albumDb.mutedColor;
        colorsPojo.vibrant = albumDb.vibrantColor;
        // The palette repeats the two stored colors, muted first. Either entry is null if that
        // column is null.
        colorsPojo.palette = new String[] {colorsPojo.muted, colorsPojo.vibrant};
        album.colors = colorsPojo;

        return album;
    }

}
