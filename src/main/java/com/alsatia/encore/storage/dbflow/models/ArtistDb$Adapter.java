/*
 * Maps ArtistDb objects to rows of the ArtistDb table and back for DBFlow. The creation query
 * defines eight columns keyed by id, and the insert query, bindToStatement, bindToContentValues
 * and loadFromCursor all follow that same column set. The picture field is stored as TEXT and
 * passes through the PicsArrayDb type converter registered with FlowManager in both directions.
 * exists and the primary-key conditions all identify a row by its id alone.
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

/**
 * Maps ArtistDb to its table, keyed by id.
 */
public final class ArtistDb$Adapter
        extends ModelAdapter<ArtistDb> {
    @Override
    public final ArtistDb newInstance() {
        return new ArtistDb();
    }

    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        // REPLACE means saving an artist whose id already exists overwrites the whole row.
        return ConflictAction.REPLACE;
    }

    @Override
    public final ConflictAction getInsertOnConflictAction() {
        // Inserts also replace, so inserting an artist with a known id acts as an update rather
        // than failing on the primary key.
        return ConflictAction.REPLACE;
    }

    @Override
    public Class<ArtistDb> getModelClass() {
        return ArtistDb.class;
    }

    @Override
    public String getTableName() {
        return "ArtistDb";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // Eight placeholders, bound 1 to 8 in this column order by bindToStatement.
        return "INSERT OR REPLACE INTO `ArtistDb` (`ID`, `BBID`, `MBID`, `MEDIASOURCE`, `NAME`, `ROLE`, `TYPE`, `PICTURE`) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public void bindToStatement(SQLiteStatement sqLiteStatement, ArtistDb model) {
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
        // mediaSource is a primitive int, so it has no null branch and is always bound; artists
        // built from an ArtistPojo bind 1 here.
        sqLiteStatement.bindLong(4, model.mediaSource);
        if (model.name != null) {
            sqLiteStatement.bindString(5, model.name);
        } else {
            sqLiteStatement.bindNull(5);
        }
        if (model.role != null) {
            sqLiteStatement.bindString(6, model.role);
        } else {
            sqLiteStatement.bindNull(6);
        }
        if (model.type != null) {
            sqLiteStatement.bindString(7, model.type);
        } else {
            sqLiteStatement.bindNull(7);
        }
        if (model.picture != null) {
            // The converter turns the PicsArrayDb into its TEXT form; the cast expects its
            // database value to be a String.
            sqLiteStatement.bindString(8, (String) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getDBValue(model.picture));
        } else {
            sqLiteStatement.bindNull(8);
        }
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, ArtistDb model) {
        // Keys are the lower-case column names, the same as ArtistDb$Table's constants.
        contentValues.put("id", model.id);
        contentValues.put("bbid", model.bbid);
        contentValues.put("mbid", model.mbid);
        contentValues.put("mediaSource", Integer.valueOf(model.mediaSource));
        contentValues.put("name", model.name);
        contentValues.put("role", model.role);
        contentValues.put("type", model.type);
        // Unlike bindToStatement there is no null check here, so a null picture is handed to the
        // converter and whatever it returns is stored.
        contentValues.put("picture", (String) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getDBValue(model.picture));
    }

    @Override
    public boolean exists(ArtistDb model) {
        // Runs a SELECT limited by the id condition of getPrimaryModelWhere; any matching row
        // makes this true.
        return new Select().from(ArtistDb.class).where(getPrimaryModelWhere(model)).hasData();
    }

    @Override
    public void loadFromCursor(Cursor cursor, ArtistDb model) {
        // A column missing from the cursor (index -1) leaves its field untouched, so a partial
        // projection (such as DbHelper.getArtist loading only id) keeps the other values.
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
            // No isNull check because the field is a primitive int; a NULL column is read through
            // getInt and cannot become null.
            model.mediaSource = cursor.getInt(index_mediaSource);
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1) {
            if (cursor.isNull(index_name)) {
                model.name = null;
            } else {
                model.name = cursor.getString(index_name);
            }
        }
        int index_role = cursor.getColumnIndex("role");
        if (index_role != -1) {
            if (cursor.isNull(index_role)) {
                model.role = null;
            } else {
                model.role = cursor.getString(index_role);
            }
        }
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1) {
            if (cursor.isNull(index_type)) {
                model.type = null;
            } else {
                model.type = cursor.getString(index_type);
            }
        }
        int index_picture = cursor.getColumnIndex("picture");
        if (index_picture != -1) {
            if (cursor.isNull(index_picture)) {
                // A NULL column still goes through the converter, so the field gets whatever
                // getModelValue returns for null instead of a plain null.
                model.picture = (PicsArrayDb) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getModelValue(null);
            } else {
                model.picture = (PicsArrayDb) FlowManager.getTypeConverterForClass(PicsArrayDb.class).getModelValue(cursor.getString(index_picture));
            }
        }
    }

    @Override
    public ConditionQueryBuilder<ArtistDb> getPrimaryModelWhere(ArtistDb model) {
        // The condition uses only id, so two artists with the same id and different other fields
        // count as the same row.
        return new ConditionQueryBuilder<ArtistDb>(ArtistDb.class, Condition.column("id").is(model.id));
    }

    @Override
    public ConditionQueryBuilder<ArtistDb> createPrimaryModelWhere() {
        // A template condition with "?" in place of a concrete id, unlike getPrimaryModelWhere,
        // which takes the value from a model.
        return new ConditionQueryBuilder<ArtistDb>(ArtistDb.class, Condition.column("id").is("?"));
    }

    @Override
    public String getCreationQuery() {
        // IF NOT EXISTS leaves an existing table and its rows as they are; later column changes go
        // through migrations such as AlterTableMigration2.
        return "CREATE TABLE IF NOT EXISTS `ArtistDb`(`id` TEXT, `bbid` TEXT, `mbid` TEXT, `mediaSource` INTEGER, `name` TEXT, `role` TEXT, `type` TEXT, `picture` TEXT, PRIMARY KEY(`id`));";
    }
}
