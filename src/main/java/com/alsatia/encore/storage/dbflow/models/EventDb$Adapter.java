/*
 * Maps EventDb objects to and from the `EventDb` SQLite table for DBFlow's ModelAdapter. Saving
 * goes through bindToStatement against the INSERT OR REPLACE query, or through
 * bindToContentValues. Reads fill an existing model through loadFromCursor. On both paths the
 * boolean and object-valued fields pass through type converters looked up from FlowManager.
 * eventId is the only primary key, and exists and both where builders key on it. The column order
 * in the insert query, the bind indices in bindToStatement and the creation query must stay in
 * step.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.encore.storage.dbflow.pojo.EventArtistsArrayDb;
import com.alsatia.encore.storage.dbflow.pojo.PicsArrayDb;
import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class EventDb$Adapter extends ModelAdapter<EventDb> {
  public EventDb$Adapter() {
  }

  @Override
  public Class<EventDb> getModelClass() {
    return EventDb.class;
  }

  @Override
  public String getTableName() {
    return "EventDb";
  }

  protected final String getInsertStatementQuery() {
    // Placeholders are positional: the nth ? receives bindToStatement's index n, so the 13th is
    // LOCATION. SQLite matches column names without regard to case, so these upper-case names
    // address the same columns as the mixed-case ones in getCreationQuery. OR REPLACE makes a save
    // with an existing eventId delete and rewrite that whole row.
    return "INSERT OR REPLACE INTO `EventDb` (`EVENTID`, `TITLE`, `TYPE`, `SUMMARY`, `DETAILS`, `STARTDATE`, `ENDDATE`, `ISOSTARTDATE`, `ISOENDDATE`, `DRAFT`, `CANCELED`, `ARTISTS`, `LOCATION`, `ENTITYID`, `ENTITYTYPE`, `COVERIMAGE`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  public final EventDb newInstance() {
    return new EventDb();
  }

  public final ConflictAction getUpdateOnConflictAction() {
    // With REPLACE for both update and insert, a conflict on the eventId primary key overwrites
    // the stored row instead of failing.
    return ConflictAction.REPLACE;
  }

  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, EventDb model) {
    // Each absent String is bound with bindNull rather than skipped, so a reused compiled
    // statement never keeps a value bound for a previous model in that slot.
    if (model.eventId != null) {statement.bindString(1, model.eventId);} else {statement.bindNull(1);}
    if (model.title != null) {statement.bindString(2, model.title);} else {statement.bindNull(2);}
    if (model.type != null) {statement.bindString(3, model.type);} else {statement.bindNull(3);}
    if (model.summary != null) {statement.bindString(4, model.summary);} else {statement.bindNull(4);}
    if (model.details != null) {statement.bindString(5, model.details);} else {statement.bindNull(5);}
    if (model.startDate != null) {statement.bindString(6, model.startDate);} else {statement.bindNull(6);}
    if (model.endDate != null) {statement.bindString(7, model.endDate);} else {statement.bindNull(7);}
    if (model.isoStartDate != null) {statement.bindString(8, model.isoStartDate);} else {statement.bindNull(8);}
    if (model.isoEndDate != null) {statement.bindString(9, model.isoEndDate);} else {statement.bindNull(9);}
    // draft and canceled are primitive booleans, so they can never be null and have no bindNull
    // branch. The Boolean converter supplies the stored number, which is narrowed to int and then
    // bound as a long.
    statement.bindLong(10, (int) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.draft));
    statement.bindLong(11, (int) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.canceled));
    // Object fields are turned into a String by the converter registered for their class. Only
    // non-null values reach the converter; a null field becomes SQL NULL.
    if (model.artists != null) {statement.bindString(12, (String) FlowManager.getTypeConverterForClass(EventArtistsArrayDb.class).getDBValue(model.artists));} else{statement.bindNull(12);}
    if (model.location != null) {statement.bindString(13, (String) FlowManager.getTypeConverterForClass(LocationPojo.class).getDBValue(model.location));}
    else{statement.bindNull(13);}
    if (model.entityId != null) {statement.bindString(14, model.entityId);} else {statement.bindNull(14);}
    if (model.entityType != null) {statement.bindString(15, model.entityType);} else {statement.bindNull(15);}
    if (model.coverImage != null) {statement.bindString(16, (String) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getDBValue(model.coverImage));}
    else{statement.bindNull(16);}
  }

  public void bindToContentValues(ContentValues contentValues, EventDb model) {
    // Keys here are the mixed-case column names from getCreationQuery. Unlike bindToStatement, the
    // object fields are passed to their converters even when null, so the converters decide what a
    // null artists, location or coverImage becomes.
    contentValues.put("eventId",model.eventId);
    contentValues.put("title",model.title);
    contentValues.put("type",model.type);
    contentValues.put("summary",model.summary);
    contentValues.put("details",model.details);
    contentValues.put("startDate",model.startDate);
    contentValues.put("endDate",model.endDate);
    contentValues.put("isoStartDate",model.isoStartDate);
    contentValues.put("isoEndDate",model.isoEndDate);
    contentValues.put("draft",(Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.draft));
    contentValues.put("canceled",(Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.canceled));
    contentValues.put("artists",(String)FlowManager.getTypeConverterForClass(EventArtistsArrayDb.class).getDBValue(model.artists));
    contentValues.put("location",(String)FlowManager.getTypeConverterForClass(LocationPojo.class).getDBValue(model.location));
    contentValues.put("entityId",model.entityId);
    contentValues.put("entityType",model.entityType);
    contentValues.put("coverImage",(String)FlowManager.getTypeConverterForClass(PicsArrayDb.class).getDBValue(model.coverImage));
  }

  public boolean exists(EventDb model) {
    // Runs a SELECT filtered by getPrimaryModelWhere and reports whether any row came back, so the
    // answer depends only on eventId.
    return new Select().from(EventDb.class).where(getPrimaryModelWhere(model)).hasData();
  }

  /**
   * Loads the specified Model from this table.
   *
   * @param model The model to load data into
   */
  public void loadFromCursor(Cursor cursor, EventDb model) {
    // getColumnIndex returns -1 when the cursor lacks a column, and each block then leaves that
    // field as it was. A cursor with a partial projection therefore only overwrites the columns it
    // carries, while SQL NULL in a present column sets the field to null.
    int index_eventId = cursor.getColumnIndex("eventId");
    if(index_eventId != -1) {
      if(cursor.isNull(index_eventId)) {
        model.eventId = null;
      } else {
        model.eventId = cursor.getString(index_eventId);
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

    int index_type = cursor.getColumnIndex("type");
    if(index_type != -1) {
      if(cursor.isNull(index_type)) {
        model.type = null;
      } else {
        model.type = cursor.getString(index_type);
      }
    }

    int index_summary = cursor.getColumnIndex("summary");
    if(index_summary != -1) {
      if(cursor.isNull(index_summary)) {
        model.summary = null;
      } else {
        model.summary = cursor.getString(index_summary);
      }
    }

    int index_details = cursor.getColumnIndex("details");
    if(index_details != -1) {
      if(cursor.isNull(index_details)) {
        model.details = null;
      } else {
        model.details = cursor.getString(index_details);
      }
    }

    int index_startDate = cursor.getColumnIndex("startDate");
    if(index_startDate != -1) {
      if(cursor.isNull(index_startDate)) {
        model.startDate = null;
      } else {
        model.startDate = cursor.getString(index_startDate);
      }
    }

    int index_endDate = cursor.getColumnIndex("endDate");
    if(index_endDate != -1) {
      if(cursor.isNull(index_endDate)) {
        model.endDate = null;
      } else {
        model.endDate = cursor.getString(index_endDate);
      }
    }

    int index_isoStartDate = cursor.getColumnIndex("isoStartDate");
    if(index_isoStartDate != -1) {
      if(cursor.isNull(index_isoStartDate)) {
        model.isoStartDate = null;
      } else {
        model.isoStartDate = cursor.getString(index_isoStartDate);
      }
    }

    int index_isoEndDate = cursor.getColumnIndex("isoEndDate");
    if(index_isoEndDate != -1) {
      if(cursor.isNull(index_isoEndDate)) {
        model.isoEndDate = null;
      } else {
        model.isoEndDate = cursor.getString(index_isoEndDate);
      }
    }

    int index_draft = cursor.getColumnIndex("draft");
    if(index_draft != -1) {
      // There is no isNull check here. The stored integer is read with getInt, handed to the
      // Boolean converter, and the result is unboxed into the primitive field.
      model.draft = (Boolean)FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_draft));
    }

    int index_canceled = cursor.getColumnIndex("canceled");
    if(index_canceled != -1) {
      model.canceled = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_canceled));
    }

    int index_artists = cursor.getColumnIndex("artists");
    if (index_artists != -1) {
      // A NULL column is still sent through the converter as getModelValue(null) rather than
      // assigned null directly, so the converter decides what an absent artists value becomes.
      // location and coverImage follow the same pattern.
      if (cursor.isNull(index_artists))
        model.artists = (EventArtistsArrayDb) FlowManager.getTypeConverterForClass(EventArtistsArrayDb.class).getModelValue(null);
      else
        model.artists = (EventArtistsArrayDb) FlowManager.getTypeConverterForClass(EventArtistsArrayDb.class).getModelValue(cursor.getString(index_artists));
    }

    int index_location = cursor.getColumnIndex("location");
    if (index_location != -1) {
      if (cursor.isNull(index_location))
        model.location = (LocationPojo) FlowManager.getTypeConverterForClass(LocationPojo.class).getModelValue(null);
      else
        model.location = (LocationPojo) FlowManager.getTypeConverterForClass(LocationPojo.class).getModelValue(cursor.getString(index_location));
    }

    int index_entityId = cursor.getColumnIndex("entityId");
    if(index_entityId != -1) {
      if(cursor.isNull(index_entityId)) {
        model.entityId = null;
      } else {
        model.entityId = cursor.getString(index_entityId);
      }
    }

    int index_entityType = cursor.getColumnIndex("entityType");
    if(index_entityType != -1) {
      if(cursor.isNull(index_entityType)) {
        model.entityType = null;
      } else {
        model.entityType = cursor.getString(index_entityType);
      }
    }

    int index_coverImage = cursor.getColumnIndex("coverImage");
    if (index_coverImage != -1) {
      if (cursor.isNull(index_coverImage))
        model.coverImage = (PicsArrayDb) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getModelValue(null);
      else
        model.coverImage = (PicsArrayDb) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getModelValue(cursor.getString(index_coverImage));
    }
  }

  /**
   * Returns the where condition for a {@link EventDb} for the primary key(s)
   */
  public ConditionQueryBuilder<EventDb> getPrimaryModelWhere(EventDb model) {
    // Matches the single primary key column, eventId, against the model's current value. exists
    // relies on this, so changing eventId on a model makes it refer to a different row.
    return new ConditionQueryBuilder<EventDb>(EventDb.class,Condition.column("eventId").is(model.eventId));
  }

  /**
   * Returns the primary key where condition with a "?" placeholder value.
   */
  public ConditionQueryBuilder<EventDb> createPrimaryModelWhere() {
    // Same condition, but with a literal ? in place of a value, for callers that bind the key
    // later.
    return new ConditionQueryBuilder<EventDb>(EventDb.class,Condition.column("eventId").is("?"));
  }

  /**
   * Gets creation query
   */
  public String getCreationQuery() {
    // Every column is TEXT except draft and canceled, which are INTEGER to hold the numbers the
    // Boolean converter produces. IF NOT EXISTS makes running this again on an existing table a
    // no-op.
    return "CREATE TABLE IF NOT EXISTS `EventDb`(`eventId` TEXT, `title` TEXT, `type` TEXT, `summary` TEXT, `details` TEXT, `startDate` TEXT, `endDate` TEXT, `isoStartDate` TEXT, `isoEndDate` TEXT, `draft` INTEGER, `canceled` INTEGER, `artists` TEXT, `location` TEXT, `entityId` TEXT, `entityType` TEXT, `coverImage` TEXT, PRIMARY KEY(`eventId`));";
  }
}
