// Stand-in for DBFlow 2.x (not served by any registry): the WHERE and ORDER BY of a SELECT, DELETE or UPDATE,
// and the calls that run it on the table's database, now or on the TransactionManager.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.list.FlowTableList;
import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseResultTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.raizlabs.android.dbflow.sql.ModelQueriable;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class Where<ModelClass extends Model> implements ModelQueriable<ModelClass> {

    private static final int CURSOR_CACHE_SIZE = 50;

    private final Class<ModelClass> mTable;

    private final String mStatement;

    private final List<Object> mStatementArgs;

    private final boolean mSelect;

    private final ConditionQueryBuilder<ModelClass> mConditions;

    private final List<String> mOrderBy = new ArrayList<>();

    Where(Class<ModelClass> table, String statement, List<Object> statementArgs, boolean select,
          ConditionQueryBuilder<ModelClass> conditions) {
        mTable = table;
        mStatement = statement;
        mStatementArgs = statementArgs;
        mSelect = select;
        mConditions = conditions;
    }

    public Where<ModelClass> and(Condition condition) {
        mConditions.and(condition);
        return this;
    }

    public Where<ModelClass> and(String columnName, Object value) {
        return and(Condition.column(columnName).is(value));
    }

    public Where<ModelClass> or(Condition condition) {
        mConditions.or(condition);
        return this;
    }

    /**
     * Adds a written ORDER BY term, e.g. "LOWER(title) ASC".
     */
    public Where<ModelClass> orderBy(String orderBy) {
        mOrderBy.add(orderBy);
        return this;
    }

    /**
     * Orders by each column in turn, all in the one direction.
     */
    public Where<ModelClass> orderBy(boolean ascending, String... columns) {
        for (String column : columns) {
            mOrderBy.add(QueryBuilder.quote(column) + (ascending ? " ASC" : " DESC"));
        }
        return this;
    }

    @Override
    public Class<ModelClass> getTable() {
        return mTable;
    }

    /**
     * Runs the statement. A SELECT gives its open cursor; DELETE and UPDATE run and give null.
     */
    @Override
    public Cursor query() {
        List<Object> args = new ArrayList<>(mStatementArgs);
        QueryBuilder<?> sql = new QueryBuilder<>().append(mStatement);
        if (!mConditions.isEmpty()) {
            sql.append(" WHERE ").append(mConditions.appendTo(args));
        }
        if (!mOrderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", mOrderBy));
        }
        SQLiteDatabase db = FlowManager.getDatabaseForTable(mTable).getWritableDatabase();
        if (!mSelect) {
            db.execSQL(sql.getQuery(), args.toArray());
            return null;
        }
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        return db.rawQuery(sql.getQuery(), selectionArgs);
    }

    @Override
    public void queryClose() {
        Cursor cursor = query();
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public List<ModelClass> queryList() {
        return load(Integer.MAX_VALUE);
    }

    /**
     * The first row, or null.
     */
    @Override
    public ModelClass querySingle() {
        List<ModelClass> models = load(1);
        return models.isEmpty() ? null : models.get(0);
    }

    private List<ModelClass> load(int maxRows) {
        List<ModelClass> models = new ArrayList<>();
        Cursor cursor = query();
        if (cursor != null) {
            try {
                ModelAdapter<ModelClass> adapter = FlowManager.getModelAdapter(mTable);
                while (models.size() < maxRows && cursor.moveToNext()) {
                    ModelClass model = adapter.newInstance();
                    adapter.loadFromCursor(cursor, model);
                    models.add(model);
                }
            } finally {
                cursor.close();
            }
        }
        return models;
    }

    public boolean hasData() {
        Cursor cursor = query();
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @Override
    public FlowCursorList<ModelClass> queryCursorList() {
        return new FlowCursorList<>(CURSOR_CACHE_SIZE, this);
    }

    @Override
    public FlowTableList<ModelClass> queryTableList() {
        return new FlowTableList<>(queryCursorList());
    }

    /**
     * Runs the statement on the TransactionManager.
     */
    public void transact(DBTransactionInfo transactionInfo) {
        TransactionManager.getInstance().addTransaction(new BaseTransaction<Object>(transactionInfo) {
            @Override
            public Object onExecute() {
                queryClose();
                return null;
            }
        });
    }

    /**
     * Runs queryList on the TransactionManager and hands the rows to the listener.
     */
    public void transactList(TransactionListener<List<ModelClass>> listener) {
        DBTransactionInfo info = DBTransactionInfo.create("transactList", BaseTransaction.PRIORITY_NORMAL);
        TransactionManager.getInstance().addTransaction(new BaseResultTransaction<List<ModelClass>>(info, listener) {
            @Override
            public List<ModelClass> onExecute() {
                return queryList();
            }
        });
    }
}
