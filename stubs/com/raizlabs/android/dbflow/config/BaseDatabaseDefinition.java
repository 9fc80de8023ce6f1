// Stand-in for DBFlow 2.x (not served by any registry): one SQLite database (the base of the generated
// *$Database class). Opening it creates the tables from the adapters' creation queries and, on a version
// change, runs the migrations listed under each version passed.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public abstract class BaseDatabaseDefinition {

    /**
     * Migrations keyed by the database version they upgrade to.
     */
    protected final Map<Integer, List<Migration>> mMigrationMap = new HashMap<>();

    /**
     * The tables, in creation order.
     */
    protected final List<Class<? extends Model>> mModels = new ArrayList<>();

    protected final Map<String, Class<? extends Model>> mModelTableNames = new HashMap<>();

    protected final Map<Class<? extends Model>, ModelAdapter> mModelAdapters = new HashMap<>();

    private volatile DatabaseHelperListener mHelperListener;

    private SQLiteOpenHelper mHelper;

    public abstract boolean isForeignKeysSupported();

    public abstract boolean backupEnabled();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();

    /**
     * Opens the database file "<name>.db" on first use, creating or upgrading it.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new Helper(getDatabaseName() + ".db", getDatabaseVersion());
        }
        return mHelper.getWritableDatabase();
    }

    public void setHelperListener(DatabaseHelperListener helperListener) {
        mHelperListener = helperListener;
    }

    ModelAdapter getModelAdapter(Class<?> table) {
        return mModelAdapters.get(table);
    }

    private void createTables(SQLiteDatabase db) {
        for (Class<? extends Model> table : mModels) {
            db.execSQL(mModelAdapters.get(table).getCreationQuery());
        }
    }

    private final class Helper extends SQLiteOpenHelper {

        Helper(String fileName, int version) {
            super(FlowManager.getContext(), fileName, null, version);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            db.setForeignKeyConstraintsEnabled(isForeignKeysSupported());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The creation queries already hold the latest columns, so no migration runs here.
            createTables(db);
            if (mHelperListener != null) {
                mHelperListener.onCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables new since oldVersion are created first; the migrations of each later version follow.
            createTables(db);
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                List<Migration> migrations = mMigrationMap.get(version);
                if (migrations != null) {
                    for (Migration migration : migrations) {
                        migration.onPreMigrate();
                        migration.migrate(db);
                    }
                }
            }
            if (mHelperListener != null) {
                mHelperListener.onUpgrade(db, oldVersion, newVersion);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            if (mHelperListener != null) {
                mHelperListener.onOpen(db);
            }
        }
    }
}
