package com.alsatia.encore.storage.dbflow.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Like DBFlow's AlterTableMigration (one ALTER TABLE ... ADD COLUMN per column queued in
 * onPreMigrate), but a column may also get a value that the rows already in the table take.
 */
public class AlterTableMigration2<ModelClass extends Model> implements Migration {

    private static final List<Class<?>> INTEGER_TYPES = Arrays.<Class<?>>asList(Integer.class, int.class, Long.class,
            long.class, Short.class, short.class, Byte.class, byte.class, Boolean.class, boolean.class);

    private static final List<Class<?>> REAL_TYPES = Arrays.<Class<?>>asList(Double.class, double.class, Float.class,
            float.class);

    private final Class<ModelClass> mTable;

    private final List<String> mColumnDefinitions = new ArrayList<>();
    /** Column name and value pairs for the rows already there. */
    private final List<String[]> mExistingRowValues = new ArrayList<>();

    public AlterTableMigration2(Class<ModelClass> table) {
        mTable = table;
    }

    @Override
    public void onPreMigrate() {
    }

    /**
     * The column's SQLite type follows the Java type: INTEGER, REAL, BLOB (byte[]) or else TEXT.
     * Rows already in the table hold NULL in it.
     */
    public void addColumn(Class<?> type, String columnName) {
        String sqlType = INTEGER_TYPES.contains(type) ? "INTEGER"
                : REAL_TYPES.contains(type) ? "REAL" : type == byte[].class ? "BLOB" : "TEXT";
        mColumnDefinitions.add(QueryBuilder.quote(columnName) + " " + sqlType);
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
        String table = QueryBuilder.quote(FlowManager.getTableName(mTable));
        for (String columnDefinition : mColumnDefinitions) {
            database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnDefinition);
        }
        for (String[] columnValue : mExistingRowValues) {
            database.execSQL("UPDATE " + table + " SET " + QueryBuilder.quote(columnValue[0]) + " = ?",
                    new Object[]{columnValue[1]});
        }
    }
}
