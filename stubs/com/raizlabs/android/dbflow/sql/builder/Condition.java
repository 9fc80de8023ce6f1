// Stand-in for DBFlow 2.x (not served by any registry): one "column = value" (or != value, IS NOT NULL) test.
// The value is bound as a '?' argument, passed through the type converter registered for its class.
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Condition {

    private final String mColumnName;

    private boolean mNot;

    private Object mValue;

    private Condition(String columnName) {
        mColumnName = columnName;
    }

    public static Condition column(String columnName) {
        return new Condition(columnName);
    }

    /**
     * A null value tests IS NULL.
     */
    public Condition is(Object value) {
        mNot = false;
        mValue = value;
        return this;
    }

    public Condition eq(Object value) {
        return is(value);
    }

    public Condition isNot(Object value) {
        mNot = true;
        mValue = value;
        return this;
    }

    public Condition isNotNull() {
        return isNot(null);
    }

    public String columnName() {
        return mColumnName;
    }

    /**
     * The value as stored in the database.
     */
    public Object dbValue() {
        Object value = mValue;
        if (value != null) {
            Class<?> type = value instanceof Enum ? ((Enum) value).getDeclaringClass() : value.getClass();
            TypeConverter converter = FlowManager.getTypeConverterForClass(type);
            if (converter != null) {
                value = converter.getDBValue(value);
            }
        }
        return value;
    }

    /**
     * Appends the test, its value as '?' with the value added to args; or, with valueIsColumn, the
     * value written as a column name (column-to-column tests of a JOIN ... ON).
     */
    public void appendConditionToQuery(QueryBuilder query, List<Object> args, boolean valueIsColumn) {
        query.append(QueryBuilder.quote(mColumnName));
        Object value = valueIsColumn ? mValue : dbValue();
        if (value == null) {
            query.append(mNot ? " IS NOT NULL" : " IS NULL");
        } else if (valueIsColumn) {
            query.append(mNot ? "!=" : "=").append(QueryBuilder.quote(value.toString()));
        } else {
            query.append(mNot ? "!=?" : "=?");
            args.add(value);
        }
    }
}
