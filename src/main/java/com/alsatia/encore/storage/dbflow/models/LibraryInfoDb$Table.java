/*
 * Holds the table name and the lower-case column names of the LibraryInfoDb table. The adapter
 * uses ID when it builds primary-key conditions and names its caching column, so each value must
 * match the names in getCreationQuery.
 */
package com.alsatia.encore.storage.dbflow.models;

public final class LibraryInfoDb$Table {
  public static final String TABLE_NAME = "LibraryInfoDb";

  public static final String LASTSYNCLOCALTIMEUTC = "lastSyncLocalTimeUtc";

  public static final String ID = "id";

  public static final String SYNCEDFOROFFLINE = "syncedForOffline";

  public static final String PLAYABLESSINCE = "playablesSince";

  public static final String PLAYLISTSSINCE = "playlistsSince";

  public static final String DBV = "dbv";

  public static final String PLAYLISTSTOTAL = "playlistsTotal";

  public static final String SONGSTOTAL = "songsTotal";

  public static final String ALBUMSTOTAL = "albumsTotal";

  public static final String ARTISTSTOTAL = "artistsTotal";

}
