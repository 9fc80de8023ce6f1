// Stand-in for DBFlow 2.x (not served by any registry): builds a piece of SQL text.
package com.raizlabs.android.dbflow.sql;

import java.util.regex.Pattern;

@SuppressWarnings({"unchecked", "rawtypes"})
public class QueryBuilder<QueryClass extends QueryBuilder> {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");

    private final StringBuilder mQuery = new StringBuilder();

    public QueryClass append(Object object) {
        mQuery.append(object);
        return (QueryClass) this;
    }

    public QueryClass appendSpace() {
        return append(" ");
    }

    public QueryClass appendParenthesisEnclosed(Object object) {
        mQuery.append('(').append(object).append(')');
        return (QueryClass) this;
    }

    public String getQuery() {
        return mQuery.toString();
    }

    /**
     * Quotes a name, or each part of "Table.column"; anything else (an expression, "*") is kept as it is.
     */
    public static String quote(String name) {
        return NAME.matcher(name).matches() ? "`" + name.replace(".", "`.`") + "`" : name;
    }
}
