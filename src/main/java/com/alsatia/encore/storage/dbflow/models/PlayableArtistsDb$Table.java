/*
 * Table name and column names for PlayableArtistsDb; the two fk constants name the foreign-key
 * columns that the adapter creates.
 */
package com.alsatia.encore.storage.dbflow.models;

public final class PlayableArtistsDb$Table {
  public static final String TABLE_NAME = "PlayableArtistsDb";

  public static final String PLAYABLEID = "playableId";

  public static final String ARTISTID = "artistId";

  public static final String PLAYABLE_FKPLAYABLEID = "fkPlayableId";

  public static final String ARTIST_FKARTISTID = "fkArtistId";

}
