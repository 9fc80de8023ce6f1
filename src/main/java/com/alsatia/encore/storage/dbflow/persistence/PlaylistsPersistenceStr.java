/*
 * Loads every playlist from the local database through the PersistenceStrategy interface, ordered
 * by an int sort code. Each handled code passes one field name and two flags to a
 * DbHelper.getAllPlaylists overload. DbHelper.getFansPlaylistPojoList then turns the result into
 * PlaylistPojo objects. Codes -1, 1, 2, 5, 6, 9 and 10 are handled. Any other code, or a
 * SQLiteException, returns null.
 */
package com.alsatia.encore.storage.dbflow.persistence;

import android.database.sqlite.SQLiteException;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

public class PlaylistsPersistenceStr implements PersistenceStrategy<PlaylistPojo> {
    private static final String TAG = PlaylistsPersistenceStr.class.getSimpleName();

    @Override
    public boolean hasPersistence() {
        return true;
    }

    @Override
    public void onDatasetUpdate(ArrayList<PlaylistPojo> newDataset, long modifiedAt) {
        // not needed on this Strategy
    }

    @Override
    public ArrayList<PlaylistPojo> obtainFromPersistence(int position) {
        // Null is returned if the code is unknown or the query fails.
        ArrayList<PlaylistPojo> elements = null;
        try {
            switch (position) {
                case -1:
                    elements = DbHelper.getFansPlaylistPojoList(DbHelper
                            .getAllPlaylists());
                    break;

                case 1:
                    // Unlike the other list strategies, the field comes first, then two flags;
                    // codes 1 and 2 pass false as the first flag and differ only in the second.
                    elements = DbHelper.getFansPlaylistPojoList(DbHelper
                            .getAllPlaylists("title", false, true));
                    break;

                case 2:
                    elements = DbHelper.getFansPlaylistPojoList(DbHelper
                            .getAllPlaylists("title", false, false));
                    break;

                case 5:
                    // Codes 5 and 6 use "createdAt" with true as the first flag, and differ only
                    // in the second flag.
                    elements = DbHelper.getFansPlaylistPojoList(DbHelper
                            .getAllPlaylists("createdAt", true, true));
                    break;

                case 6:
                    elements = DbHelper.getFansPlaylistPojoList(DbHelper
                            .getAllPlaylists("createdAt", true, false));
                    break;

                case 9:
                    // Codes 9 and 10 follow the same pattern as 5 and 6 but with "updatedAt".
                    elements = DbHelper.getFansPlaylistPojoList(DbHelper
                            .getAllPlaylists("updatedAt", true, true));
                    break;

                case 10:
                    elements = DbHelper.getFansPlaylistPojoList(DbHelper
                            .getAllPlaylists("updatedAt", true, false));
                    break;

                default:
                    // Logs the code and leaves elements null.
                    Logger.wtf(TAG + " does not support this sort mode: " + position);
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; other exceptions reach the caller.
            e.printStackTrace();
            Logger.e(TAG, "Playlists: " + e);
        }

        return elements;
    }
}
