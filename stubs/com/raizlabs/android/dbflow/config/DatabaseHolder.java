// Stand-in for DBFlow 2.x (not served by any registry): knows each database definition, which tables it
// holds and the type converters. The project's GeneratedDatabaseHolder fills it; FlowManager.init loads that.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public abstract class DatabaseHolder {

    /**
     * Converters keyed by the model-side class they convert.
     */
    protected final Map<Class<?>, TypeConverter> mTypeConverters = new HashMap<>();

    private final Map<Class<?>, BaseDatabaseDefinition> mDatabaseForTable = new HashMap<>();

    private final Map<String, BaseDatabaseDefinition> mDatabaseByName = new HashMap<>();

    public DatabaseHolder() {
        mTypeConverters.put(Boolean.class, new BooleanConverter());
    }

    /**
     * Binds a table to its database; the database also becomes reachable by its name.
     */
    public void putDatabaseForTable(Class<? extends Model> table, BaseDatabaseDefinition database) {
        mDatabaseForTable.put(table, database);
        mDatabaseByName.put(database.getDatabaseName(), database);
    }

    BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        return mDatabaseForTable.get(table);
    }

    BaseDatabaseDefinition getDatabase(String databaseName) {
        return mDatabaseByName.get(databaseName);
    }

    TypeConverter getTypeConverterForClass(Class<?> modelClass) {
        return mTypeConverters.get(modelClass);
    }
}
