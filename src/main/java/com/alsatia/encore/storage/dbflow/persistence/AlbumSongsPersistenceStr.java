/*
 * Loads the songs of one album from the local database through the PersistenceStrategy interface.
 * On each load, the album given to the constructor is turned into a database id with
 * DbHelper.getDbIdHelper. That id goes to DbHelper.getAlbumPlayablesDb, and
 * DbHelper.getFansPlayablePojoList turns the result into PlayablePojo objects. Only sort codes -1
 * and 11 are handled. Any other code, or a SQLiteException during the query, returns null.
 */
package com.alsatia.encore.storage.dbflow.persistence;

import android.database.sqlite.SQLiteException;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

public class AlbumSongsPersistenceStr implements PersistenceStrategy<PlayablePojo> {
    /**
     * The album whose songs are read; its id is worked out again on every load rather than stored.
     */
    final AlbumPojo mAlbum;

    private static final String TAG = AlbumSongsPersistenceStr.class.getSimpleName();

    public AlbumSongsPersistenceStr(AlbumPojo album) {
        mAlbum = album;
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
        // Stays null unless a handled code's query completes, so null covers both unknown codes
        // and database errors.
        ArrayList<PlayablePojo> elements = null;
        try {
            switch (position) {
                case -1:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getAlbumPlayablesDb(DbHelper.getDbIdHelper(mAlbum)));
                    break;
                // Passes true and the fields "number" then "title", while code -1 uses the
                // overload that takes only the id.
                case 11:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getAlbumPlayablesDb(DbHelper.getDbIdHelper(mAlbum), true, "number", "title"));
                    break;
                default:
                    // Only logs the unknown code and throws nothing, so the method returns null.
                    Logger.wtf(TAG + " does not support this sort mode: " + position);
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; other runtime exceptions from DbHelper reach the
            // caller.
            e.printStackTrace();
            Logger.e(TAG, "Album songs: " + e);
        }
        return elements;
    }
}
