// Stand-in for DBFlow 2.x (not served by any registry): the FROM part (with its joins) of a SELECT or DELETE.
// A SELECT * with joins reads only this table's columns, so a joined table's columns of the same name
// cannot stand in for them when the rows are loaded.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.Collections;

public class From<ModelClass extends Model> {

    private final Class<ModelClass> mTable;

    private final String mStatement;

    private final boolean mSelect;

    final QueryBuilder<?> mJoins = new QueryBuilder<>();

    From(String statement, Class<ModelClass> table, boolean select) {
        mTable = table;
        mStatement = statement;
        mSelect = select;
    }

    public Join<ModelClass> join(Class<? extends Model> table, Join.JoinType joinType) {
        return new Join<>(this, table, joinType);
    }

    /**
     * No conditions matches every row.
     */
    public Where<ModelClass> where(Condition... conditions) {
        return where(new ConditionQueryBuilder<>(mTable, conditions));
    }

    public Where<ModelClass> where(ConditionQueryBuilder<ModelClass> conditions) {
        String table = QueryBuilder.quote(FlowManager.getTableName(mTable));
        String joins = mJoins.getQuery();
        String statement = mStatement.equals("SELECT *") && !joins.isEmpty() ? "SELECT " + table + ".*" : mStatement;
        return new Where<>(mTable, statement + " FROM " + table + joins, Collections.emptyList(), mSelect, conditions);
    }
}
