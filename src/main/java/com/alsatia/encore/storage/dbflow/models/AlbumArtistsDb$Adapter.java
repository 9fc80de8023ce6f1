/*
 * Maps AlbumArtistsDb link rows to and from the SQLite table that pairs one album with one artist.
 * Writes go through bindToStatement for the prepared INSERT OR REPLACE, or through
 * bindToContentValues on the ContentValues path. Reads go through loadFromCursor, which rebuilds
 * the album and artist references with extra queries. The composite key (albumId, artistId) drives
 * exists and getPrimaryModelWhere, and the creation query ties the two foreign-key columns to the
 * album and artist tables with cascading deletes.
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

public final class AlbumArtistsDb$Adapter
        extends ModelAdapter<AlbumArtistsDb> {
    @Override
    public final AlbumArtistsDb newInstance() {
        return new AlbumArtistsDb();
    }

    /**
     * REPLACE on both update and insert means that saving a pair already stored, say albumId "a1"
     * with artistId "r1", overwrites that row instead of failing on the composite key.
     */
    @Override
    public final ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.REPLACE;
    }

    @Override
    public final ConflictAction getInsertOnConflictAction() {
        return ConflictAction.REPLACE;
    }

    @Override
    public Class<AlbumArtistsDb> getModelClass() {
        return AlbumArtistsDb.class;
    }

    @Override
    public String getTableName() {
        return "AlbumArtistsDb";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // SQLite matches identifiers without regard to case, so these upper-case names reach the
        // same columns the creation query declares. The four placeholders are filled in this order
        // by bindToStatement.
        return "INSERT OR REPLACE INTO `AlbumArtistsDb` (`ALBUMID`, `ARTISTID`, `fkAlbumId`, `fkArtistId`) VALUES (?, ?, ?, ?)";
    }

    @Override
    public void bindToStatement(SQLiteStatement sqLiteStatement, AlbumArtistsDb model) {
        if (model.albumId != null) {
            sqLiteStatement.bindString(1, model.albumId);
        } else {
            sqLiteStatement.bindNull(1);
        }
        if (model.artistId != null) {
            sqLiteStatement.bindString(2, model.artistId);
        } else {
            sqLiteStatement.bindNull(2);
        }
        // The foreign-key columns take their values from the referenced objects, not from
        // albumId/artistId. A link built with the no-arg constructor and no album set therefore
        // writes NULL here even when albumId is filled.
        if (model.album != null) {
            if (model.album.id != null) {
                sqLiteStatement.bindString(3, model.album.id);
            } else {
                sqLiteStatement.bindNull(3);
            }
        } else {
            sqLiteStatement.bindNull(3);
        }
        if (model.artist != null) {
            if (model.artist.id != null) {
                sqLiteStatement.bindString(4, model.artist.id);
            } else {
                sqLiteStatement.bindNull(4);
            }
        } else {
            sqLiteStatement.bindNull(4);
        }
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, AlbumArtistsDb model) {
        contentValues.put("albumId", model.albumId);
        contentValues.put("artistId", model.artistId);
        if (model.album != null) {
            contentValues.put("fkAlbumId", model.album.id);
        } else {
            contentValues.putNull("fkAlbumId");
        }
        if (model.artist != null) {
            contentValues.put("fkArtistId", model.artist.id);
        } else {
            contentValues.putNull("fkArtistId");
        }
    }

    @Override
    public boolean exists(AlbumArtistsDb model) {
        return new Select().from(AlbumArtistsDb.class).where(getPrimaryModelWhere(model)).hasData();
    }

    @Override
    public void loadFromCursor(Cursor cursor, AlbumArtistsDb model) {
        int index_fkAlbumId;
        int index_albumId = cursor.getColumnIndex("albumId");
        // A column missing from the cursor's projection (index -1) leaves the field as it was, so
        // partial queries do not blank out existing values.
        if (index_albumId != -1) {
            if (cursor.isNull(index_albumId)) {
                model.albumId = null;
            } else {
                model.albumId = cursor.getString(index_albumId);
            }
        }
        int index_artistId = cursor.getColumnIndex("artistId");
        if (index_artistId != -1) {
            if (cursor.isNull(index_artistId)) {
                model.artistId = null;
            } else {
                model.artistId = cursor.getString(index_artistId);
            }
        }
        // Each loaded row costs one extra query for the album and, below, one more for the artist.
        // When the foreign key is NULL or absent, the reference is left unchanged rather than
        // cleared.
        if (((index_fkAlbumId = cursor.getColumnIndex("fkAlbumId")) != -1) && !cursor.isNull(index_fkAlbumId)) {
            model.album = (AlbumDb) new Select().from(AlbumDb.class)
                    .where().and(Condition.column("id").is(cursor.getString(index_fkAlbumId))).querySingle();
        }
        int index_fkArtistId = cursor.getColumnIndex("fkArtistId");
        if ((index_fkArtistId != -1) && !cursor.isNull(index_fkArtistId)) {
            model.artist = (ArtistDb) new Select().from(ArtistDb.class)
                    .where().and(Condition.column("id").is(cursor.getString(index_fkArtistId))).querySingle();
        }
    }

    @Override
    public ConditionQueryBuilder<AlbumArtistsDb> getPrimaryModelWhere(AlbumArtistsDb model) {
        // Both halves of the composite key are matched, so a row is identified only by the exact
        // album/artist pair; exists reuses this condition to check for such a row.
        return new ConditionQueryBuilder<AlbumArtistsDb>(AlbumArtistsDb.class, Condition.column("albumId").is(model.albumId),
                Condition.column("artistId").is(model.artistId));
    }

    @Override
    public ConditionQueryBuilder<AlbumArtistsDb> createPrimaryModelWhere() {
        // Uses the literal "?" in place of each key value, giving a key condition that carries no
        // values of its own.
        return new ConditionQueryBuilder<AlbumArtistsDb>(AlbumArtistsDb.class, Condition.column("albumId").is("?"),
                Condition.column("artistId").is("?"));
    }

    @Override
    public String getCreationQuery() {
        // The two table names come from FlowManager and fill the REFERENCES clauses in order,
        // album first and then artist. ON DELETE CASCADE removes link rows when the referenced
        // album or artist row is deleted, where SQLite enforces foreign keys.
        return String.format("CREATE TABLE IF NOT EXISTS `AlbumArtistsDb`(`albumId` TEXT, `artistId` TEXT,  `fkAlbumId` TEXT,  `fkArtistId` TEXT, PRIMARY KEY(`albumId`, `artistId`), FOREIGN KEY(`fkAlbumId`) REFERENCES " +
                "`%1s` (`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`fkArtistId`) REFERENCES " +
                "`%1s` (`id`) ON UPDATE NO ACTION ON DELETE CASCADE );", FlowManager.getTableName(AlbumDb.class), FlowManager.getTableName(ArtistDb.class));
    }
}
