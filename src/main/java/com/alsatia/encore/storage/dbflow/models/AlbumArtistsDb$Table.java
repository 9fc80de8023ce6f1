/*
 * Column-name constants for the album–artist link table, matching the names the adapter uses in
 * its queries and cursor lookups.
 */
package com.alsatia.encore.storage.dbflow.models;

@SuppressWarnings("WeakerAccess")
public final class AlbumArtistsDb$Table {
    public static final String TABLE_NAME = "AlbumArtistsDb";

    public static final String ALBUMID = "albumId";

    public static final String ARTISTID = "artistId";

    public static final String ALBUM_FKALBUMID = "fkAlbumId";

    public static final String ARTIST_FKARTISTID = "fkArtistId";
}
