/*
 * Targets AlbumDb through AlterTableMigration2. onPreMigrate calls the superclass setup and then
 * registers a String column and an int column. migrate logs the change before passing the database
 * to the superclass.
 */
package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.utils.Logger;

/**
 * Migration:
 * 1) Add columns mbid and mediaSource
 */
public class Migration5 extends AlterTableMigration2<AlbumDb> {

    public Migration5() {
        super(AlbumDb.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(String.class, "mbid");
        // The primitive int.class is used here, where Migration4 uses Integer.class for its
        // mediaSource column. The third argument is again the string "1".
        addColumn(int.class, "mediaSource", String.valueOf(1));
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        Logger.d("Migrations", "Adding columns mbid"
            + " and mediaSource"
            + " to " + AlbumDb.class.getSimpleName());
        super.migrate(database);
    }
}
