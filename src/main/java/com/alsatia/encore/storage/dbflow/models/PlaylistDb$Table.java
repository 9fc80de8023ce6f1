/*
 * Column and table name constants for the playlist table. The adapter uses them as ContentValues
 * keys and in id conditions, and they match its CREATE TABLE names.
 */
package com.alsatia.encore.storage.dbflow.models;

public final class PlaylistDb$Table {
  /**
   * Primary key / id
   */
  public static final String ID = "id";

  public static final String TOTALENTRIES = "totalEntries";

  public static final String TITLE = "title";

  public static final String SYNCEDFOROFFLINE = "syncedForOffline";

  public static final String CREATEDAT = "createdAt";

  public static final String UPDATEDAT = "updatedAt";

  public static final String COVERNUMBER = "coverNumber";

  public static final String TABLE_NAME = "PlaylistDb";

}
