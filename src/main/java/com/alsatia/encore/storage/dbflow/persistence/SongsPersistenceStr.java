/*
 * Loads every song from the local database through the PersistenceStrategy interface, ordered by
 * an int sort code. Each handled code calls a DbHelper.getAllPlayables overload, and
 * DbHelper.getFansPlayablePojoList turns the result into PlayablePojo objects. The strategy has no
 * state. Codes -1, 1 to 4, 7 and 8 are handled. Other codes, and any SQLiteException, return null.
 */
package com.alsatia.encore.storage.dbflow.persistence;

import android.database.sqlite.SQLiteException;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

public class SongsPersistenceStr implements PersistenceStrategy<PlayablePojo> {
    private static final String TAG = SongsPersistenceStr.class.getSimpleName();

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
        // Stays null on an unknown code or a failed query.
        ArrayList<PlayablePojo> elements = null;

        try {
            switch (position) {
                case -1:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper.getAllPlayables());
                    break;

                case 1:
                    // Codes 1 and 2 differ only in the leading flag passed with "title".
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getAllPlayables(true, "title"));
                    break;

                case 2:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getAllPlayables(false, "title"));
                    break;

                case 3:
                    // The two fields are passed as an explicit String array, "displayArtist"
                    // first; code 4 differs only in the flag.
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getAllPlayables(true, new String[]{"displayArtist", "title"}));
                    break;

                case 4:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getAllPlayables(false, new String[]{"displayArtist", "title"}));
                    break;

                case 7:
                    // Codes 7 and 8 add a trailing true after "addedAt", so they call a different
                    // overload from codes 1 to 4; they differ only in the leading flag.
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getAllPlayables(true, "addedAt", true));
                    break;

                case 8:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getAllPlayables(false, "addedAt", true));
                    break;

                default:
                    // Logs the unsupported code and returns null without throwing.
                    Logger.wtf(TAG + " does not support this sort mode: " + position);
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; other exceptions propagate.
            e.printStackTrace();
            Logger.e(TAG, "Songs: " + e);
        }

        return elements;
    }
}
