/*
 * Column and table name constants for the playlist-playable link table. Its adapter uses them as
 * ContentValues keys and in key conditions.
 */
package com.alsatia.encore.storage.dbflow.models;

public final class PlaylistPlayablesDb$Table {
  public static final String PLAYLISTID = "playlistId";

  public static final String PLAYABLEID = "playableId";

  public static final String POSITION = "position";

  public static final String PLAYLIST_FKPLAYLISTID = "fkPlaylistId";

  public static final String PLAYABLE_FKPLAYABLEID = "fkPlayableId";

  public static final String TABLE_NAME = "PlaylistPlayablesDb";

}
