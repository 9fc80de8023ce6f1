/*
 * Maps PlaylistPlayablesDb link rows to and from the PlaylistPlayablesDb table; each row ties one
 * playable to one playlist at a position. The key is the pair of playlistId and playableId, so a
 * playable appears at most once per playlist, and saving the same pair again replaces the row
 * under the REPLACE conflict actions. Two extra columns hold foreign keys taken from the nested
 * playlist and playable objects. On read, each non-null foreign key triggers a separate query that
 * loads the referenced object.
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

public final class PlaylistPlayablesDb$Adapter extends ModelAdapter<PlaylistPlayablesDb> {
  /**
   * Creates a new, empty instance of {@link PlaylistPlayablesDb}.
   */
  @Override
  public final PlaylistPlayablesDb newInstance() {
    return new PlaylistPlayablesDb();
  }

  /**
   * Returns the {@link ConflictAction} resolution when updating.
   */
  @Override
  public final ConflictAction getUpdateOnConflictAction() {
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
  public Class<PlaylistPlayablesDb> getModelClass() {
    return PlaylistPlayablesDb.class;
  }

  @Override
  public String getTableName() {
    return PlaylistPlayablesDb$Table.TABLE_NAME;
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The fk columns are written separately from the key columns. When a row is built by the
    // model's constructor, both come from the same objects.
    return "INSERT OR REPLACE INTO `PlaylistPlayablesDb` (`PLAYLISTID`, `PLAYABLEID`, `POSITION`, `fkPlaylistId`, `fkPlayableId`) VALUES (?, ?, ?, ?, ?)";
  }

  @Override
  public void bindToStatement(SQLiteStatement sqLiteStatement, PlaylistPlayablesDb mSQlite) {
    if (mSQlite.playlistId != null) {
      sqLiteStatement.bindString(1, mSQlite.playlistId);
    } else {
      sqLiteStatement.bindNull(1);
    }
    if (mSQlite.playableId != null) {
      sqLiteStatement.bindString(2, mSQlite.playableId);
    } else {
      sqLiteStatement.bindNull(2);
    }
    // Position is bound as REAL. The model uses -1.0 when no position is given.
    sqLiteStatement.bindDouble(3, mSQlite.position);
    // Foreign key columns come from the nested objects' ids. They become NULL when either the
    // object or its id is missing.
    if (mSQlite.playlist != null) {
      if (mSQlite.playlist.id != null) {
        sqLiteStatement.bindString(4, mSQlite.playlist.id);
      } else {
        sqLiteStatement.bindNull(4);
      }
    } else {
      sqLiteStatement.bindNull(4);
    }
    if (mSQlite.playable != null) {
      if (mSQlite.playable.id != null) {
        sqLiteStatement.bindString(5, mSQlite.playable.id);
      } else {
        sqLiteStatement.bindNull(5);
      }
    } else {
      sqLiteStatement.bindNull(5);
    }
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, PlaylistPlayablesDb mSQlite) {
    contentValues.put(PlaylistPlayablesDb$Table.PLAYLISTID, mSQlite.playlistId);
    contentValues.put(PlaylistPlayablesDb$Table.PLAYABLEID, mSQlite.playableId);
    contentValues.put(PlaylistPlayablesDb$Table.POSITION, mSQlite.position);
    // putNull is needed because the nested object itself, not just its id, may be absent.
    if (mSQlite.playlist != null) {
      contentValues.put(PlaylistPlayablesDb$Table.PLAYLIST_FKPLAYLISTID, mSQlite.playlist.id);
    } else {
      contentValues.putNull( PlaylistPlayablesDb$Table.PLAYLIST_FKPLAYLISTID);
    }
    if (mSQlite.playable != null) {
      contentValues.put(PlaylistPlayablesDb$Table.PLAYABLE_FKPLAYABLEID, mSQlite.playable.id);
    } else {
      contentValues.putNull( PlaylistPlayablesDb$Table.PLAYABLE_FKPLAYABLEID);
    }
  }

  @Override
  public boolean exists(PlaylistPlayablesDb model) {
    return new Select().from(PlaylistPlayablesDb.class).where(getPrimaryModelWhere(model)).hasData();
  }

  @Override
  public void loadFromCursor(Cursor cursor, PlaylistPlayablesDb mSQlite) {
    // Columns missing from the cursor are skipped, leaving those fields as they were.
    int index_playlistId = cursor.getColumnIndex("playlistId");
    if(index_playlistId != -1) {
      if(cursor.isNull(index_playlistId)) {
        mSQlite.playlistId = null;
      } else {
        mSQlite.playlistId = cursor.getString(index_playlistId);
      }
    }
    int index_playableId = cursor.getColumnIndex("playableId");
    if(index_playableId != -1) {
      if(cursor.isNull(index_playableId)) {
        mSQlite.playableId = null;
      } else {
        mSQlite.playableId = cursor.getString(index_playableId);
      }
    }
    int index_position = cursor.getColumnIndex("position");
    if(index_position != -1) {
      mSQlite.position = cursor.getDouble(index_position);
    }
    int index_fkPlaylistId = cursor.getColumnIndex("fkPlaylistId");
    // Each row with a foreign key runs its own select, so loading N link rows can issue up to 2N
    // extra queries. The nested objects are fully loaded rows, not just ids.
    if(index_fkPlaylistId != -1 && !cursor.isNull(index_fkPlaylistId)) {
      mSQlite.playlist = new Select().from(PlaylistDb.class)
    .where()    .and(Condition.column(PlaylistDb$Table.ID).is(cursor.getString(index_fkPlaylistId)))    .querySingle();
    }
    int index_fkPlayableId = cursor.getColumnIndex("fkPlayableId");
    if(index_fkPlayableId != -1 && !cursor.isNull(index_fkPlayableId)) {
      // The PlayableDb id column is named here by a literal rather than a table constant.
      mSQlite.playable = new Select().from(PlayableDb.class)
    .where()    .and(Condition.column("id").is(cursor.getString(index_fkPlayableId)))    .querySingle();
    }
  }

  @Override
  public ConditionQueryBuilder<PlaylistPlayablesDb> getPrimaryModelWhere(PlaylistPlayablesDb model) {
    // Matches both key columns, so a row is identified by its playlist and playable pair.
    return new ConditionQueryBuilder<PlaylistPlayablesDb>(PlaylistPlayablesDb.class, 
    Condition.column(PlaylistPlayablesDb$Table.PLAYLISTID).is(model.playlistId), 
        Condition.column(PlaylistPlayablesDb$Table.PLAYABLEID).is(model.playableId));
  }

  @Override
  public ConditionQueryBuilder<PlaylistPlayablesDb> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<PlaylistPlayablesDb>(PlaylistPlayablesDb.class, 
    Condition.column(PlaylistPlayablesDb$Table.PLAYLISTID).is("?"), 
        Condition.column(PlaylistPlayablesDb$Table.PLAYABLEID).is("?"));
  }

  @Override
  public String getCreationQuery() {
    // %1s is a width specifier, not an argument index, so the two placeholders take the PlaylistDb
    // and PlayableDb table names in order. ON DELETE CASCADE removes link rows when the referenced
    // playlist or playable is deleted, provided SQLite foreign key enforcement is on.
    return String.format("CREATE TABLE IF NOT EXISTS `PlaylistPlayablesDb`(`playlistId` TEXT, `playableId` TEXT, `position` REAL,  `fkPlaylistId` TEXT,  `fkPlayableId` TEXT, PRIMARY KEY(`playlistId`, `playableId`), FOREIGN KEY(`fkPlaylistId`) REFERENCES `%1s` (`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`fkPlayableId`) REFERENCES `%1s` (`id`) ON UPDATE NO ACTION ON DELETE CASCADE );"
          , FlowManager.getTableName(PlaylistDb.class), FlowManager.getTableName(PlayableDb.class));
  }
}
