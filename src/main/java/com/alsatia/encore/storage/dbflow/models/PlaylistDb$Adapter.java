/*
 * Maps PlaylistDb objects to and from rows of the PlaylistDb SQLite table for DBFlow. Writes go
 * through one of two paths: the compiled INSERT OR REPLACE statement that bindToStatement fills,
 * or ContentValues. Reads go through loadFromCursor, and existence checks and key lookups use a
 * condition on the id column alone. Both insert and update resolve conflicts by replacing the
 * existing row, so saving a playlist whose id is already stored overwrites it.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class PlaylistDb$Adapter extends ModelAdapter<PlaylistDb> {
  /**
   * Creates a new, empty instance of {@link PlaylistDb}.
   */
  @Override
  public final PlaylistDb newInstance() {
    return new PlaylistDb();
  }

  /**
   * Returns the {@link ConflictAction} resolution when updating.
   */
  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    // If a row with the same id already exists, it is replaced instead of the update failing.
    return ConflictAction.REPLACE;
  }

  /**
   * Returns the {@link ConflictAction} resolution when inserting.
   */
  @Override
  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }

  @Override
  public Class<PlaylistDb> getModelClass() {
    return PlaylistDb.class;
  }

  @Override
  public String getTableName() {
    return PlaylistDb$Table.TABLE_NAME;
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The uppercase column names match the lowercase ones in the table because SQLite identifiers
    // are case-insensitive. bindToStatement fills the seven placeholders in exactly this order, so
    // a new column must be added to both at the same index.
    return "INSERT OR REPLACE INTO `PlaylistDb` (`ID`, `TITLE`, `TOTALENTRIES`, `SYNCEDFOROFFLINE`, `CREATEDAT`, `UPDATEDAT`, `COVERNUMBER`) VALUES (?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public void bindToStatement(SQLiteStatement sqLiteStatement, PlaylistDb model) {
    // Placeholder indexes are 1-based and follow the INSERT column list. Null strings are bound as
    // SQL NULL because bindString rejects null.
    if (model.id != null) {
      sqLiteStatement.bindString(1, model.id);
    } else {
      sqLiteStatement.bindNull(1);
    }
    if (model.title != null) {
      sqLiteStatement.bindString(2, model.title);
    } else {
      sqLiteStatement.bindNull(2);
    }
    sqLiteStatement.bindLong(3, model.totalEntries);
    // The boolean goes through DBFlow's registered Boolean converter, which yields an Integer for
    // the INTEGER column. loadFromCursor reverses it with getModelValue.
    sqLiteStatement.bindLong(4, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.syncedForOffline)).intValue());
    if (model.createdAt != null) {
      sqLiteStatement.bindString(5, model.createdAt);
    } else {
      sqLiteStatement.bindNull(5);
    }
    if (model.updatedAt != null) {
      sqLiteStatement.bindString(6, model.updatedAt);
    } else {
      sqLiteStatement.bindNull(6);
    }
    sqLiteStatement.bindLong(7, model.coverNumber);
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, PlaylistDb model) {
    // These are the same values as bindToStatement, keyed by the column-name constants. Putting a
    // null String stores NULL.
    contentValues.put(PlaylistDb$Table.ID, model.id);
    contentValues.put(PlaylistDb$Table.TITLE, model.title);
    contentValues.put(PlaylistDb$Table.TOTALENTRIES, model.totalEntries);
    contentValues.put(PlaylistDb$Table.SYNCEDFOROFFLINE, (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.syncedForOffline));
    contentValues.put(PlaylistDb$Table.CREATEDAT, model.createdAt);
    contentValues.put(PlaylistDb$Table.UPDATEDAT, model.updatedAt);
    contentValues.put(PlaylistDb$Table.COVERNUMBER, model.coverNumber);
  }

  @Override
  public boolean exists(PlaylistDb model) {
    // True when at least one row has this model's id.
    return new Select().from(PlaylistDb.class).where(getPrimaryModelWhere(model)).hasData();
  }

  @Override
  public void loadFromCursor(Cursor cursor, PlaylistDb model) {
    // Columns are looked up by name, so a cursor over a partial projection works. getColumnIndex
    // returns -1 for an absent column, and that field keeps its current value instead of being
    // reset.
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1) {
      if(cursor.isNull(index_id)) {
        model.id = null;
      } else {
        model.id = cursor.getString(index_id);
      }
    }
    int index_title = cursor.getColumnIndex("title");
    if(index_title != -1) {
      if(cursor.isNull(index_title)) {
        model.title = null;
      } else {
        model.title = cursor.getString(index_title);
      }
    }
    int index_totalEntries = cursor.getColumnIndex("totalEntries");
    if(index_totalEntries != -1) {
      // Primitive fields skip the null check and take getInt's value directly.
      model.totalEntries = cursor.getInt(index_totalEntries);
    }
    int index_syncedForOffline = cursor.getColumnIndex("syncedForOffline");
    if(index_syncedForOffline != -1) {
      model.syncedForOffline = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_syncedForOffline));
    }
    int index_createdAt = cursor.getColumnIndex("createdAt");
    if(index_createdAt != -1) {
      if(cursor.isNull(index_createdAt)) {
        model.createdAt = null;
      } else {
        model.createdAt = cursor.getString(index_createdAt);
      }
    }
    int index_updatedAt = cursor.getColumnIndex("updatedAt");
    if(index_updatedAt != -1) {
      if(cursor.isNull(index_updatedAt)) {
        model.updatedAt = null;
      } else {
        model.updatedAt = cursor.getString(index_updatedAt);
      }
    }
    int index_coverNumber = cursor.getColumnIndex("coverNumber");
    if(index_coverNumber != -1) {
      model.coverNumber = cursor.getInt(index_coverNumber);
    }
  }

  @Override
  public ConditionQueryBuilder<PlaylistDb> getPrimaryModelWhere(PlaylistDb model) {
    // Identifies a playlist row by id alone, since id is the table's single primary key column.
    return new ConditionQueryBuilder<PlaylistDb>(PlaylistDb.class, 
    Condition.column(PlaylistDb$Table.ID).is(model.id));
  }

  @Override
  public ConditionQueryBuilder<PlaylistDb> createPrimaryModelWhere() {
    // Builds the same id condition with the literal "?" in place of a model value, giving a
    // template for the primary-key lookup.
    return new ConditionQueryBuilder<PlaylistDb>(PlaylistDb.class, 
    Condition.column(PlaylistDb$Table.ID).is("?"));
  }

  @Override
  public String getCreationQuery() {
    // The table is created only if absent. id is the sole primary key, so the REPLACE conflict
    // action keys on it.
    return "CREATE TABLE IF NOT EXISTS `PlaylistDb`(`id` TEXT, `title` TEXT, `totalEntries` INTEGER, `syncedForOffline` INTEGER DEFAULT false, `createdAt` TEXT, `updatedAt` TEXT, `coverNumber` INTEGER DEFAULT 0, PRIMARY KEY(`id`));";
  }
}
