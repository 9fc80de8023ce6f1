/*
 * Loads the songs of one playlist from the local database through the PersistenceStrategy
 * interface. The playlist id is computed once in the constructor. Each handled sort code passes
 * that id, plus flags and field names, to a DbHelper.getPlaylistPlayables overload.
 * DbHelper.getFansPlayablePojoList then turns the result into PlayablePojo objects. Codes -1, 1 to
 * 4, 13 and 14 are handled. Any other code, or a SQLiteException, returns null.
 */
package com.alsatia.encore.storage.dbflow.persistence;

import android.database.sqlite.SQLiteException;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

public class PlaylistSongsPersistenceStr implements PersistenceStrategy<PlayablePojo> {
    /**
     * Kept only to derive mPlaylistDbId; no load reads it afterwards.
     */
    final PlaylistPojo mPlaylist;
    /**
     * Computed once here and reused by every load, unlike the album and artist strategies, which
     * recompute the id per call.
     */
    final String mPlaylistDbId;

    private static final String TAG = PlaylistSongsPersistenceStr.class.getSimpleName();

    public PlaylistSongsPersistenceStr(PlaylistPojo playlist) {
        mPlaylist = playlist;
        mPlaylistDbId = DbHelper.getDbIdHelper(mPlaylist);
    }

    @Override
    public boolean hasPersistence() {
        return true;
    }

    @Override
    public void onDatasetUpdate(ArrayList<PlayablePojo> newDataset, long modifiedAt) {
        // not needed on this Strategy
    }

    @Override
    public ArrayList<PlayablePojo> obtainFromPersistence(int position) {
        // Stays null for unknown codes or a failed query.
        ArrayList<PlayablePojo> elements = null;
        try {
            switch (position) {
                case -1:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getPlaylistPlayables(mPlaylistDbId));
                    break;

                case 1:
                    // Two flags precede the fields; codes 1 to 4 pass true as the second flag, and
                    // each pair (1 and 2, 3 and 4) differs only in the first.
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getPlaylistPlayables(mPlaylistDbId, true, true, "title"));
                    break;

                case 2:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getPlaylistPlayables(mPlaylistDbId, false, true, "title"));
                    break;

                case 3:
                    // Passes "displayArtist" then "title", in that order.
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getPlaylistPlayables(mPlaylistDbId, true, true, "displayArtist", "title"));
                    break;

                case 4:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getPlaylistPlayables(mPlaylistDbId, false, true, "displayArtist", "title"));
                    break;

                case 13:
                    // Codes 13 and 14 pass false as the second flag and use the field "position";
                    // they differ only in the first flag.
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getPlaylistPlayables(mPlaylistDbId, true, false, "position"));
                    break;

                case 14:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getPlaylistPlayables(mPlaylistDbId, false, false, "position"));
                    break;

                default:
                    // Logs the unsupported code and returns null without throwing.
                    Logger.wtf(TAG + " does not support this sort mode: " + position);
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; other exceptions propagate.
            e.printStackTrace();
            Logger.e(TAG, "Playlist songs: " + e);
        }

        return elements;
    }
}
