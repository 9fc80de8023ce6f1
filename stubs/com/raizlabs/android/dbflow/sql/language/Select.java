// Stand-in for DBFlow 2.x (not served by any registry): SELECT queries (new Select(columns).from(...)...) and
// the shortcuts all, count and byId.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;

public class Select {

    private final String mStatement;

    /**
     * No columns selects all ("*").
     */
    public Select(String... columns) {
        QueryBuilder<?> query = new QueryBuilder<>().append("SELECT ");
        if (columns.length == 0) {
            query.append("*");
        }
        for (int i = 0; i < columns.length; i++) {
            query.append(i > 0 ? ", " : "").append(QueryBuilder.quote(columns[i]));
        }
        mStatement = query.getQuery();
    }

    public <ModelClass extends Model> From<ModelClass> from(Class<ModelClass> table) {
        return new From<>(mStatement, table, true);
    }

    public static <ModelClass extends Model> List<ModelClass> all(Class<ModelClass> table, Condition... conditions) {
        return new Select().from(table).where(conditions).queryList();
    }

    public static <ModelClass extends Model> long count(Class<ModelClass> table, Condition... conditions) {
        Cursor cursor = new Select("COUNT(*)").from(table).where(conditions).query();
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The row whose primary key columns hold the given values (in key order), or null.
     */
    public static <ModelClass extends Model> ModelClass byId(Class<ModelClass> table, Object... primaryKeys) {
        return new Select().from(table)
                .where(FlowManager.getModelAdapter(table).createPrimaryModelWhere().replaceEmptyParams(primaryKeys))
                .querySingle();
    }
}
