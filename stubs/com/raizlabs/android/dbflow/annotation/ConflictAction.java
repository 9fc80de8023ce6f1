// Stand-in for DBFlow 2.x (not served by any registry): what SQLite does when a write hits an existing key.
package com.raizlabs.android.dbflow.annotation;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAction {
    REPLACE(SQLiteDatabase.CONFLICT_REPLACE);

    private final int mAlgorithm;

    ConflictAction(int algorithm) {
        mAlgorithm = algorithm;
    }

    /**
     * The matching SQLiteDatabase.CONFLICT_* value.
     */
    public int getAlgorithm() {
        return mAlgorithm;
    }
}
