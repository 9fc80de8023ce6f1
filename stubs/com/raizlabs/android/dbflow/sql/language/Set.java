// Stand-in for DBFlow 2.x (not served by any registry): the SET part of an UPDATE; each Condition
// column(c).is(v) assigns v (through its type converter) to c.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.List;

public class Set<ModelClass extends Model> {

    private final Class<ModelClass> mTable;

    private final QueryBuilder<?> mQuery = new QueryBuilder<>();

    private final List<Object> mArgs = new ArrayList<>();

    Set(Class<ModelClass> table) {
        mTable = table;
        mQuery.append("UPDATE ").append(QueryBuilder.quote(FlowManager.getTableName(table))).append(" SET ");
    }

    public Set<ModelClass> set(Condition... conditions) {
        for (Condition condition : conditions) {
            mQuery.append(mArgs.isEmpty() ? "" : ", ").append(QueryBuilder.quote(condition.columnName())).append("=?");
            mArgs.add(condition.dbValue());
        }
        return this;
    }

    /**
     * No conditions updates every row.
     */
    public Where<ModelClass> where(Condition... conditions) {
        return new Where<>(mTable, mQuery.getQuery(), mArgs, false, new ConditionQueryBuilder<>(mTable, conditions));
    }

    public void queryClose() {
        where().queryClose();
    }
}
