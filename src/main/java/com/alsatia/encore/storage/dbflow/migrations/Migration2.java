/*
 * Follows a DBFlow AlterTableMigration pattern for LibraryInfoDb. onPreMigrate first runs the
 * superclass setup, then queues a Long column. migrate logs and then hands the database to the
 * superclass to apply the queued change.
 */
package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.alsatia.encore.storage.dbflow.models.LibraryInfoDb;
import com.alsatia.encore.utils.Logger;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * Migration adding the dbv column to LibraryInfoDb.
 */
public class Migration2 extends AlterTableMigration<LibraryInfoDb> {

    public Migration2() {
        super(LibraryInfoDb.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        // Long.class is the column's declared type, which is the same type Migration1 uses.
        addColumn(Long.class, "dbv");
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        Logger.d("Migrations", "Adding column dbv to " + LibraryInfoDb.class.getSimpleName());
        super.migrate(database);
    }
}
