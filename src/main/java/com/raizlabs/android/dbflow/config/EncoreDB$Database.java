/*
 * Defines the DBFlow database named EncoreDB at schema version 9. The constructor does all of the
 * setup. It binds each of twelve table classes to this definition in the supplied DatabaseHolder,
 * files one migration per target version in mMigrationMap, and fills the inherited model list,
 * name-to-class map and class-to-adapter map. After that, each table can be looked up by class or
 * by its simple name. The overridden getters return constants: foreign keys on, backup and
 * consistency checks off.
 */
package com.raizlabs.android.dbflow.config;

import com.alsatia.encore.storage.dbflow.migrations.Migration1;
import com.alsatia.encore.storage.dbflow.migrations.Migration2;
import com.alsatia.encore.storage.dbflow.migrations.Migration4;
import com.alsatia.encore.storage.dbflow.migrations.Migration5;
import com.alsatia.encore.storage.dbflow.migrations.Migration6;
import com.alsatia.encore.storage.dbflow.migrations.Migration7;
import com.alsatia.encore.storage.dbflow.migrations.Migration8;
import com.alsatia.encore.storage.dbflow.models.AlbumArtistsDb;
import com.alsatia.encore.storage.dbflow.models.AlbumArtistsDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.storage.dbflow.models.AlbumDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.ArtistDb;
import com.alsatia.encore.storage.dbflow.models.ArtistDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.EventDb;
import com.alsatia.encore.storage.dbflow.models.EventDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.LibraryInfoDb;
import com.alsatia.encore.storage.dbflow.models.LibraryInfoDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.PlayableArtistsDb;
import com.alsatia.encore.storage.dbflow.models.PlayableArtistsDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.storage.dbflow.models.PlayableDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.PlaylistDb;
import com.alsatia.encore.storage.dbflow.models.PlaylistDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.PlaylistPlayablesDb;
import com.alsatia.encore.storage.dbflow.models.PlaylistPlayablesDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.StreamDb;
import com.alsatia.encore.storage.dbflow.models.StreamDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.TicketTypeDb;
import com.alsatia.encore.storage.dbflow.models.TicketTypeDb$Adapter;
import com.alsatia.encore.storage.dbflow.models.UserTicketDb;
import com.alsatia.encore.storage.dbflow.models.UserTicketDb$Adapter;
import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all of its state in inherited collections that the constructor fills; none of the methods
 * below reads or changes them.
 */
public final class EncoreDB$Database extends BaseDatabaseDefinition {

    /**
     * The holder is dereferenced at once, so it must be non-null. It receives this instance before
     * the migration and model maps below are filled.
     */
    public EncoreDB$Database(DatabaseHolder holder) {
        super();
        // Register every table of this database with the holder
        holder.putDatabaseForTable(AlbumDb.class, this);
        holder.putDatabaseForTable(StreamDb.class, this);
        holder.putDatabaseForTable(PlayableDb.class, this);
        holder.putDatabaseForTable(PlayableArtistsDb.class, this);
        holder.putDatabaseForTable(AlbumArtistsDb.class, this);
        holder.putDatabaseForTable(EventDb.class, this);
        holder.putDatabaseForTable(LibraryInfoDb.class, this);
        holder.putDatabaseForTable(UserTicketDb.class, this);
        holder.putDatabaseForTable(TicketTypeDb.class, this);
        holder.putDatabaseForTable(PlaylistPlayablesDb.class, this);
        holder.putDatabaseForTable(ArtistDb.class, this);
        holder.putDatabaseForTable(PlaylistDb.class, this);

        // Migrations keyed by the database version they upgrade to
        List<Migration> migrations2 = new ArrayList<>();
        // Each list goes into the map before anything is added to it. This works because the map
        // keeps the list reference, so Migration1, added on the next line, is found under key 2.
        mMigrationMap.put(2, migrations2);
        migrations2.add(new Migration1());
        List<Migration> migrations3 = new ArrayList<>();
        mMigrationMap.put(3, migrations3);
        migrations3.add(new Migration2());
        List<Migration> migrations5 = new ArrayList<>();
        mMigrationMap.put(5, migrations5);
        migrations5.add(new Migration4());
        List<Migration> migrations6 = new ArrayList<>();
        mMigrationMap.put(6, migrations6);
        migrations6.add(new Migration5());
        List<Migration> migrations7 = new ArrayList<>();
        mMigrationMap.put(7, migrations7);
        migrations7.add(new Migration6());
        List<Migration> migrations8 = new ArrayList<>();
        mMigrationMap.put(8, migrations8);
        migrations8.add(new Migration7());
        List<Migration> migrations9 = new ArrayList<>();
        mMigrationMap.put(9, migrations9);
        // Key 9 matches the value getDatabaseVersion returns, so Migration8 is the step filed for
        // the current version.
        migrations9.add(new Migration8());

        // Each table gets the same three entries in the same order as the holder registration
        // above: the class in mModels, its simple name as a key in mModelTableNames (for example
        // "AlbumDb" maps to AlbumDb.class), and a newly created adapter in mModelAdapters.
        mModels.add(AlbumDb.class);
        mModelTableNames.put("AlbumDb", AlbumDb.class);
        mModelAdapters.put(AlbumDb.class, new AlbumDb$Adapter());
        mModels.add(StreamDb.class);
        mModelTableNames.put("StreamDb", StreamDb.class);
        mModelAdapters.put(StreamDb.class, new StreamDb$Adapter());
        mModels.add(PlayableDb.class);
        mModelTableNames.put("PlayableDb", PlayableDb.class);
        mModelAdapters.put(PlayableDb.class, new PlayableDb$Adapter());
        mModels.add(PlayableArtistsDb.class);
        mModelTableNames.put("PlayableArtistsDb", PlayableArtistsDb.class);
        mModelAdapters.put(PlayableArtistsDb.class, new PlayableArtistsDb$Adapter());
        mModels.add(AlbumArtistsDb.class);
        mModelTableNames.put("AlbumArtistsDb", AlbumArtistsDb.class);
        mModelAdapters.put(AlbumArtistsDb.class, new AlbumArtistsDb$Adapter());
        mModels.add(EventDb.class);
        mModelTableNames.put("EventDb", EventDb.class);
        mModelAdapters.put(EventDb.class, new EventDb$Adapter());
        mModels.add(LibraryInfoDb.class);
        mModelTableNames.put("LibraryInfoDb", LibraryInfoDb.class);
        mModelAdapters.put(LibraryInfoDb.class, new LibraryInfoDb$Adapter());
        mModels.add(UserTicketDb.class);
        mModelTableNames.put("UserTicketDb", UserTicketDb.class);
        mModelAdapters.put(UserTicketDb.class, new UserTicketDb$Adapter());
        mModels.add(TicketTypeDb.class);
        mModelTableNames.put("TicketTypeDb", TicketTypeDb.class);
        mModelAdapters.put(TicketTypeDb.class, new TicketTypeDb$Adapter());
        mModels.add(PlaylistPlayablesDb.class);
        mModelTableNames.put("PlaylistPlayablesDb", PlaylistPlayablesDb.class);
        mModelAdapters.put(PlaylistPlayablesDb.class, new PlaylistPlayablesDb$Adapter());
        mModels.add(ArtistDb.class);
        mModelTableNames.put("ArtistDb", ArtistDb.class);
        mModelAdapters.put(ArtistDb.class, new ArtistDb$Adapter());
        mModels.add(PlaylistDb.class);
        mModelTableNames.put("PlaylistDb", PlaylistDb.class);
        mModelAdapters.put(PlaylistDb.class, new PlaylistDb$Adapter());
    }

    @Override
    public final boolean isForeignKeysSupported() {
        return true;
    }

    /**
     * Returns false, as does areConsistencyChecksEnabled below, so this definition requests
     * neither feature.
     */
    @Override
    public final boolean backupEnabled() {
        return false;
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    /**
     * Equals the highest key in mMigrationMap. Raising it without putting a list under the new key
     * leaves that version with no migration entry.
     */
    @Override
    public final int getDatabaseVersion() {
        return 9;
    }

    /**
     * Returns the fixed string EncoreDB, the same text as the prefix of the class name.
     */
    @Override
    public final String getDatabaseName() {
        return "EncoreDB";
    }
}
