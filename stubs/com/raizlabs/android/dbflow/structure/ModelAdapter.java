// Stand-in for DBFlow 2.x (not served by any registry): the base of the generated *$Adapter classes; it writes
// and removes rows of one table with the SQL and bindings that the generated subclass supplies.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class ModelAdapter<ModelClass extends Model> {

    public abstract Class<ModelClass> getModelClass();

    public abstract String getTableName();

    public abstract ModelClass newInstance();

    public abstract ConflictAction getInsertOnConflictAction();

    public abstract ConflictAction getUpdateOnConflictAction();

    /**
     * The INSERT statement with one '?' per column, bound by bindToStatement.
     */
    protected abstract String getInsertStatementQuery();

    public abstract void bindToStatement(SQLiteStatement statement, ModelClass model);

    public abstract void bindToContentValues(ContentValues contentValues, ModelClass model);

    public abstract boolean exists(ModelClass model);

    public abstract void loadFromCursor(Cursor cursor, ModelClass model);

    public abstract ConditionQueryBuilder<ModelClass> getPrimaryModelWhere(ModelClass model);

    /**
     * The primary-key condition with "?" in place of each key value (see Select.byId).
     */
    public abstract ConditionQueryBuilder<ModelClass> createPrimaryModelWhere();

    public abstract String getCreationQuery();

    /**
     * Updates the row when one with the model's primary key exists, else inserts it.
     */
    public void save(ModelClass model) {
        if (exists(model)) {
            ContentValues values = new ContentValues();
            bindToContentValues(values, model);
            ConditionQueryBuilder<ModelClass> where = getPrimaryModelWhere(model);
            getDatabase().updateWithOnConflict(getTableName(), values, where.getQuery(), where.getArgs(),
                    getUpdateOnConflictAction().getAlgorithm());
        } else {
            SQLiteStatement statement = getDatabase().compileStatement(getInsertStatementQuery());
            try {
                bindToStatement(statement, model);
                statement.executeInsert();
            } finally {
                statement.close();
            }
        }
    }

    public void delete(ModelClass model) {
        ConditionQueryBuilder<ModelClass> where = getPrimaryModelWhere(model);
        getDatabase().delete(getTableName(), where.getQuery(), where.getArgs());
    }

    private SQLiteDatabase getDatabase() {
        return FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase();
    }
}
