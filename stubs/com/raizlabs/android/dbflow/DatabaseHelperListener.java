// Stand-in for DBFlow 2.x (not served by any registry): told when the database is opened, created or upgraded.
package com.raizlabs.android.dbflow;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseHelperListener {

    void onOpen(SQLiteDatabase database);

    void onCreate(SQLiteDatabase database);

    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
