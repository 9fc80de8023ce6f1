/*
 * Loads every artist from the local database through the PersistenceStrategy interface, ordered by
 * an int sort code. Each handled code calls a DbHelper.getAllArtists overload, and
 * DbHelper.getArtistPojoList turns the result into ArtistPojo objects. There is no state, and
 * codes -1, 1 and 2 are handled. Other codes, and a SQLiteException, return null.
 */
package com.alsatia.encore.storage.dbflow.persistence;

import android.database.sqlite.SQLiteException;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

public class ArtistsPersistenceStr implements PersistenceStrategy<ArtistPojo> {
    private static final String TAG = ArtistsPersistenceStr.class.getSimpleName();

    @Override
    public boolean hasPersistence() {
        return true;
    }

    @Override
    public void onDatasetUpdate(ArrayList<ArtistPojo> newDataset, long modifiedAt) {
        // not needed on this Strategy
    }

    @Override
    public ArrayList<ArtistPojo> obtainFromPersistence(int position) {
        // Null unless a handled code's query finishes.
        ArrayList<ArtistPojo> elements = null;
        try {
            switch (position) {
                case -1:
                    elements = DbHelper.getArtistPojoList(DbHelper.getAllArtists());
                    break;

                case 1:
                    // Passes the field "name" then the flag; code 2 differs only in passing false.
                    elements = DbHelper.getArtistPojoList(DbHelper
                            .getAllArtists("name", true));
                    break;

                case 2:
                    elements = DbHelper.getArtistPojoList(DbHelper
                            .getAllArtists("name", false));
                    break;
                default:
                    // Logs the code and leaves the result null.
                    Logger.wtf(TAG + " does not support this sort mode: " + position);
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; other failures reach the caller.
            e.printStackTrace();
            Logger.e(TAG, "Artists: " + e);
        }

        return elements;
    }
}
