// Stand-in for DBFlow 2.x (not served by any registry): adds the columns queued with addColumn (in
// onPreMigrate) to the model's table, one ALTER TABLE ... ADD COLUMN each.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlterTableMigration<ModelClass extends Model> implements Migration {

    private static final List<Class<?>> INTEGER_TYPES = Arrays.<Class<?>>asList(Integer.class, int.class, Long.class,
            long.class, Short.class, short.class, Byte.class, byte.class, Boolean.class, boolean.class);

    private static final List<Class<?>> REAL_TYPES = Arrays.<Class<?>>asList(Double.class, double.class, Float.class,
            float.class);

    private final Class<ModelClass> mTable;

    private final List<String> mColumnDefinitions = new ArrayList<>();

    public AlterTableMigration(Class<ModelClass> table) {
        mTable = table;
    }

    @Override
    public void onPreMigrate() {
    }

    /**
     * The column's SQLite type follows the Java type: INTEGER, REAL, BLOB (byte[]) or else TEXT.
     */
    public void addColumn(Class<?> type, String columnName) {
        String sqlType = INTEGER_TYPES.contains(type) ? "INTEGER"
                : REAL_TYPES.contains(type) ? "REAL" : type == byte[].class ? "BLOB" : "TEXT";
        mColumnDefinitions.add(QueryBuilder.quote(columnName) + " " + sqlType);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        String table = QueryBuilder.quote(FlowManager.getTableName(mTable));
        for (String columnDefinition : mColumnDefinitions) {
            database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnDefinition);
        }
    }
}
