package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * DBFlow's AlterTableMigration, where a column may also get a value that the rows already in the
 * table take.
 */
public class AlterTableMigration2<ModelClass extends Model> extends AlterTableMigration<ModelClass> {

    private final Class<ModelClass> mTable;

    /** Column name and value pairs for the rows already there. */
    private final List<String[]> mExistingRowValues = new ArrayList<>();

    public AlterTableMigration2(Class<ModelClass> table) {
        super(table);
        mTable = table;
    }

    /**
     * As {@link #addColumn(Class, String)}, and the rows already in the table get the given value
     * (SQLite converts it to the column's type).
     */
    public void addColumn(Class<?> type, String columnName, String existingRowsValue) {
        addColumn(type, columnName);
        mExistingRowValues.add(new String[]{columnName, existingRowsValue});
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
        String table = QueryBuilder.quote(FlowManager.getTableName(mTable));
        for (String[] columnValue : mExistingRowValues) {
            database.execSQL("UPDATE " + table + " SET " + QueryBuilder.quote(columnValue[0]) + " = ?",
                    new Object[]{columnValue[1]});
        }
    }
}
