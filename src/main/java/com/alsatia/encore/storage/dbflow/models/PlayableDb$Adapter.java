/*
 * Maps PlayableDb objects to and from the PlayableDb SQLite table for DBFlow. getCreationQuery
 * defines the table, bindToStatement fills the positional INSERT OR REPLACE statement,
 * bindToContentValues fills a map keyed by column name, and loadFromCursor copies a row back into
 * a model. The id column is the primary key that exists and both where-builders match on. The
 * album is stored only as its id in albumId, and loading a row runs a separate AlbumDb select to
 * rebuild it. Boolean and OfflineState fields go through DBFlow's registered type converters in
 * both directions.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatia.encore.core.persistence.PersistenceManager;
import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Column order, bind indexes and cursor column names here must all agree with getCreationQuery, so
 * adding or renaming a column means changing every method below.
 */
public final class PlayableDb$Adapter extends ModelAdapter<PlayableDb> {

  @Override
  public Class<PlayableDb> getModelClass() {
    return PlayableDb.class;
  }

  @Override
  public String getTableName() {
    return "PlayableDb";
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The twenty placeholders are filled by bindToStatement by position, so index 1 is ID and
    // index 20 is ORIGIN. The upper-case names still match the lower-case columns because SQLite
    // compares column names without regard to case.
    return "INSERT OR REPLACE INTO `PlayableDb` (`ID`, `BBID`, `POSTID`, `MBID`, `MEDIASOURCE`, `TITLE`, `DISPLAYID`, `DISPLAYARTIST`, `NUMBER`, `ADDEDAT`, `albumId`, `SYNCEDFOROFFLINE`, `OFFLINESTATE`, `AVAILABLE`, `BUYAVAILABILITY`, `PREVIEWAVAILABILITY`, `STREAMAVAILABILITY`, `PLAYS`, `RATING`, `ORIGIN`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, PlayableDb model) {
    // Each nullable String is bound with bindNull when absent because Android's bindString rejects
    // a null value.
    if (model.id != null) {
      statement.bindString(1, model.id);
    } else {
      statement.bindNull(1);
    }
    if (model.bbid != null) {
      statement.bindString(2, model.bbid);
    } else {
      statement.bindNull(2);
    }
    if (model.postid != null) {
      statement.bindString(3, model.postid);
    } else {
      statement.bindNull(3);
    }
    if (model.mbid != null) {
      statement.bindString(4, model.mbid);
    } else {
      statement.bindNull(4);
    }
    // Primitive int and long fields have no null case and are bound directly.
    statement.bindLong(5, model.mediaSource);
    if (model.title != null) {
      statement.bindString(6, model.title);
    } else {
      statement.bindNull(6);
    }
    if (model.displayId != null) {
      statement.bindString(7, model.displayId);
    } else {
      statement.bindNull(7);
    }
    if (model.displayArtist != null) {
      statement.bindString(8, model.displayArtist);
    } else {
      statement.bindNull(8);
    }
    statement.bindLong(9, model.number);
    if (model.addedAt != null) {
      statement.bindString(10, model.addedAt);
    } else {
      statement.bindNull(10);
    }
    // Only the album's id is persisted, and the AlbumDb row itself is not saved here. A missing
    // album and an album with a null id both store NULL.
    if (model.album != null) {
      if (model.album.id != null) {
        statement.bindString(11, model.album.id);
      } else {
        statement.bindNull(11);
      }
    } else {
      statement.bindNull(11);
    }
    // Relies on the Boolean converter returning an Integer. The primitive field is autoboxed
    // before conversion and the result is unboxed for bindLong.
    statement.bindLong(12, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.syncedForOffline)).intValue());
    if (model.offlineState != null) {
      // A null offlineState is bound as NULL without calling the converter. Otherwise the
      // converter's String form is stored.
      statement.bindString(13, (String) FlowManager.getTypeConverterForClass(PersistenceManager.OfflineState.class).getDBValue(model.offlineState));
    } else {
      statement.bindNull(13);
    }
    statement.bindLong(14, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.available)).intValue());
    if (model.buyAvailability != null) {
      statement.bindString(15, model.buyAvailability);
    } else {
      statement.bindNull(15);
    }
    if (model.previewAvailability != null) {
      statement.bindString(16, model.previewAvailability);
    } else {
      statement.bindNull(16);
    }
    if (model.streamAvailability != null) {
      statement.bindString(17, model.streamAvailability);
    } else {
      statement.bindNull(17);
    }
    statement.bindLong(18, model.plays);
    statement.bindLong(19, model.rating);
    if (model.origin != null) {
      statement.bindString(20, model.origin);
    } else {
      statement.bindNull(20);
    }
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, PlayableDb model) {
    // Keys are the lower-case column names. Nulls are put as they are, because ContentValues
    // accepts null values.
    contentValues.put("id", model.id);
    contentValues.put("bbid", model.bbid);
    contentValues.put("postid", model.postid);
    contentValues.put("mbid", model.mbid);
    contentValues.put("mediaSource", Integer.valueOf(model.mediaSource));
    contentValues.put("title", model.title);
    contentValues.put("displayId", model.displayId);
    contentValues.put("displayArtist", model.displayArtist);
    contentValues.put("number", Integer.valueOf(model.number));
    contentValues.put("addedAt", model.addedAt);
    // Unlike bindToStatement, an album whose id is null is put through the first branch, which
    // still yields a null albumId.
    if (model.album != null) {
      contentValues.put("albumId", model.album.id);
    } else {
      contentValues.putNull("albumId");
    }
    contentValues.put("syncedForOffline", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(Boolean.valueOf(model.syncedForOffline)));
    // Here a null offlineState is passed to the converter rather than skipped, so what gets stored
    // depends on what the converter returns for null.
    contentValues.put("offlineState", (String) FlowManager.getTypeConverterForClass(PersistenceManager.OfflineState.class).getDBValue(model.offlineState));
    contentValues.put("available", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(Boolean.valueOf(model.available)));
    contentValues.put("buyAvailability", model.buyAvailability);
    contentValues.put("previewAvailability", model.previewAvailability);
    contentValues.put("streamAvailability", model.streamAvailability);
    contentValues.put("plays", Long.valueOf(model.plays));
    contentValues.put("rating", Integer.valueOf(model.rating));
    contentValues.put("origin", model.origin);
  }

  @Override
  public boolean exists(PlayableDb model) {
    // Runs a SELECT matching only the model's id and reports whether any row came back.
    return new Select().from(PlayableDb.class).where(getPrimaryModelWhere(model)).hasData();
  }

  @Override
  public void loadFromCursor(Cursor cursor, PlayableDb model) {
    int index_id = cursor.getColumnIndex("id");
    // getColumnIndex returns -1 when the cursor lacks a column, so a partial projection leaves the
    // matching fields at their current values instead of resetting them.
    if (index_id != -1) {
      if (cursor.isNull(index_id)) {
        model.id = null;
      } else {
        model.id = cursor.getString(index_id);
      }
    }
    int index_bbid = cursor.getColumnIndex("bbid");
    if (index_bbid != -1) {
      if (cursor.isNull(index_bbid)) {
        model.bbid = null;
      } else {
        model.bbid = cursor.getString(index_bbid);
      }
    }
    int index_postid = cursor.getColumnIndex("postid");
    if (index_postid != -1) {
      if (cursor.isNull(index_postid)) {
        model.postid = null;
      } else {
        model.postid = cursor.getString(index_postid);
      }
    }
    int index_mbid = cursor.getColumnIndex("mbid");
    if (index_mbid != -1) {
      if (cursor.isNull(index_mbid)) {
        model.mbid = null;
      } else {
        model.mbid = cursor.getString(index_mbid);
      }
    }
    int index_mediaSource = cursor.getColumnIndex("mediaSource");
    if (index_mediaSource != -1) {
      // Primitive columns are read without an isNull check.
      model.mediaSource = cursor.getInt(index_mediaSource);
    }
    int index_title = cursor.getColumnIndex("title");
    if (index_title != -1) {
      if (cursor.isNull(index_title)) {
        model.title = null;
      } else {
        model.title = cursor.getString(index_title);
      }
    }
    int index_displayId = cursor.getColumnIndex("displayId");
    if (index_displayId != -1) {
      if (cursor.isNull(index_displayId)) {
        model.displayId = null;
      } else {
        model.displayId = cursor.getString(index_displayId);
      }
    }
    int index_displayArtist = cursor.getColumnIndex("displayArtist");
    if (index_displayArtist != -1) {
      if (cursor.isNull(index_displayArtist)) {
        model.displayArtist = null;
      } else {
        model.displayArtist = cursor.getString(index_displayArtist);
      }
    }
    int index_number = cursor.getColumnIndex("number");
    if (index_number != -1) {
      model.number = cursor.getInt(index_number);
    }
    int index_addedAt = cursor.getColumnIndex("addedAt");
    if (index_addedAt != -1) {
      if (cursor.isNull(index_addedAt)) {
        model.addedAt = null;
      } else {
        model.addedAt = cursor.getString(index_addedAt);
      }
    }
    int index_album_albumId = cursor.getColumnIndex("albumId");
    // A NULL or absent albumId leaves model.album as it was. Any other value triggers one AlbumDb
    // query per loaded row, and album becomes whatever querySingle returns for that id.
    if (index_album_albumId != -1 && !cursor.isNull(index_album_albumId)) {
      model.album = (AlbumDb) new Select().from(AlbumDb.class).where().and(Condition.column("id").is(cursor.getString(index_album_albumId))).querySingle();
    }
    int index_syncedForOffline = cursor.getColumnIndex("syncedForOffline");
    if (index_syncedForOffline != -1) {
      // The stored int is autoboxed into the converter, and the Boolean it returns is unboxed into
      // the primitive field.
      model.syncedForOffline = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_syncedForOffline));
    }
    int index_offlineState = cursor.getColumnIndex("offlineState");
    if (index_offlineState != -1) {
      if (cursor.isNull(index_offlineState)) {
        // A NULL column is still passed through the converter, so the converter decides what a
        // missing state becomes.
        model.offlineState = (PersistenceManager.OfflineState) FlowManager.getTypeConverterForClass(PersistenceManager.OfflineState.class).getModelValue(null);
      } else {
        model.offlineState = (PersistenceManager.OfflineState) FlowManager.getTypeConverterForClass(PersistenceManager.OfflineState.class).getModelValue(cursor.getString(index_offlineState));
      }
    }
    int index_available = cursor.getColumnIndex("available");
    if (index_available != -1) {
      model.available = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_available));
    }
    int index_buyAvailability = cursor.getColumnIndex("buyAvailability");
    if (index_buyAvailability != -1) {
      if (cursor.isNull(index_buyAvailability)) {
        model.buyAvailability = null;
      } else {
        model.buyAvailability = cursor.getString(index_buyAvailability);
      }
    }
    int index_previewAvailability = cursor.getColumnIndex("previewAvailability");
    if (index_previewAvailability != -1) {
      if (cursor.isNull(index_previewAvailability)) {
        model.previewAvailability = null;
      } else {
        model.previewAvailability = cursor.getString(index_previewAvailability);
      }
    }
    int index_streamAvailability = cursor.getColumnIndex("streamAvailability");
    if (index_streamAvailability != -1) {
      if (cursor.isNull(index_streamAvailability)) {
        model.streamAvailability = null;
      } else {
        model.streamAvailability = cursor.getString(index_streamAvailability);
      }
    }
    int index_plays = cursor.getColumnIndex("plays");
    if (index_plays != -1) {
      model.plays = cursor.getLong(index_plays);
    }
    int index_rating = cursor.getColumnIndex("rating");
    if (index_rating != -1) {
      model.rating = cursor.getInt(index_rating);
    }
    int index_origin = cursor.getColumnIndex("origin");
    if (index_origin != -1) {
      if (cursor.isNull(index_origin)) {
        model.origin = null;
      } else {
        model.origin = cursor.getString(index_origin);
      }
    }
  }

  @Override
  public ConditionQueryBuilder<PlayableDb> getPrimaryModelWhere(PlayableDb model) {
    // Rows are identified by id alone. A model with a null id produces a condition on a null
    // value.
    return new ConditionQueryBuilder<PlayableDb>(PlayableDb.class, Condition.column("id").is(model.id));
  }

  @Override
  public ConditionQueryBuilder<PlayableDb> createPrimaryModelWhere() {
    // Same condition as getPrimaryModelWhere, but with "?" in place of a concrete id, so it needs
    // no model.
    return new ConditionQueryBuilder<PlayableDb>(PlayableDb.class, Condition.column("id").is("?"));
  }

  @Override
  public String getCreationQuery() {
    // %1s is replaced by AlbumDb's table name so the foreign key follows it. IF NOT EXISTS makes
    // this a no-op on an existing table, so a schema change needs a migration. The boolean columns
    // default to false and true.
    return String.format("CREATE TABLE IF NOT EXISTS `PlayableDb`(`id` TEXT, `bbid` TEXT, `postid` TEXT, `mbid` TEXT, `mediaSource` INTEGER, `title` TEXT, `displayId` TEXT, `displayArtist` TEXT, `number` INTEGER, `addedAt` TEXT,  `albumId` TEXT, `syncedForOffline` INTEGER DEFAULT false, `offlineState` TEXT, `available` INTEGER DEFAULT true, `buyAvailability` TEXT, `previewAvailability` TEXT, `streamAvailability` TEXT, `plays` INTEGER, `rating` INTEGER, `origin` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`albumId`) REFERENCES `%1s` (`id`) ON UPDATE NO ACTION ON DELETE NO ACTION );",
        FlowManager.getTableName(AlbumDb.class));
  }

  @Override
  public final PlayableDb newInstance() {
    return new PlayableDb();
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    // With REPLACE, an update whose id collides with an existing row replaces that whole row.
    return ConflictAction.REPLACE;
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    // Matches the INSERT OR REPLACE statement, so saving a model with a stored id overwrites every
    // column of that row.
    return ConflictAction.REPLACE;
  }
}
