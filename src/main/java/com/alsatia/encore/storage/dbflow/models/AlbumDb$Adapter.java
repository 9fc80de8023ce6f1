/*
 * Maps AlbumDb rows to and from the album table, keyed on id alone. Each of the twelve columns is
 * bound by position for the prepared insert, put by name into ContentValues, and read back by name
 * from a cursor. The cover column is the only one passed through the type converter registered for
 * PicsArrayDb, which turns it into and out of a String. The model's artists and playables lists
 * are not touched here, so they are never stored in this table.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatia.encore.storage.dbflow.pojo.PicsArrayDb;
import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class AlbumDb$Adapter
        extends ModelAdapter<AlbumDb> {
    @Override
    public final AlbumDb newInstance() {
        return new AlbumDb();
    }

    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.REPLACE;
    }

    @Override
    public final ConflictAction getInsertOnConflictAction() {
        return ConflictAction.REPLACE;
    }

    @Override
    public Class<AlbumDb> getModelClass() {
        return AlbumDb.class;
    }

    @Override
    public String getTableName() {
        return "AlbumDb";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // Placeholder positions 1 to 12 follow this column order, which bindToStatement must keep.
        // SQLite ignores case in identifiers, so these upper-case names reach the columns declared
        // in the creation query.
        return "INSERT OR REPLACE INTO `AlbumDb` (`ID`, `BBID`, `MBID`, `MEDIASOURCE`, `TITLE`, `DISPLAYID`, `DISPLAYARTIST`, `MUTEDCOLOR`, `VIBRANTCOLOR`, `COVER`, `FORMAT`, `RELEASEDATE`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public void bindToStatement(SQLiteStatement sqLiteStatement, AlbumDb model) {
        // Android's bindString rejects a null String, so each text field is checked and NULL is
        // bound in its place.
        if (model.id != null) {
            sqLiteStatement.bindString(1, model.id);
        } else {
            sqLiteStatement.bindNull(1);
        }
        if (model.bbid != null) {
            sqLiteStatement.bindString(2, model.bbid);
        } else {
            sqLiteStatement.bindNull(2);
        }
        if (model.mbid != null) {
            sqLiteStatement.bindString(3, model.mbid);
        } else {
            sqLiteStatement.bindNull(3);
        }
        // mediaSource is a primitive int with no null case; it is widened to long for binding, so
        // the value 1 set by the AlbumDb(AlbumPojo) constructor is stored as 1.
        sqLiteStatement.bindLong(4, model.mediaSource);
        if (model.title != null) {
            sqLiteStatement.bindString(5, model.title);
        } else {
            sqLiteStatement.bindNull(5);
        }
        if (model.displayId != null) {
            sqLiteStatement.bindString(6, model.displayId);
        } else {
            sqLiteStatement.bindNull(6);
        }
        if (model.displayArtist != null) {
            sqLiteStatement.bindString(7, model.displayArtist);
        } else {
            sqLiteStatement.bindNull(7);
        }
        if (model.mutedColor != null) {
            sqLiteStatement.bindString(8, model.mutedColor);
        } else {
            sqLiteStatement.bindNull(8);
        }
        if (model.vibrantColor != null) {
            sqLiteStatement.bindString(9, model.vibrantColor);
        } else {
            sqLiteStatement.bindNull(9);
        }
        if (model.cover != null) {
            // The converter turns the PicsArrayDb into the String stored in the TEXT column; the
            // cast assumes that converter produces a String.
            sqLiteStatement.bindString(10, (String) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getDBValue(model.cover));
        } else {
            sqLiteStatement.bindNull(10);
        }
        if (model.format != null) {
            sqLiteStatement.bindString(11, model.format);
        } else {
            sqLiteStatement.bindNull(11);
        }
        if (model.releaseDate != null) {
            sqLiteStatement.bindString(12, model.releaseDate);
        } else {
            sqLiteStatement.bindNull(12);
        }
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, AlbumDb model) {
        contentValues.put("id", model.id);
        contentValues.put("bbid", model.bbid);
        contentValues.put("mbid", model.mbid);
        // Boxed explicitly because ContentValues takes object values.
        contentValues.put("mediaSource", Integer.valueOf(model.mediaSource));
        contentValues.put("title", model.title);
        contentValues.put("displayId", model.displayId);
        contentValues.put("displayArtist", model.displayArtist);
        contentValues.put("mutedColor", model.mutedColor);
        contentValues.put("vibrantColor", model.vibrantColor);
        // Here the converter is called even when cover is null, whereas bindToStatement binds NULL
        // without calling it. What a null cover becomes on this path therefore depends on the
        // converter.
        contentValues.put("cover", (String) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getDBValue(model.cover));
        contentValues.put("format", model.format);
        contentValues.put("releaseDate", model.releaseDate);
    }

    @Override
    public boolean exists(AlbumDb model) {
        return new Select().from(AlbumDb.class).where(getPrimaryModelWhere(model)).hasData();
    }

    @Override
    public void loadFromCursor(Cursor cursor, AlbumDb model) {
        // A column missing from the cursor (index -1) leaves the field as it was, so a query that
        // selects only some columns updates only those fields.
        int index_id = cursor.getColumnIndex("id");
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
            // There is no isNull check here, so a NULL mediaSource reads back through getInt as 0,
            // not as an unset value.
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
        int index_mutedColor = cursor.getColumnIndex("mutedColor");
        if (index_mutedColor != -1) {
            if (cursor.isNull(index_mutedColor)) {
                model.mutedColor = null;
            } else {
                model.mutedColor = cursor.getString(index_mutedColor);
            }
        }
        int index_vibrantColor = cursor.getColumnIndex("vibrantColor");
        if (index_vibrantColor != -1) {
            if (cursor.isNull(index_vibrantColor)) {
                model.vibrantColor = null;
            } else {
                model.vibrantColor = cursor.getString(index_vibrantColor);
            }
        }
        int index_cover = cursor.getColumnIndex("cover");
        if (index_cover != -1) {
            if (cursor.isNull(index_cover)) {
                // A NULL cover is still handed to the converter, so the model gets whatever the
                // converter returns for null rather than a plain null.
                model.cover = (PicsArrayDb) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getModelValue(null);
            } else {
                model.cover = (PicsArrayDb) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getModelValue(cursor.getString(index_cover));
            }
        }
        int index_format = cursor.getColumnIndex("format");
        if (index_format != -1) {
            if (cursor.isNull(index_format)) {
                model.format = null;
            } else {
                model.format = cursor.getString(index_format);
            }
        }
        int index_releaseDate = cursor.getColumnIndex("releaseDate");
        if (index_releaseDate != -1) {
            if (cursor.isNull(index_releaseDate)) {
                model.releaseDate = null;
            } else {
                model.releaseDate = cursor.getString(index_releaseDate);
            }
        }
    }

    @Override
    public ConditionQueryBuilder<AlbumDb> getPrimaryModelWhere(AlbumDb model) {
        // The primary key is id alone; exists wraps this condition in a select and reports whether
        // any row matches.
        return new ConditionQueryBuilder<AlbumDb>(AlbumDb.class, Condition.column("id").is(model.id));
    }

    @Override
    public ConditionQueryBuilder<AlbumDb> createPrimaryModelWhere() {
        // Same key condition, but with the literal "?" in place of the id value.
        return new ConditionQueryBuilder<AlbumDb>(AlbumDb.class, Condition.column("id").is("?"));
    }

    @Override
    public String getCreationQuery() {
        // Column order matches the insert statement. cover is TEXT because it holds the
        // converter's String form of PicsArrayDb, and mediaSource is the only INTEGER column.
        return "CREATE TABLE IF NOT EXISTS `AlbumDb`(`id` TEXT, `bbid` TEXT, `mbid` TEXT, `mediaSource` INTEGER, `title` TEXT, `displayId` TEXT, `displayArtist` TEXT, `mutedColor` TEXT, `vibrantColor` TEXT, `cover` TEXT, `format` TEXT, `releaseDate` TEXT, PRIMARY KEY(`id`));";
    }
}
