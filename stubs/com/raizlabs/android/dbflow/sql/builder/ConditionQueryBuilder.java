// Stand-in for DBFlow 2.x (not served by any registry): the conditions of a WHERE clause, joined by AND or OR,
// as SQL text with '?' placeholders plus their arguments.
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.List;

public class ConditionQueryBuilder<ModelClass extends Model> {

    private final Class<ModelClass> mTable;

    private final List<Condition> mConditions = new ArrayList<>();

    private final List<String> mSeparators = new ArrayList<>();

    /**
     * The conditions are joined by AND.
     */
    public ConditionQueryBuilder(Class<ModelClass> table, Condition... conditions) {
        mTable = table;
        for (Condition condition : conditions) {
            and(condition);
        }
    }

    public ConditionQueryBuilder<ModelClass> and(Condition condition) {
        return add(" AND ", condition);
    }

    public ConditionQueryBuilder<ModelClass> or(Condition condition) {
        return add(" OR ", condition);
    }

    private ConditionQueryBuilder<ModelClass> add(String separator, Condition condition) {
        mSeparators.add(separator);
        mConditions.add(condition);
        return this;
    }

    public boolean isEmpty() {
        return mConditions.isEmpty();
    }

    /**
     * The clause without "WHERE"; getArgs gives its arguments in order.
     */
    public String getQuery() {
        return appendTo(new ArrayList<>());
    }

    public String[] getArgs() {
        List<Object> args = new ArrayList<>();
        appendTo(args);
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        return strings;
    }

    /**
     * Writes the clause and returns it; the bound values go into args.
     */
    public String appendTo(List<Object> args) {
        QueryBuilder<?> query = new QueryBuilder<>();
        for (int i = 0; i < mConditions.size(); i++) {
            if (i > 0) {
                query.append(mSeparators.get(i));
            }
            mConditions.get(i).appendConditionToQuery(query, args, false);
        }
        return query.getQuery();
    }

    /**
     * A copy where each condition whose value is "?" takes the next of the given values.
     */
    public ConditionQueryBuilder<ModelClass> replaceEmptyParams(Object... values) {
        ConditionQueryBuilder<ModelClass> copy = new ConditionQueryBuilder<>(mTable);
        int next = 0;
        for (int i = 0; i < mConditions.size(); i++) {
            Condition condition = mConditions.get(i);
            if ("?".equals(condition.dbValue()) && next < values.length) {
                condition = Condition.column(condition.columnName()).is(values[next++]);
            }
            copy.add(mSeparators.get(i), condition);
        }
        return copy;
    }
}
