/*
 * Maps TicketTypeDb objects to and from rows of the TicketTypeDb SQLite table for DBFlow's
 * ModelAdapter machinery. Writes go through bindToStatement, which fills the INSERT OR REPLACE
 * text from getInsertStatementQuery, or through bindToContentValues. Reads go through
 * loadFromCursor. All three must use the same column order and names as getCreationQuery. Strings
 * are bound as TEXT, while the PricePojo becomes TEXT and the boolean becomes an INTEGER through
 * the type converters FlowManager returns for those classes. Rows are identified by id alone,
 * which getPrimaryModelWhere and exists rely on.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatia.android.sdk.rest.pojo.PricePojo;
import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

   public  final class TicketTypeDb$Adapter extends ModelAdapter<TicketTypeDb> {
    public Class<TicketTypeDb> getModelClass() {
      return TicketTypeDb.class;
    }

    public String getTableName() {
      return "TicketTypeDb";
    }

    /**
     * Parameter positions 1 to 11 here must match the bind indexes in bindToStatement. SQLite
     * matches column names case-insensitively, so `ID` targets the `id` column. Because of OR
     * REPLACE, saving a model whose id is already stored overwrites the whole row.
     */
    protected    final String getInsertStatementQuery() {
      return "INSERT OR REPLACE INTO `TicketTypeDb` (`ID`, `EVENTID`, `NAME`, `DESCRIPTION`, `PRICE`, `QUANTITY`, `MINPERPERSON`, `MAXPERPERSON`, `PURCHASED`, `PROCESSED`, `CANCELED`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * A null reference is bound as SQL NULL because Android's bindString does not accept null. The
     * five int fields are widened to long and always bound, so a default 0 is stored as 0, not as
     * NULL.
     */
    public void bindToStatement(SQLiteStatement sqLiteStatement, TicketTypeDb model) {
      if (model.id!=null) {
        sqLiteStatement.bindString(1, model.id);
      } else {
        sqLiteStatement.bindNull(1);
      }
      if (model.eventId!=null) {
        sqLiteStatement.bindString(2, model.eventId);
      } else {
        sqLiteStatement.bindNull(2);
      }
      if (model.name!=null) {
        sqLiteStatement.bindString(3, model.name);
      } else {
        sqLiteStatement.bindNull(3);
      }
      if (model.description!=null) {
        sqLiteStatement.bindString(4, model.description);
      } else {
        sqLiteStatement.bindNull(4);
      }
      if (model.price!=null) {
        // The converter produces the TEXT form of the price. loadFromCursor feeds that same text
        // back through the converter's getModelValue.
        sqLiteStatement.bindString(5, (String) FlowManager.getTypeConverterForClass(PricePojo.class).getDBValue(model.price));
      } else {
        sqLiteStatement.bindNull(5);
      }
      sqLiteStatement.bindLong(6, (long) model.quantity);
      sqLiteStatement.bindLong(7, (long) model.minPerPerson);
      sqLiteStatement.bindLong(8, (long) model.maxPerPerson);
      sqLiteStatement.bindLong(9, (long) model.purchased);
      sqLiteStatement.bindLong(10, (long) model.processed);
      // the Boolean converter stores booleans as Integer 0/1
      sqLiteStatement.bindLong(11, ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.canceled)).intValue());
    }

    /**
     * Keys here are the lowercase column names from getCreationQuery and match the
     * TicketTypeDb$Table constants. Ints are put as Integer values, and the boolean goes through
     * the same Integer converter used in bindToStatement.
     */
    public void bindToContentValues(ContentValues contentValues, TicketTypeDb model) {
      contentValues.put("id",model.id);
      contentValues.put("eventId",model.eventId);
      contentValues.put("name",model.name);
      contentValues.put("description",model.description);
      contentValues.put("price",(String) FlowManager.getTypeConverterForClass(PricePojo.class).getDBValue(model.price));
      contentValues.put("quantity",model.quantity);
      contentValues.put("minPerPerson",model.minPerPerson);
      contentValues.put("maxPerPerson",model.maxPerPerson);
      contentValues.put("purchased",model.purchased);
      contentValues.put("processed",model.processed);
      contentValues.put("canceled",(Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.canceled));
    }

    /**
     * Runs a SELECT with the id condition from getPrimaryModelWhere and reports whether any row
     * came back.
     */
    public boolean exists(TicketTypeDb model) {
      return new Select().from(TicketTypeDb.class).where(getPrimaryModelWhere(model)).hasData();
    }

    /**
     * Each field is assigned only when its column appears in the cursor. A query that selects
     * fewer columns leaves the other fields as they were, such as the defaults of a fresh
     * newInstance. A string column holding NULL sets its field to null.
     */
    public void loadFromCursor(Cursor cursor, TicketTypeDb model) {
      int index_ID = cursor.getColumnIndex("id");
      if(index_ID != -1) {
        if(cursor.isNull(index_ID)) {
          model.id = null;
        } else {
          model.id = cursor.getString(index_ID);
        }
      }

      int index_EVENTID = cursor.getColumnIndex("eventId");
      if(index_EVENTID != -1) {
        if(cursor.isNull(index_EVENTID)) {
          model.eventId = null;
        } else {
          model.eventId = cursor.getString(index_EVENTID);
        }
      }

      int index_NAME = cursor.getColumnIndex("name");
      if(index_NAME != -1) {
        if(cursor.isNull(index_NAME)) {
          model.name = null;
        } else {
          model.name = cursor.getString(index_NAME);
        }
      }

      int index_DESCRIPTION = cursor.getColumnIndex("description");
      if(index_DESCRIPTION != -1) {
        if(cursor.isNull(index_DESCRIPTION)) {
          model.description = null;
        } else {
          model.description = cursor.getString(index_DESCRIPTION);
        }
      }

      int index_PRICE = cursor.getColumnIndex("price");
      if(index_PRICE != -1) {
        if(cursor.isNull(index_PRICE)) {
          // A NULL price column is still passed to the converter, so the converter decides what
          // the field becomes.
          model.price = (PricePojo) FlowManager.getTypeConverterForClass(PricePojo.class).getModelValue(null);
        } else {
          model.price = (PricePojo) FlowManager.getTypeConverterForClass(PricePojo.class).getModelValue(cursor.getString(index_PRICE));
        }
      }

      int index_QUANTITY = cursor.getColumnIndex("quantity");
      if(index_QUANTITY != -1) {
        model.quantity = cursor.getInt(index_QUANTITY);
      }

      int index_MINPERPERSON = cursor.getColumnIndex("minPerPerson");
      if(index_MINPERPERSON != -1) {
        model.minPerPerson = cursor.getInt(index_MINPERPERSON);
      }

      int index_MAXPERPERSON = cursor.getColumnIndex("maxPerPerson");
      if(index_MAXPERPERSON != -1) {
        model.maxPerPerson = cursor.getInt(index_MAXPERPERSON);
      }

      int index_PURCHASED = cursor.getColumnIndex("purchased");
      if(index_PURCHASED != -1) {
        model.purchased = cursor.getInt(index_PURCHASED);
      }

      int index_PROCESSED = cursor.getColumnIndex("processed");
      if(index_PROCESSED != -1) {
        model.processed = cursor.getInt(index_PROCESSED);
      }

      int index_CANCELED = cursor.getColumnIndex("canceled");
      if(index_CANCELED != -1) {
        // The column is read as an int, turned back into a Boolean by the converter, then unboxed
        // into the primitive field.
        model.canceled = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_CANCELED));
      }
    }

    /**
     * Matches on the id column only, using the model's current id value.
     */
    public ConditionQueryBuilder<TicketTypeDb> getPrimaryModelWhere(TicketTypeDb model) {
      return new ConditionQueryBuilder<TicketTypeDb>(TicketTypeDb.class,
      Condition.column("id").is(model.id));
    }

    /**
     * Same id condition as getPrimaryModelWhere, but with the text "?" in place of a model's id,
     * so it needs no instance.
     */
    public ConditionQueryBuilder<TicketTypeDb> createPrimaryModelWhere() {
      return new ConditionQueryBuilder<TicketTypeDb>(TicketTypeDb.class, Condition.column("id").is("?"));
    }

    /**
     * id is a TEXT primary key. IF NOT EXISTS makes this a no-op when the table already exists, so
     * column changes here do not alter an existing table.
     */
    public String getCreationQuery() {
      return "CREATE TABLE IF NOT EXISTS `TicketTypeDb`(`id` TEXT, `eventId` TEXT, `name` TEXT, `description` TEXT, `price` TEXT, `quantity` INTEGER, `minPerPerson` INTEGER, `maxPerPerson` INTEGER, `purchased` INTEGER, `processed` INTEGER, `canceled` INTEGER, PRIMARY KEY(`id`));";
    }

    public final TicketTypeDb newInstance() {
      return new TicketTypeDb();
    }

    /**
     * REPLACE on both update and insert conflicts means a clash on the id key removes the old row
     * and writes the new one.
     */
    public final ConflictAction getUpdateOnConflictAction() {
      return ConflictAction.REPLACE;
    }

    public final ConflictAction getInsertOnConflictAction() {
      return ConflictAction.REPLACE;
    }
  }
