/*
 * Targets PlayableDb through AlterTableMigration2 with a single String column, displayId. It is
 * registered in onPreMigrate after the superclass setup, then logged in migrate before the
 * superclass runs.
 */
package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.utils.Logger;

public class Migration7 extends AlterTableMigration2<PlayableDb> {

    public Migration7() {
        super(PlayableDb.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(String.class, "displayId");
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        Logger.d("Migrations", "Adding column displayId to " + PlayableDb.class.getSimpleName());
        super.migrate(database);
    }

}
