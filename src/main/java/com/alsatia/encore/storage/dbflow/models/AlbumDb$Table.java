/*
 * Column-name constants for the album table, one per stored field of AlbumDb. The cover entry
 * names the column that holds the converted PicsArrayDb text, and these names match the ones the
 * adapter reads and writes.
 */
package com.alsatia.encore.storage.dbflow.models;

@SuppressWarnings("WeakerAccess")
public final class AlbumDb$Table {
    public static final String TABLE_NAME = "AlbumDb";

    public static final String ID = "id";

    public static final String BBID = "bbid";

    public static final String MBID = "mbid";

    public static final String MEDIASOURCE = "mediaSource";

    public static final String TITLE = "title";

    public static final String DISPLAYID = "displayId";

    public static final String DISPLAYARTIST = "displayArtist";

    public static final String MUTEDCOLOR = "mutedColor";

    public static final String VIBRANTCOLOR = "vibrantColor";

    public static final String COVER = "cover";

    public static final String FORMAT = "format";

    public static final String RELEASEDATE = "releaseDate";
}
