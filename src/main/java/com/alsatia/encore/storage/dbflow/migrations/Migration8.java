/*
 * Targets AlbumDb through AlterTableMigration2. onPreMigrate registers one String column,
 * displayId, after the superclass setup. migrate logs and then lets the superclass apply it.
 */
package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.utils.Logger;

public class Migration8 extends AlterTableMigration2<AlbumDb> {

    public Migration8() {
        super(AlbumDb.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        // The same displayId column name is given to PlayableDb in Migration7.
        addColumn(String.class, "displayId");
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        Logger.d("Migrations", "Adding column displayId"
                + " to " + AlbumDb.class.getSimpleName());
        super.migrate(database);
    }
}
