package com.raizlabs.android.dbflow.sql;

import android.database.Cursor;

/**
 * Description: A convenience interface to encapsulate queries to a database
 */
public interface Queriable {

    /**
     * Returns a raw Cursor over the results, which must be closed.
     */
    Cursor query();
    void queryClose();
}
