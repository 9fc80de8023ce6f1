// Stand-in for DBFlow 2.x (not served by any registry): a schema change run when the database is upgraded
// to the version it is listed under: onPreMigrate first, then migrate.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {

    void onPreMigrate();

    void migrate(SQLiteDatabase database);
}
