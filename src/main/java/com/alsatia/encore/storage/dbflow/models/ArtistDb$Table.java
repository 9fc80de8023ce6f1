package com.alsatia.encore.storage.dbflow.models;

/**
 * Column names for queries. These must match the names in ArtistDb$Adapter's creation query, binds
 * and cursor lookups.
 */
@SuppressWarnings("WeakerAccess")
public final class ArtistDb$Table {
    public static final String TABLE_NAME = "ArtistDb";

    public static final String ID = "id";

    public static final String BBID = "bbid";

    public static final String MBID = "mbid";

    /**
     * Artists saved through ArtistDb(ArtistPojo) always have 1 (collection) here.
     */
    public static final String MEDIASOURCE = "mediaSource";

    public static final String NAME = "name";

    public static final String ROLE = "role";

    public static final String TYPE = "type";

    public static final String PICTURE = "picture";
}
