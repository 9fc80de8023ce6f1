/*
 * Holds column-name constants for the PlayableDb table, in the same lower-case spelling the
 * adapter uses for ContentValues keys and cursor lookups, so query code can name columns without
 * literals.
 */
package com.alsatia.encore.storage.dbflow.models;

public final class PlayableDb$Table {
  public static final String TABLE_NAME = "PlayableDb";

  /**
   * Primary key / column associated with DBFlow
   */
  public static final String ID = "id";

  public static final String BBID = "bbid";

  public static final String POSTID = "postid";

  public static final String MBID = "mbid";

  public static final String MEDIASOURCE = "mediaSource";

  public static final String TITLE = "title";

  public static final String DISPLAYID = "displayId";

  public static final String DISPLAYARTIST = "displayArtist";

  public static final String NUMBER = "number";

  public static final String ADDEDAT = "addedAt";

  /**
   * This column holds the album's id as a foreign key to the album table, not the album data
   * itself.
   */
  public static final String ALBUM_ALBUMID = "albumId";

  public static final String SYNCEDFOROFFLINE = "syncedForOffline";

  public static final String OFFLINESTATE = "offlineState";

  public static final String AVAILABLE = "available";

  public static final String BUYAVAILABILITY = "buyAvailability";

  public static final String PREVIEWAVAILABILITY = "previewAvailability";

  public static final String STREAMAVAILABILITY = "streamAvailability";

  public static final String PLAYS = "plays";

  public static final String RATING = "rating";

  public static final String ORIGIN = "origin";
}
