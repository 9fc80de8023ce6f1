/*
 * Targets PlayableDb through AlterTableMigration2. onPreMigrate runs the superclass setup and then
 * registers three columns through addColumn. migrate logs the change and then delegates to the
 * superclass with the database.
 */
package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.utils.Logger;

/**
 * Migration adding columns postid, mbid and mediaSource to PlayableDb.
 */
public class Migration4 extends AlterTableMigration2<PlayableDb> {

    public Migration4() {
        super(PlayableDb.class);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(String.class, "postid");
        addColumn(String.class, "mbid");
        // Unlike the two String columns, mediaSource gets a third argument, the string "1" built
        // with String.valueOf. Its declared type is the boxed Integer.
        addColumn(Integer.class, "mediaSource", String.valueOf(1));
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        Logger.d("Migrations", "Adding columns postid, mbid and mediaSource to " + PlayableDb.class.getSimpleName());
        // The log message comes first, so it is written before the superclass applies the columns.
        super.migrate(database);
    }

}
