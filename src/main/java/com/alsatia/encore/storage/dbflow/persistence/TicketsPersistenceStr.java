/*
 * Loads all tickets from the local database through the PersistenceStrategy interface. Unlike the
 * other strategies, it ignores the sort code and always makes the same
 * DbHelper.getAllTickets(true) call. DbHelper.getTicketPojoList then turns the result into
 * TicketPojo objects. A SQLiteException returns null.
 */
package com.alsatia.encore.storage.dbflow.persistence;

import android.database.sqlite.SQLiteException;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

public class TicketsPersistenceStr implements PersistenceStrategy<TicketPojo> {
    private static final String TAG = TicketsPersistenceStr.class.getSimpleName();

    @Override
    public boolean hasPersistence() {
        return true;
    }

    @Override
    public void onDatasetUpdate(ArrayList<TicketPojo> newDataset, long modifiedAt) {
        // not needed on this Strategy
    }

    @Override
    public ArrayList<TicketPojo> obtainFromPersistence(int position) {
        // Null is returned only if the query throws a SQLiteException.
        ArrayList<TicketPojo> elements = null;
        // the sort mode is ignored, tickets always come in the same order
        try {
            // No code is rejected here, so an unknown code is never logged as it is in the other
            // strategies.
            elements = DbHelper.getTicketPojoList(DbHelper.getAllTickets(true));
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; other exceptions reach the caller.
            e.printStackTrace();
            Logger.e(TAG, "Tickets: " + e);
        }

        return elements;
    }
}
