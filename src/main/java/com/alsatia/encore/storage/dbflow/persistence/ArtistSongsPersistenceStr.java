/*
 * Loads the songs of one artist from the local database through the PersistenceStrategy interface.
 * On each load, the artist given to the constructor is turned into an id by
 * DbHelper.getDbIdHelper. The id goes to DbHelper.getArtistPlayablesDb, and
 * DbHelper.getFansPlayablePojoList turns the result into PlayablePojo objects. Codes -1, 1 and 2
 * are handled. Other codes, and any SQLiteException, return null.
 */
package com.alsatia.encore.storage.dbflow.persistence;

import android.database.sqlite.SQLiteException;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

public class ArtistSongsPersistenceStr implements PersistenceStrategy<PlayablePojo> {
    /**
     * The artist whose songs are read; its id is worked out again on every load.
     */
    final ArtistPojo mArtist;

    private static final String TAG = ArtistSongsPersistenceStr.class.getSimpleName();

    public ArtistSongsPersistenceStr(ArtistPojo artist) {
        mArtist = artist;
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
        // Stays null when the code is unknown or the query fails.
        ArrayList<PlayablePojo> elements = null;
        try {
            switch (position) {
                case -1:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getArtistPlayablesDb(DbHelper.getDbIdHelper(mArtist)));
                    break;
                // Here the field name comes before the boolean ("title", true), the reverse of the
                // album strategies' argument order, so reordering the arguments calls a different
                // overload or fails to compile.
                case 1:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getArtistPlayablesDb(DbHelper.getDbIdHelper(mArtist), "title", true));
                    break;
                // Same as code 1 except the flag is false.
                case 2:
                    elements = DbHelper.getFansPlayablePojoList(DbHelper
                            .getArtistPlayablesDb(DbHelper.getDbIdHelper(mArtist), "title", false));
                    break;
                default:
                    // Logs the unsupported code and returns null without throwing.
                    Logger.wtf(TAG + " does not support this sort mode: " + position);

            }
        } catch (SQLiteException e) {
            // Only SQLiteException is handled; any other exception from DbHelper propagates.
            e.printStackTrace();
            Logger.e(TAG, "Artist songs: " + e);
        }

        return elements;
    }
}
