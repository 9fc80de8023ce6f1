/*
 * Maps PlayableArtistsDb link rows, each pairing a playable with an artist, to and from the
 * `PlayableArtistsDb` table for DBFlow. A row is keyed by the pair (playableId, artistId). It also
 * holds fkPlayableId and fkArtistId, which reference the `id` column of the PlayableDb and
 * ArtistDb tables with ON DELETE CASCADE. When SQLite foreign-key enforcement is on, deleting a
 * referenced playable or artist therefore removes its link rows. Writes bind the plain ids and the
 * related objects' ids, reads rebuild each related object with its own query, and both inserts and
 * updates REPLACE a row with the same key pair.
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

public final class PlayableArtistsDb$Adapter extends ModelAdapter<PlayableArtistsDb> {

  /**
   * Use this to get the {@link Class} that this {@link ModelAdapter} corresponds to.
   */
  @Override
  public Class<PlayableArtistsDb> getModelClass() {    return PlayableArtistsDb.class;
  }

  /**
   * Use this to get the name of this table.
   */
  @Override
  public String getTableName() {    return PlayableArtistsDb$Table.TABLE_NAME;
  }

  /**
   * Returns the query used for INSERT and UPDATE statements.
   */
  protected final String getInsertStatementQuery() {
    // Placeholders 1 to 4 correspond to playableId, artistId, fkPlayableId and fkArtistId in
    // bindToStatement. The upper-case names reach the lower-case columns because SQLite ignores
    // case in column names.
    return "INSERT OR REPLACE INTO `PlayableArtistsDb` (`PLAYABLEID`, `ARTISTID`, `fkPlayableId`, `fkArtistId`) VALUES (?, ?, ?, ?)";
  }

  /**
   * This is used internally by this library to bind the INSERT, UPDATE query.
   */
  public void bindToStatement(SQLiteStatement statement, PlayableArtistsDb model) {
    if (model.playableId != null) 
    {
      statement.bindString(1, model.playableId);
    }
    else  
    {
      statement.bindNull(1);
    }
    if (model.artistId != null) 
    {
      statement.bindString(2, model.artistId);
    }
    else  
    {
      statement.bindNull(2);
    }
    // The foreign-key columns come from the related objects, not from playableId and artistId. A
    // model whose playable or artist is null, or has a null id, therefore stores NULL there even
    // when the key column is set.
    if (model.playable != null) {
      if (model.playable.id != null) {
        statement.bindString(3, model.playable.id);
      } else {
        statement.bindNull(3);
      }
    } else {
      statement.bindNull(3);
    }
    if (model.artist != null) {
      if (model.artist.id != null) {
        statement.bindString(4, model.artist.id);
      } else {
        statement.bindNull(4);
      }
    } else {
      statement.bindNull(4);
    }
  }

  /**
   * Copies the model's values into the given {@link ContentValues}.
   */
  public void bindToContentValues(ContentValues contentValues, PlayableArtistsDb model) {
    contentValues.put("playableId", model.playableId);
    contentValues.put("artistId", model.artistId);
    // Here a related object that is present but has a null id is passed straight to put, which
    // stores that null.
    if (model.playable != null) {
      contentValues.put("fkPlayableId", model.playable.id);
    } else {
      contentValues.putNull("fkPlayableId"); }
    if (model.artist != null) {
      contentValues.put("fkArtistId", model.artist.id);
    } else {
      contentValues.putNull("fkArtistId"); }
  }

  /**
   * Checks whether a row with the model's primary key exists.
   */
  public boolean exists(PlayableArtistsDb model) {
    return new Select().from(PlayableArtistsDb.class).where(getPrimaryModelWhere(model)).hasData();
  }

  public void loadFromCursor(Cursor cursor, PlayableArtistsDb model) {
    int indexplayableId = cursor.getColumnIndex("playableId");
    if(indexplayableId != -1) {
      if(cursor.isNull(indexplayableId)) {
        model.playableId = null;
      } else {
        model.playableId = cursor.getString(indexplayableId);
      }
    }

    int indexartistId = cursor.getColumnIndex("artistId");
    if(indexartistId != -1) {
      if(cursor.isNull(indexartistId)) {
        model.artistId = null;
      } else {
        model.artistId = cursor.getString(indexartistId);
      }
    }

    int indexfkPlayableId = cursor.getColumnIndex("fkPlayableId");
    // A missing or NULL foreign-key column leaves model.playable as it was. Otherwise the
    // PlayableDb row with that id is loaded by a separate query, so reading n link rows can issue
    // up to 2n extra selects.
    if(indexfkPlayableId != -1 && !cursor.isNull(indexfkPlayableId)) {
      model.playable = new Select().from(PlayableDb.class).where()
    .and(Condition.column("id").is(cursor.getString(indexfkPlayableId)))
    .querySingle();
    }

    int indexfkArtistId = cursor.getColumnIndex("fkArtistId");
    if(indexfkArtistId != -1 && !cursor.isNull(indexfkArtistId)) {
      model.artist = new Select().from(ArtistDb.class).where()
    .and(Condition.column("id").is(cursor.getString(indexfkArtistId)))
    .querySingle();
    }
  }

  /**
   * Builds the condition matching the model's primary key.
   */
  public ConditionQueryBuilder<PlayableArtistsDb> getPrimaryModelWhere(PlayableArtistsDb model) {
    // The key is the pair, so (p1, a1) and (p1, a2) are separate rows, while saving (p1, a1) again
    // replaces the first.
    return new ConditionQueryBuilder<PlayableArtistsDb>(PlayableArtistsDb.class,
    Condition.column(PlayableArtistsDb$Table.PLAYABLEID).is(model.playableId)
    ,
    Condition.column(PlayableArtistsDb$Table.ARTISTID).is(model.artistId)
    );
  }

  /**
   * Builds the primary key condition with placeholder arguments.
   */
  public ConditionQueryBuilder<PlayableArtistsDb> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<PlayableArtistsDb>(PlayableArtistsDb.class,
    Condition.column(PlayableArtistsDb$Table.PLAYABLEID).is("?")
    ,
    Condition.column(PlayableArtistsDb$Table.ARTISTID).is("?")
    );
  }

  /**
   * Creates table 'PlayableArtistsDb'
   */
  public String getCreationQuery() {
    // Each %1s is an ordinary string specifier with width 1, so the arguments fill them in order:
    // the first gets PlayableDb's table name and the second gets ArtistDb's.
    return String.format("CREATE TABLE IF NOT EXISTS `PlayableArtistsDb`(`playableId` TEXT, `artistId` TEXT,  `fkPlayableId` TEXT,  `fkArtistId` TEXT, PRIMARY KEY(`playableId`, `artistId`), FOREIGN KEY(`fkPlayableId`) REFERENCES `%1s` (`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`fkArtistId`) REFERENCES `%1s` (`id`) ON UPDATE NO ACTION ON DELETE CASCADE );", FlowManager.getTableName(PlayableDb.class), FlowManager.getTableName(ArtistDb.class));
  }

  /**
   * Creates an instance of PlayableArtistsDb
   */
  public final PlayableArtistsDb newInstance(){
    return new PlayableArtistsDb();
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
