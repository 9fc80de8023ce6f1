// Stand-in for DBFlow 2.x (not served by any registry): "<type> JOIN table ON ..." of a From. The ON
// conditions compare two columns: Condition.column("A.x").is("B.y") gives `A`.`x`=`B`.`y`.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.structure.Model;

public class Join<ModelClass extends Model> {

    public enum JoinType {
        INNER,
        LEFT
    }

    private final From<ModelClass> mFrom;

    Join(From<ModelClass> from, Class<? extends Model> table, JoinType joinType) {
        mFrom = from;
        from.mJoins.append(" ").append(joinType.name()).append(" JOIN ")
                .append(QueryBuilder.quote(FlowManager.getTableName(table)));
    }

    public From<ModelClass> on(Condition... conditions) {
        for (int i = 0; i < conditions.length; i++) {
            mFrom.mJoins.append(i == 0 ? " ON " : " AND ");
            conditions[i].appendConditionToQuery(mFrom.mJoins, null, true);
        }
        return mFrom;
    }
}
