/*
 * Adds a Long column named lastSyncLocalTimeUtc to LibraryInfoDb's table through DBFlow's
 * AlterTableMigration. onPreMigrate queues the column and migrate logs before the superclass runs
 * the queued change.
 */
package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.alsatia.encore.storage.dbflow.models.LibraryInfoDb;
import com.alsatia.encore.utils.Logger;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class Migration1 extends AlterTableMigration<LibraryInfoDb> {

    public Migration1() {
        super(LibraryInfoDb.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        // The column is queued here, after the superclass setup, so that it is already registered
        // when super.migrate executes.
        addColumn(Long.class, "lastSyncLocalTimeUtc");
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        Logger.d("Migrations", "Adding column lastSyncLocalTimeUtc to " + LibraryInfoDb.class.getSimpleName());
        super.migrate(database);
    }
}
