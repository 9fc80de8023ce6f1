/*
 * Maps LibraryInfoDb objects to and from the `LibraryInfoDb` SQLite table for DBFlow. Saves go
 * through getInsertStatementQuery and bindToStatement, or through bindToContentValues. Reads go
 * through newInstance and then loadFromCursor. exists and the two where-builders find a row by its
 * `id` primary key. Both conflict actions are REPLACE, as is the INSERT OR REPLACE statement, so
 * saving a model whose id is already stored overwrites that row instead of failing.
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

public final class LibraryInfoDb$Adapter extends ModelAdapter<LibraryInfoDb> {

  /**
   * Use this to get the {@link Class} that this {@link ModelAdapter} corresponds to.
   */
  @Override
  public Class<LibraryInfoDb> getModelClass() {    return LibraryInfoDb.class;
  }

  /**
   * Use this to get the name of this table.
   */
  @Override
  public String getTableName() {    return LibraryInfoDb$Table.TABLE_NAME;
  }

  /**
   * Returns the query used for INSERT and UPDATE statements.
   */
  protected final String getInsertStatementQuery() {
    // The order of placeholders here fixes the bind indexes used in bindToStatement: index 1 is
    // the id and index 10 is artistsTotal, so a column that is added or moved must change in both
    // places. SQLite ignores case in column names, so these upper-case names reach the lower-case
    // columns created by getCreationQuery.
    return "INSERT OR REPLACE INTO `LibraryInfoDb` (`ID`, `SYNCEDFOROFFLINE`, `PLAYABLESSINCE`, `PLAYLISTSSINCE`, `LASTSYNCLOCALTIMEUTC`, `DBV`, `PLAYLISTSTOTAL`, `SONGSTOTAL`, `ALBUMSTOTAL`, `ARTISTSTOTAL`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  /**
   * This is used internally by this library to bind the INSERT, UPDATE query.
   */
  public void bindToStatement(SQLiteStatement statement, LibraryInfoDb model) {
    statement.bindLong(1, model.id);
    // The boolean passes through DBFlow's Boolean type converter. Its database value is cast to
    // Integer and bound as a long, and loadFromCursor reverses this with getModelValue on the
    // stored int.
    statement.bindLong(2,((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.syncedForOffline)).intValue());
    // The two strings are the only reference-typed fields, so only they need a bindNull branch;
    // the primitive fields are bound directly.
    if (model.playablesSince != null) 
    {
      statement.bindString(3, model.playablesSince);
    }
    else  
    {
      statement.bindNull(3);
    }
    if (model.playlistsSince != null) 
    {
      statement.bindString(4, model.playlistsSince);
    }
    else  
    {
      statement.bindNull(4);
    }
    statement.bindLong(5, model.lastSyncLocalTimeUtc);
    statement.bindLong(6, model.dbv);
    // The int counts are widened to long because SQLiteStatement binds integers only as long.
    statement.bindLong(7, (long) model.playlistsTotal);
    statement.bindLong(8, (long) model.songsTotal);
    statement.bindLong(9, (long) model.albumsTotal);
    statement.bindLong(10, (long) model.artistsTotal);
  }

  /**
   * Copies the model's values into the given {@link ContentValues}.
   */
  public void bindToContentValues(ContentValues contentValues, LibraryInfoDb model) {
    // Keys are the lower-case column names used in getCreationQuery. ContentValues.put accepts a
    // null String, so the two string fields need no null check here.
    contentValues.put("id", model.id);
    contentValues.put("syncedForOffline", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.syncedForOffline));
    contentValues.put("playablesSince", model.playablesSince);
    contentValues.put("playlistsSince", model.playlistsSince);
    contentValues.put("lastSyncLocalTimeUtc", model.lastSyncLocalTimeUtc);
    contentValues.put("dbv", model.dbv);
    contentValues.put("playlistsTotal", model.playlistsTotal);
    contentValues.put("songsTotal", model.songsTotal);
    contentValues.put("albumsTotal", model.albumsTotal);
    contentValues.put("artistsTotal", model.artistsTotal);
  }

  /**
   * Checks whether a row with the model's primary key exists.
   */
  public boolean exists(LibraryInfoDb model) {
    // Runs a SELECT filtered by id = model.id and reports whether any row came back.
    return new Select().from(LibraryInfoDb.class).where(getPrimaryModelWhere(model)).hasData();
  }

  public void loadFromCursor(Cursor cursor, LibraryInfoDb model) {
    int indexid = cursor.getColumnIndex("id");
    // getColumnIndex returns -1 when the cursor's projection lacks the column. The field then
    // keeps the value the model already held, such as a constructor default on an instance from
    // newInstance.
    if(indexid != -1) {
      model.id = cursor.getLong(indexid);
    }

    int indexsyncedForOffline = cursor.getColumnIndex("syncedForOffline");
    if(indexsyncedForOffline != -1) {
      model.syncedForOffline = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexsyncedForOffline));
    }

    int indexplayablesSince = cursor.getColumnIndex("playablesSince");
    if(indexplayablesSince != -1) {
      if(cursor.isNull(indexplayablesSince)) {
        model.playablesSince = null;
      } else {
        model.playablesSince = cursor.getString(indexplayablesSince);
      }
    }

    int indexplaylistsSince = cursor.getColumnIndex("playlistsSince");
    if(indexplaylistsSince != -1) {
      if(cursor.isNull(indexplaylistsSince)) {
        model.playlistsSince = null;
      } else {
        model.playlistsSince = cursor.getString(indexplaylistsSince);
      }
    }

    int indexlastSyncLocalTimeUtc = cursor.getColumnIndex("lastSyncLocalTimeUtc");
    if(indexlastSyncLocalTimeUtc != -1) {
      model.lastSyncLocalTimeUtc = cursor.getLong(indexlastSyncLocalTimeUtc);
    }

    int indexdbv = cursor.getColumnIndex("dbv");
    if(indexdbv != -1) {
      model.dbv = cursor.getLong(indexdbv);
    }

    int indexplaylistsTotal = cursor.getColumnIndex("playlistsTotal");
    if(indexplaylistsTotal != -1) {
      model.playlistsTotal = cursor.getInt(indexplaylistsTotal);
    }

    int indexsongsTotal = cursor.getColumnIndex("songsTotal");
    if(indexsongsTotal != -1) {
      model.songsTotal = cursor.getInt(indexsongsTotal);
    }

    int indexalbumsTotal = cursor.getColumnIndex("albumsTotal");
    if(indexalbumsTotal != -1) {
      model.albumsTotal = cursor.getInt(indexalbumsTotal);
    }

    int indexartistsTotal = cursor.getColumnIndex("artistsTotal");
    if(indexartistsTotal != -1) {
      model.artistsTotal = cursor.getInt(indexartistsTotal);
    }
  }

  /**
   * Builds the condition matching the model's primary key.
   */
  public ConditionQueryBuilder<LibraryInfoDb> getPrimaryModelWhere(LibraryInfoDb model) {
    // Matches on the single primary-key column, so a model with id 0 yields the condition id = 0.
    return new ConditionQueryBuilder<LibraryInfoDb>(LibraryInfoDb.class,
    Condition.column(LibraryInfoDb$Table.ID).is(model.id)
    );
  }

  /**
   * Builds the primary key condition with a placeholder argument.
   */
  public ConditionQueryBuilder<LibraryInfoDb> createPrimaryModelWhere() {
    // Builds the same condition as getPrimaryModelWhere, with the literal "?" in place of the id
    // so the value can be supplied later.
    return new ConditionQueryBuilder<LibraryInfoDb>(LibraryInfoDb.class,
    Condition.column(LibraryInfoDb$Table.ID).is("?")
    );
  }

  /**
   * Creates table 'LibraryInfoDb'
   */
  public String getCreationQuery() {
    // Column defaults apply only to inserts that omit a column. The insert statement above
    // supplies all ten columns, so a saved model's own values are what get stored, including dbv
    // -1 from the constructor.
    return "CREATE TABLE IF NOT EXISTS `LibraryInfoDb`(`id` INTEGER, `syncedForOffline` INTEGER DEFAULT false, `playablesSince` TEXT, `playlistsSince` TEXT, `lastSyncLocalTimeUtc` INTEGER DEFAULT 0, `dbv` INTEGER DEFAULT 0, `playlistsTotal` INTEGER, `songsTotal` INTEGER, `albumsTotal` INTEGER, `artistsTotal` INTEGER, PRIMARY KEY(`id`));";
  }

  /**
   * Uses the primary key as the cache key, matching getCachingColumnName.
   */
  public long getCachingId(LibraryInfoDb model) {
    return model.id;
  }

  /**
   * Returns the name of the column thats used for caching
   */
  public String getCachingColumnName() {    return LibraryInfoDb$Table.ID;
  }

  /**
   * Creates an instance of LibraryInfoDb
   */
  public final LibraryInfoDb newInstance(){
    // The no-argument constructor fills in the defaults that loadFromCursor leaves in place for
    // absent columns.
    return new LibraryInfoDb();
  }

  /**
   * Returns the {@link ConflictAction} for handling update conflicts on this adapter.
   */
  public final ConflictAction getUpdateOnConflictAction(){
    return ConflictAction.REPLACE;
  }

  /**
   * Returns the {@link ConflictAction} for handling insert conflicts on this adapter.
   */
  public final ConflictAction getInsertOnConflictAction(){
    return ConflictAction.REPLACE;
  }
}
