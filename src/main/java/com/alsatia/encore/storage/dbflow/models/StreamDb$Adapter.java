/*
 * Maps StreamDb objects to and from rows of the StreamDb SQLite table for the DBFlow framework.
 * Writes go through one of two methods. bindToStatement fills the 26 positional parameters of the
 * INSERT OR REPLACE statement, and bindToContentValues keys the same values by column name. Reads
 * go through loadFromCursor, which copies whichever columns the cursor holds back onto a model.
 * Rows are identified by the pair playableId and type, and the stream type and boolean fields pass
 * through the type converters FlowManager holds for SdkConstants.StreamType and Boolean, in both
 * directions.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * This is generated code. Please do not modify
 */
public final class StreamDb$Adapter extends ModelAdapter<StreamDb> {
  
  @Override
  public Class<StreamDb> getModelClass() {
    return StreamDb.class;
  }
  
  @Override
  public String getTableName() {
    // Must match the table name used in the insert statement and in getCreationQuery.
    return "StreamDb";
  }
  
  @Override
  protected final String getInsertStatementQuery() {
    // The column order here fixes the parameter indexes bindToStatement uses: PLAYABLEID is 1,
    // TYPE is 2, and so on up to MP4_H264HP42_AACLC_1080P at 26. Adding or moving a column means
    // changing this list, both bind methods, loadFromCursor and getCreationQuery together. The
    // upper-case names still address the lower-case columns because SQLite compares identifiers
    // without regard to case. OR REPLACE makes a save of an existing playableId and type pair
    // overwrite that row instead of failing.
    return "INSERT OR REPLACE INTO `StreamDb` (`PLAYABLEID`, `TYPE`, `fkPlayableId`, `URL`, `DURATION`, `VIDEOPROVIDER`, `VIDEOID`, `MP3_128`, `MP3_192`, `MP3_320`, `OGG_Q2`, `OGG_Q5`, `OGG_Q9`, `FLAC`, `TAGS_PREVIEW`, `MP4_H264BP30_AACLC_360P`, `MP4_H264MP31_AACLC_360P`, `MP4_H264HP42_AACLC_360P`, `MP4_H264BP30_AACLC_480P`, `MP4_H264MP31_AACLC_480P`, `MP4_H264HP42_AACLC_480P`, `MP4_H264BP30_AACLC_720P`, `MP4_H264MP31_AACLC_720P`, `MP4_H264HP42_AACLC_720P`, `MP4_H264BP30_AACLC_1080P`, `MP4_H264HP42_AACLC_1080P`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, StreamDb model) {
    // Nullable strings get an explicit bindNull, because SQLiteStatement.bindString does not
    // accept a null value.
    if (model.playableId != null) {
      statement.bindString(1, model.playableId);
    } else {
      statement.bindNull(1);
    }
    if (model.type != null) {
      // The enum is turned into its stored text by the StreamType type converter, and
      // loadFromCursor reads it back through the same converter, so the two must stay paired.
      statement.bindString(2, (String) FlowManager.getTypeConverterForClass(SdkConstants.StreamType.class).getDBValue(model.type));
    } else {
      statement.bindNull(2);
    }
    // Only the id of the linked PlayableDb is stored. A missing playable and a playable whose id
    // is null both leave fkPlayableId NULL.
    if (model.playable != null) {
      if (model.playable.id != null) {
        statement.bindString(3, model.playable.id);
      } else {
        statement.bindNull(3);
      }
    } else {
      statement.bindNull(3);
    }
    if (model.url != null) {
      statement.bindString(4, model.url);
    } else {
      statement.bindNull(4);
    }
    // duration is a primitive long and is bound directly, so a model that never set it stores 0.
    statement.bindLong(5, model.duration);
    if (model.videoProvider != null) {
      statement.bindString(6, model.videoProvider);
    } else {
      statement.bindNull(6);
    }
    if (model.videoId != null) {
      statement.bindString(7, model.videoId);
    } else {
      statement.bindNull(7);
    }
    // Each quality flag goes through the Boolean type converter. Its result is cast to Integer and
    // bound as a long, matching the INTEGER columns in the creation query.
    statement.bindLong(8, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp3_128)).intValue());
    statement.bindLong(9, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp3_192)).intValue());
    statement.bindLong(10, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp3_320)).intValue());
    statement.bindLong(11, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.ogg_q2)).intValue());
    statement.bindLong(12, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.ogg_q5)).intValue());
    statement.bindLong(13, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.ogg_q9)).intValue());
    statement.bindLong(14, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.flac)).intValue());
    // tags_preview is the only nullable text among the quality columns and gets the same null
    // handling as the other strings.
    if (model.tags_preview != null) {
      statement.bindString(15, model.tags_preview);
    } else {
      statement.bindNull(15);
    }
    // The eleven video flags fill indexes 16 to 26: three each for 360p, 480p and 720p, and two
    // for 1080p, in the order of the insert column list.
    statement.bindLong(16, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264bp30_aaclc_360p)).intValue());
    statement.bindLong(17, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264mp31_aaclc_360p)).intValue());
    statement.bindLong(18, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264hp42_aaclc_360p)).intValue());
    statement.bindLong(19, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264bp30_aaclc_480p)).intValue());
    statement.bindLong(20, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264mp31_aaclc_480p)).intValue());
    statement.bindLong(21, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264hp42_aaclc_480p)).intValue());
    statement.bindLong(22, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264bp30_aaclc_720p)).intValue());
    statement.bindLong(23, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264mp31_aaclc_720p)).intValue());
    statement.bindLong(24, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264hp42_aaclc_720p)).intValue());
    statement.bindLong(25, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264bp30_aaclc_1080p)).intValue());
    statement.bindLong(26, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264hp42_aaclc_1080p)).intValue());
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, StreamDb model) {
    // Values are keyed by column name here rather than by position, so order does not matter, but
    // each key must match a column name from getCreationQuery.
    contentValues.put("playableId", model.playableId);
    // Uses the same StreamType converter as bindToStatement, so both write paths store the same
    // text for a given type.
    contentValues.put("type", (String) FlowManager.getTypeConverterForClass(SdkConstants.StreamType.class).getDBValue(model.type));
    // As in bindToStatement, the foreign key gets the playable's id, or NULL when there is no
    // playable.
    if (model.playable != null) {
      contentValues.put("fkPlayableId", model.playable.id);
    } else {
      contentValues.putNull("fkPlayableId");
    }
    contentValues.put("url", model.url);
    contentValues.put("duration", model.duration);
    contentValues.put("videoProvider", model.videoProvider);
    contentValues.put("videoId", model.videoId);
    // Quality flags are stored as the Integer the Boolean converter returns, the same value
    // bindToStatement binds.
    contentValues.put("mp3_128", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp3_128));
    contentValues.put("mp3_192", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp3_192));
    contentValues.put("mp3_320", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp3_320));
    contentValues.put("ogg_q2", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.ogg_q2));
    contentValues.put("ogg_q5", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.ogg_q5));
    contentValues.put("ogg_q9", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.ogg_q9));
    contentValues.put("flac", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.flac));
    contentValues.put("tags_preview", model.tags_preview);
    contentValues.put("mp4_h264bp30_aaclc_360p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264bp30_aaclc_360p));
    contentValues.put("mp4_h264mp31_aaclc_360p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264mp31_aaclc_360p));
    contentValues.put("mp4_h264hp42_aaclc_360p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264hp42_aaclc_360p));
    contentValues.put("mp4_h264bp30_aaclc_480p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264bp30_aaclc_480p));
    contentValues.put("mp4_h264mp31_aaclc_480p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264mp31_aaclc_480p));
    contentValues.put("mp4_h264hp42_aaclc_480p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264hp42_aaclc_480p));
    contentValues.put("mp4_h264bp30_aaclc_720p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264bp30_aaclc_720p));
    contentValues.put("mp4_h264mp31_aaclc_720p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264mp31_aaclc_720p));
    contentValues.put("mp4_h264hp42_aaclc_720p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264hp42_aaclc_720p));
    contentValues.put("mp4_h264bp30_aaclc_1080p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264bp30_aaclc_1080p));
    contentValues.put("mp4_h264hp42_aaclc_1080p", (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.mp4_h264hp42_aaclc_1080p));
  }

  @Override
  public boolean exists(StreamDb model) {
    // Runs a SELECT limited to this model's playableId and type, and reports whether any row came
    // back. Both key parts must match, so the same playable with another stream type counts as
    // absent.
    return new Select()
    .from(StreamDb.class)
    .where(getPrimaryModelWhere(model)).hasData();
  }

  @Override
  public void loadFromCursor(Cursor cursor, StreamDb model) {
    // Each column is found by name. A column the cursor does not contain (index -1) leaves that
    // field as it was, so a cursor that selects only some columns still loads those columns.
    int indexplayableId = cursor.getColumnIndex("playableId");
    if(indexplayableId != -1) {
      if(cursor.isNull(indexplayableId)) {
        model.playableId = null;
      } else {
        model.playableId = cursor.getString(indexplayableId);
      }
    }
    int indextype = cursor.getColumnIndex("type");
    if(indextype != -1) {
      if(cursor.isNull(indextype)) {
        // A NULL type is still passed to the converter, which decides what model value NULL maps
        // to.
        model.type = (SdkConstants.StreamType) FlowManager.getTypeConverterForClass(SdkConstants.StreamType.class).getModelValue(null);
      } else {
        model.type = (SdkConstants.StreamType) FlowManager.getTypeConverterForClass(SdkConstants.StreamType.class).getModelValue(cursor.getString(indextype));
      }
    }
    int indexfkPlayableId = cursor.getColumnIndex("fkPlayableId");
    if(indexfkPlayableId != -1) {
      // A non-NULL foreign key runs a separate query for the PlayableDb whose id matches, once for
      // each loaded row. A NULL key leaves model.playable as it was rather than clearing it.
      if(!cursor.isNull(indexfkPlayableId)) {
        model.playable = new Select()
        .from(PlayableDb.class)
        .where()
        .and(Condition.column("id").is(cursor.getString(indexfkPlayableId))).querySingle();
      }
    }
    int indexurl = cursor.getColumnIndex("url");
    if(indexurl != -1) {
      if(cursor.isNull(indexurl)) {
        model.url = null;
      } else {
        model.url = cursor.getString(indexurl);
      }
    }
    int indexduration = cursor.getColumnIndex("duration");
    if(indexduration != -1) {
      // duration has no NULL branch, unlike the string columns, because the model field is a
      // primitive long.
      model.duration = cursor.getLong(indexduration);
    }
    int indexvideoProvider = cursor.getColumnIndex("videoProvider");
    if(indexvideoProvider != -1) {
      if(cursor.isNull(indexvideoProvider)) {
        model.videoProvider = null;
      } else {
        model.videoProvider = cursor.getString(indexvideoProvider);
      }
    }
    int indexvideoId = cursor.getColumnIndex("videoId");
    if(indexvideoId != -1) {
      if(cursor.isNull(indexvideoId)) {
        model.videoId = null;
      } else {
        model.videoId = cursor.getString(indexvideoId);
      }
    }
    int indexmp3_128 = cursor.getColumnIndex("mp3_128");
    if(indexmp3_128 != -1) {
      // Stored integers are read with getInt and turned back into booleans by the Boolean type
      // converter, mirroring the write path.
      model.mp3_128 = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp3_128));
    }
    int indexmp3_192 = cursor.getColumnIndex("mp3_192");
    if(indexmp3_192 != -1) {
      model.mp3_192 = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp3_192));
    }
    int indexmp3_320 = cursor.getColumnIndex("mp3_320");
    if(indexmp3_320 != -1) {
      model.mp3_320 = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp3_320));
    }
    int indexogg_q2 = cursor.getColumnIndex("ogg_q2");
    if(indexogg_q2 != -1) {
      model.ogg_q2 = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexogg_q2));
    }
    int indexogg_q5 = cursor.getColumnIndex("ogg_q5");
    if(indexogg_q5 != -1) {
      model.ogg_q5 = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexogg_q5));
    }
    int indexogg_q9 = cursor.getColumnIndex("ogg_q9");
    if(indexogg_q9 != -1) {
      model.ogg_q9 = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexogg_q9));
    }
    int indexflac = cursor.getColumnIndex("flac");
    if(indexflac != -1) {
      model.flac = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexflac));
    }
    int indextags_preview = cursor.getColumnIndex("tags_preview");
    if(indextags_preview != -1) {
      if(cursor.isNull(indextags_preview)) {
        model.tags_preview = null;
      } else {
        model.tags_preview = cursor.getString(indextags_preview);
      }
    }
    // The video flags follow the same getInt-and-convert pattern as the audio flags above.
    int indexmp4_h264bp30_aaclc_360p = cursor.getColumnIndex("mp4_h264bp30_aaclc_360p");
    if(indexmp4_h264bp30_aaclc_360p != -1) {
      model.mp4_h264bp30_aaclc_360p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264bp30_aaclc_360p));
    }
    int indexmp4_h264mp31_aaclc_360p = cursor.getColumnIndex("mp4_h264mp31_aaclc_360p");
    if(indexmp4_h264mp31_aaclc_360p != -1) {
      model.mp4_h264mp31_aaclc_360p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264mp31_aaclc_360p));
    }
    int indexmp4_h264hp42_aaclc_360p = cursor.getColumnIndex("mp4_h264hp42_aaclc_360p");
    if(indexmp4_h264hp42_aaclc_360p != -1) {
      model.mp4_h264hp42_aaclc_360p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264hp42_aaclc_360p));
    }
    int indexmp4_h264bp30_aaclc_480p = cursor.getColumnIndex("mp4_h264bp30_aaclc_480p");
    if(indexmp4_h264bp30_aaclc_480p != -1) {
      model.mp4_h264bp30_aaclc_480p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264bp30_aaclc_480p));
    }
    int indexmp4_h264mp31_aaclc_480p = cursor.getColumnIndex("mp4_h264mp31_aaclc_480p");
    if(indexmp4_h264mp31_aaclc_480p != -1) {
      model.mp4_h264mp31_aaclc_480p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264mp31_aaclc_480p));
    }
    int indexmp4_h264hp42_aaclc_480p = cursor.getColumnIndex("mp4_h264hp42_aaclc_480p");
    if(indexmp4_h264hp42_aaclc_480p != -1) {
      model.mp4_h264hp42_aaclc_480p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264hp42_aaclc_480p));
    }
    int indexmp4_h264bp30_aaclc_720p = cursor.getColumnIndex("mp4_h264bp30_aaclc_720p");
    if(indexmp4_h264bp30_aaclc_720p != -1) {
      model.mp4_h264bp30_aaclc_720p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264bp30_aaclc_720p));
    }
    int indexmp4_h264mp31_aaclc_720p = cursor.getColumnIndex("mp4_h264mp31_aaclc_720p");
    if(indexmp4_h264mp31_aaclc_720p != -1) {
      model.mp4_h264mp31_aaclc_720p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264mp31_aaclc_720p));
    }
    int indexmp4_h264hp42_aaclc_720p = cursor.getColumnIndex("mp4_h264hp42_aaclc_720p");
    if(indexmp4_h264hp42_aaclc_720p != -1) {
      model.mp4_h264hp42_aaclc_720p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264hp42_aaclc_720p));
    }
    int indexmp4_h264bp30_aaclc_1080p = cursor.getColumnIndex("mp4_h264bp30_aaclc_1080p");
    if(indexmp4_h264bp30_aaclc_1080p != -1) {
      model.mp4_h264bp30_aaclc_1080p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264bp30_aaclc_1080p));
    }
    int indexmp4_h264hp42_aaclc_1080p = cursor.getColumnIndex("mp4_h264hp42_aaclc_1080p");
    if(indexmp4_h264hp42_aaclc_1080p != -1) {
      model.mp4_h264hp42_aaclc_1080p = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexmp4_h264hp42_aaclc_1080p));
    }
  }

  @Override
  public ConditionQueryBuilder<StreamDb> getPrimaryModelWhere(StreamDb model) {
    // Builds the WHERE clause for one row from both parts of the composite key. A model with the
    // same playableId but a different type therefore addresses a different row.
    return new ConditionQueryBuilder<StreamDb>(StreamDb.class,
    Condition.column("playableId").is(model.playableId),
    Condition.column("type").is(model.type));
  }

  @Override
  public ConditionQueryBuilder<StreamDb> createPrimaryModelWhere() {
    // Same key shape as getPrimaryModelWhere, but with ? placeholders in place of values, for
    // statements whose arguments are bound later.
    return new ConditionQueryBuilder<StreamDb>(StreamDb.class,
    Condition.column("playableId").is("?"),
    Condition.column("type").is("?"));
  }

  @Override
  public String getCreationQuery() {
    // The %1s placeholder is replaced by the table name FlowManager reports for PlayableDb, so the
    // foreign key follows that table's name. PRIMARY KEY(playableId, type) allows one row for each
    // stream type of a playable. ON DELETE CASCADE removes those rows when the referenced playable
    // row is deleted, provided SQLite foreign key enforcement is on.
    return String.format("CREATE TABLE IF NOT EXISTS `StreamDb`(`playableId` TEXT, `type` TEXT,  `fkPlayableId` TEXT, `url` TEXT, `duration` INTEGER, `videoProvider` TEXT, `videoId` TEXT, `mp3_128` INTEGER DEFAULT false, `mp3_192` INTEGER DEFAULT false, `mp3_320` INTEGER DEFAULT false, `ogg_q2` INTEGER DEFAULT false, `ogg_q5` INTEGER DEFAULT false, `ogg_q9` INTEGER DEFAULT false, `flac` INTEGER DEFAULT false, `tags_preview` TEXT, `mp4_h264bp30_aaclc_360p` INTEGER DEFAULT false, `mp4_h264mp31_aaclc_360p` INTEGER DEFAULT false, `mp4_h264hp42_aaclc_360p` INTEGER DEFAULT false, `mp4_h264bp30_aaclc_480p` INTEGER DEFAULT false, `mp4_h264mp31_aaclc_480p` INTEGER DEFAULT false, `mp4_h264hp42_aaclc_480p` INTEGER DEFAULT false, `mp4_h264bp30_aaclc_720p` INTEGER DEFAULT false, `mp4_h264mp31_aaclc_720p` INTEGER DEFAULT false, `mp4_h264hp42_aaclc_720p` INTEGER DEFAULT false, `mp4_h264bp30_aaclc_1080p` INTEGER DEFAULT false, `mp4_h264hp42_aaclc_1080p` INTEGER DEFAULT false, PRIMARY KEY(`playableId`, `type`), FOREIGN KEY(`fkPlayableId`) REFERENCES `%1s` (`id`) ON UPDATE NO ACTION ON DELETE CASCADE );", FlowManager.getTableName(PlayableDb.class));
  }

  @Override
  public final StreamDb newInstance() {
    // Returns a model whose fields all hold Java defaults: null references, duration 0 and every
    // quality flag false.
    return new StreamDb();
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    // Both conflict actions are REPLACE, matching the OR REPLACE in the insert statement. A row
    // with the same playableId and type is replaced rather than raising a constraint error.
    return ConflictAction.REPLACE;
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }
}
