/*
 * Maps UserTicketDb objects to and from rows of the UserTicketDb table for DBFlow. The related
 * TicketTypeDb and EventDb objects are not stored in this table. Writing keeps only their keys in
 * the ticketTypeId and eventId columns, and loadFromCursor rebuilds them by querying the
 * TicketTypeDb and EventDb tables for each row. The three booleans pass through the Boolean type
 * converter as integers, and every other field is bound as TEXT or NULL. getInsertStatementQuery,
 * bindToStatement and getCreationQuery must keep the same column order, and id alone identifies a
 * row.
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

   public  final class UserTicketDb$Adapter extends ModelAdapter<UserTicketDb> {
    public Class<UserTicketDb> getModelClass() {
      return UserTicketDb.class;
    }

    public String getTableName() {
      return "UserTicketDb";
    }

    protected    final String getInsertStatementQuery() {
      // The 14 placeholders line up with bind indexes 1 to 14 in bindToStatement. The mixed-case
      // column names resolve to the lowercase table columns because SQLite compares names
      // case-insensitively.
      return "INSERT OR REPLACE INTO `UserTicketDb` (`ID`, `ticketTypeId`, `eventId`, `CANCELED`, `CONFIRMED`, `PROCESSED`, `PROCESSEDDATETIME`, `PURCHASEDDATETIME`, `ORDERID`, `CODE`, `USERID`, `USERNAME`, `PDFURL`, `QRCODEURL`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Only the keys of the related objects are written, so saving a ticket does not save its
     * TicketTypeDb or EventDb. Those rows are stored through their own adapters.
     */
    public void bindToStatement(SQLiteStatement sqLiteStatement, UserTicketDb model) {
      if (model.id!=null) {
        sqLiteStatement.bindString(1, model.id);
      } else {
        sqLiteStatement.bindNull(1);
      }
      // A missing ticketType and a ticketType without an id both end up as NULL in ticketTypeId.
      if(model.ticketType!=null) {
        if(model.ticketType.id!=null) {
          sqLiteStatement.bindString(2, model.ticketType.id);
        } else {
          sqLiteStatement.bindNull(2);
        }
      } else {
        sqLiteStatement.bindNull(2);
      }
      // The event is referenced by its eventId field, which is also the column the foreign key in
      // getCreationQuery points at.
      if(model.event!=null) {
        if(model.event.eventId!=null) {
          sqLiteStatement.bindString(3, model.event.eventId);
        } else {
          sqLiteStatement.bindNull(3);
        }
      } else {
        sqLiteStatement.bindNull(3);
      }
      // the Boolean converter stores booleans as Integer 0/1
      sqLiteStatement.bindLong(4, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.canceled)).intValue());
      sqLiteStatement.bindLong(5, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.confirmed)).intValue());
      sqLiteStatement.bindLong(6, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.processed)).intValue());
      if (model.processedDatetime!=null) {
        sqLiteStatement.bindString(7, model.processedDatetime);
      } else {
        sqLiteStatement.bindNull(7);
      }
      if (model.purchasedDatetime!=null) {
        sqLiteStatement.bindString(8, model.purchasedDatetime);
      } else {
        sqLiteStatement.bindNull(8);
      }
      if (model.orderId!=null) {
        sqLiteStatement.bindString(9, model.orderId);
      } else {
        sqLiteStatement.bindNull(9);
      }
      if (model.code!=null) {
        sqLiteStatement.bindString(10, model.code);
      } else {
        sqLiteStatement.bindNull(10);
      }
      if (model.userId!=null) {
        sqLiteStatement.bindString(11, model.userId);
      } else {
        sqLiteStatement.bindNull(11);
      }
      if (model.userName!=null) {
        sqLiteStatement.bindString(12, model.userName);
      } else {
        sqLiteStatement.bindNull(12);
      }
      if (model.pdfUrl!=null) {
        sqLiteStatement.bindString(13, model.pdfUrl);
      } else {
        sqLiteStatement.bindNull(13);
      }
      if (model.qrCodeUrl!=null) {
        sqLiteStatement.bindString(14, model.qrCodeUrl);
      } else {
        sqLiteStatement.bindNull(14);
      }
    }

    /**
     * Produces the same values as bindToStatement, keyed by column name. putNull covers a missing
     * related object, while a related object with a null key is put as null through put.
     */
    public void bindToContentValues(ContentValues contentValues, UserTicketDb model) {
      contentValues.put("id",model.id);
      if(model.ticketType!=null) {
        contentValues.put("ticketTypeId",model.ticketType.id);
      } else {
        contentValues.putNull("ticketTypeId");
      }
      if(model.event!=null) {
        contentValues.put("eventId",model.event.eventId);
      } else {
        contentValues.putNull("eventId");
      }
      contentValues.put("canceled",(Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.canceled));
      contentValues.put("confirmed",(Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.confirmed));
      contentValues.put("processed",(Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.processed));
      contentValues.put("processedDatetime",model.processedDatetime);
      contentValues.put("purchasedDatetime",model.purchasedDatetime);
      contentValues.put("orderId",model.orderId);
      contentValues.put("code",model.code);
      contentValues.put("userId",model.userId);
      contentValues.put("userName",model.userName);
      contentValues.put("pdfUrl",model.pdfUrl);
      contentValues.put("qrCodeUrl",model.qrCodeUrl);
    }

    public boolean exists(UserTicketDb model) {
      return new Select().from(UserTicketDb.class).where(getPrimaryModelWhere(model)).hasData();
    }

    /**
     * Fields are set only for columns present in the cursor. A foreign key column holding NULL
     * leaves ticketType or event untouched rather than clearing it.
     */
    public void loadFromCursor(Cursor cursor, UserTicketDb model) {
      int index_ID = cursor.getColumnIndex("id");
      if(index_ID != -1) {
        if(cursor.isNull(index_ID)) {
          model.id = null;
        } else {
          model.id = cursor.getString(index_ID);
        }
      }

      // foreign keys are resolved by querying the referenced tables
      int index_TICKETTYPE_TICKETTYPEID = cursor.getColumnIndex("ticketTypeId");
      if(index_TICKETTYPE_TICKETTYPEID != -1 && !cursor.isNull(index_TICKETTYPE_TICKETTYPEID)) {
        // This costs one extra query per loaded row. If no TicketTypeDb row has this id,
        // querySingle yields null and the field becomes null.
        model.ticketType = new Select().from(TicketTypeDb.class).where().and(Condition.column("id").is(cursor.getString(index_TICKETTYPE_TICKETTYPEID))).querySingle();
      }

      int index_EVENT_EVENTID = cursor.getColumnIndex("eventId");
      if(index_EVENT_EVENTID != -1 && !cursor.isNull(index_EVENT_EVENTID)) {
        // Same lookup against EventDb, matched on its eventId column.
        model.event = new Select().from(EventDb.class).where().and(Condition.column("eventId").is(cursor.getString(index_EVENT_EVENTID))).querySingle();
      }

      int index_CANCELED = cursor.getColumnIndex("canceled");
      if(index_CANCELED != -1) {
        // The converter turns the stored integer back into a Boolean before it is unboxed into the
        // primitive field. confirmed and processed below are read the same way.
        model.canceled = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_CANCELED));
      }

      int index_CONFIRMED = cursor.getColumnIndex("confirmed");
      if(index_CONFIRMED != -1) {
        model.confirmed = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_CONFIRMED));
      }

      int index_PROCESSED = cursor.getColumnIndex("processed");
      if(index_PROCESSED != -1) {
        model.processed = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_PROCESSED));
      }

      int index_PROCESSEDDATETIME = cursor.getColumnIndex("processedDatetime");
      if(index_PROCESSEDDATETIME != -1) {
        if(cursor.isNull(index_PROCESSEDDATETIME)) {
          model.processedDatetime = null;
        } else {
          model.processedDatetime = cursor.getString(index_PROCESSEDDATETIME);
        }
      }

      int index_PURCHASEDDATETIME = cursor.getColumnIndex("purchasedDatetime");
      if(index_PURCHASEDDATETIME != -1) {
        if(cursor.isNull(index_PURCHASEDDATETIME)) {
          model.purchasedDatetime = null;
        } else {
          model.purchasedDatetime = cursor.getString(index_PURCHASEDDATETIME);
        }
      }

      int index_ORDERID = cursor.getColumnIndex("orderId");
      if(index_ORDERID != -1) {
        if(cursor.isNull(index_ORDERID)) {
          model.orderId = null;
        } else {
          model.orderId = cursor.getString(index_ORDERID);
        }
      }

      int index_CODE = cursor.getColumnIndex("code");
      if(index_CODE != -1) {
        if(cursor.isNull(index_CODE)) {
          model.code = null;
        } else {
          model.code = cursor.getString(index_CODE);
        }
      }

      int index_USERID = cursor.getColumnIndex("userId");
      if(index_USERID != -1) {
        if(cursor.isNull(index_USERID)) {
          model.userId = null;
        } else {
          model.userId = cursor.getString(index_USERID);
        }
      }

      int index_USERNAME = cursor.getColumnIndex("userName");
      if(index_USERNAME != -1) {
        if(cursor.isNull(index_USERNAME)) {
          model.userName = null;
        } else {
          model.userName = cursor.getString(index_USERNAME);
        }
      }

      int index_PDFURL = cursor.getColumnIndex("pdfUrl");
      if(index_PDFURL != -1) {
        if(cursor.isNull(index_PDFURL)) {
          model.pdfUrl = null;
        } else {
          model.pdfUrl = cursor.getString(index_PDFURL);
        }
      }

      int index_QRCODEURL = cursor.getColumnIndex("qrCodeUrl");
      if(index_QRCODEURL != -1) {
        if(cursor.isNull(index_QRCODEURL)) {
          model.qrCodeUrl = null;
        } else {
          model.qrCodeUrl = cursor.getString(index_QRCODEURL);
        }
      }
    }

    /**
     * Matches rows by id only, which exists relies on.
     */
    public ConditionQueryBuilder<UserTicketDb> getPrimaryModelWhere(UserTicketDb model) {
      return new ConditionQueryBuilder<UserTicketDb>(UserTicketDb.class,
      Condition.column("id").is(model.id));
    }

    /**
     * Same id condition as getPrimaryModelWhere, but with the text "?" in place of a model's id,
     * so it needs no instance.
     */
    public ConditionQueryBuilder<UserTicketDb> createPrimaryModelWhere() {
      return new ConditionQueryBuilder<UserTicketDb>(UserTicketDb.class, Condition.column("id").is("?"));
    }

    /**
     * Both placeholders are %1s, where the 1 is a minimum width rather than an argument index, so
     * they take the TicketTypeDb and EventDb table names in turn. When SQLite enforces foreign
     * keys, deleting a referenced ticket type or event is refused (RESTRICT), and a changed event
     * eventId is copied into these rows (CASCADE). IF NOT EXISTS leaves an existing table
     * unchanged.
     */
    public String getCreationQuery() {
      return String.format("CREATE TABLE IF NOT EXISTS `UserTicketDb`(`id` TEXT, "
      + " `ticketTypeId` TEXT, "
      + " `eventId` TEXT, `canceled` INTEGER, `confirmed` INTEGER, `processed` INTEGER, `processedDatetime` TEXT, `purchasedDatetime` TEXT, `orderId` TEXT, `code` TEXT, `userId` TEXT, `userName` TEXT, `pdfUrl` TEXT, `qrCodeUrl` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`ticketTypeId`) REFERENCES `%1s` (`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`eventId`) REFERENCES `%1s` (`eventId`) ON UPDATE CASCADE ON DELETE RESTRICT );",
      FlowManager.getTableName(TicketTypeDb.class), FlowManager.getTableName(EventDb.class));
    }

    public final UserTicketDb newInstance() {
      return new UserTicketDb();
    }

    /**
     * REPLACE on update and insert conflicts means a clash on the id key swaps in the new row.
     */
    public final ConflictAction getUpdateOnConflictAction() {
      return ConflictAction.REPLACE;
    }

    public final ConflictAction getInsertOnConflictAction() {
      return ConflictAction.REPLACE;
    }
  }
