/*
 * Mirrors Migration5 for ArtistDb. onPreMigrate runs the superclass setup and then registers mbid
 * as a String and mediaSource as an int. migrate logs and then delegates to AlterTableMigration2.
 */
package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.alsatia.encore.storage.dbflow.models.ArtistDb;
import com.alsatia.encore.utils.Logger;

/**
 * Migration:
 * 1) Add columns mbid and mediaSource
 */
public class Migration6 extends AlterTableMigration2<ArtistDb> {

    public Migration6() {
        super(ArtistDb.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(String.class, "mbid");
        // As in Migration5, the column type is the primitive int, and the extra argument passed is
        // the string form of 1.
        addColumn(int.class, "mediaSource", String.valueOf(1));
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        Logger.d("Migrations", "Adding columns mbid"
            + " and mediaSource"
            + " to " + ArtistDb.class.getSimpleName());
        super.migrate(database);
    }
}
