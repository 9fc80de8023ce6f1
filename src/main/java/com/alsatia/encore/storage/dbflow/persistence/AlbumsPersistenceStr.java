/*
 * Loads every album from the local database through the PersistenceStrategy interface, in an order
 * picked by an int sort code. Each handled code calls one DbHelper.getAllAlbums overload, and
 * DbHelper.getAlbumPojoList turns the result into AlbumPojo objects. The strategy keeps no state,
 * so loads can repeat in any order. Codes -1 and 1 to 4 are handled. Any other code, or a
 * SQLiteException, returns null.
 */
package com.alsatia.encore.storage.dbflow.persistence;

import android.database.sqlite.SQLiteException;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

public class AlbumsPersistenceStr implements PersistenceStrategy<AlbumPojo> {
    private static final String TAG = AlbumsPersistenceStr.class.getSimpleName();

    @Override
    public boolean hasPersistence() {
        return true;
    }

    @Override
    public void onDatasetUpdate(ArrayList<AlbumPojo> newDataset, long modifiedAt) {
        // not needed on this Strategy
    }

    @Override
    public ArrayList<AlbumPojo> obtainFromPersistence(int position) {
        // Left null on an unknown code or a failed query; callers must check for null.
        ArrayList<AlbumPojo> elements = null;
        try {
            switch (position) {
                case -1:
                    elements = DbHelper.getAlbumPojoList(DbHelper.getAllAlbums());
                    break;

                // Codes 1 and 2 differ only in the boolean flag passed with "title"; codes 3 and 4
                // pair the same way with "displayArtist" then "title".
                case 1:
                    elements = DbHelper.getAlbumPojoList(DbHelper.getAllAlbums(true, "title"));
                    break;

                case 2:
                    elements = DbHelper.getAlbumPojoList(DbHelper.getAllAlbums(false, "title"));
                    break;

                // "displayArtist" comes before "title" in the argument list, so the two fields
                // reach getAllAlbums in that order.
                case 3:
                    elements = DbHelper.getAlbumPojoList(DbHelper.getAllAlbums(true, "displayArtist", "title"));
                    break;

                case 4:
                    elements = DbHelper.getAlbumPojoList(DbHelper.getAllAlbums(false, "displayArtist", "title"));
                    break;

                default:
                    // Logs the code and leaves elements null instead of throwing.
                    Logger.wtf(TAG + " does not support this sort mode: " + position);
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; other exceptions reach the caller.
            e.printStackTrace();
            Logger.e(TAG, "Albums: " + e);
        }

        return elements;
    }
}
