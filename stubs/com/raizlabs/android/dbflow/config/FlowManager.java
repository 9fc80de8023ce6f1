// Stand-in for DBFlow 2.x (not served by any registry): the entry point. init loads the project's
// com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder (a DatabaseHolder) and answers which database,
// adapter, table name and type converter belongs to a class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FlowManager {

    private static final String HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static volatile Context sContext;

    private static volatile DatabaseHolder sHolder;

    /**
     * Each call builds a fresh holder, so its databases open again with this context.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        try {
            sHolder = (DatabaseHolder) Class.forName(HOLDER_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + HOLDER_CLASS, e);
        }
    }

    static Context getContext() {
        return sContext;
    }

    public static BaseDatabaseDefinition getDatabase(String databaseName) {
        BaseDatabaseDefinition database = holder().getDatabase(databaseName);
        if (database == null) {
            throw new IllegalArgumentException("No database named " + databaseName);
        }
        return database;
    }

    public static BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        BaseDatabaseDefinition database = holder().getDatabaseForTable(table);
        if (database == null) {
            throw new IllegalArgumentException(table.getName() + " is not a table of any database");
        }
        return database;
    }

    public static <ModelClass extends Model> ModelAdapter<ModelClass> getModelAdapter(Class<ModelClass> table) {
        return getDatabaseForTable(table).getModelAdapter(table);
    }

    public static String getTableName(Class<? extends Model> table) {
        return getModelAdapter(table).getTableName();
    }

    /**
     * The converter for a model-side class, or null when it has none.
     */
    public static TypeConverter getTypeConverterForClass(Class<?> modelClass) {
        return holder().getTypeConverterForClass(modelClass);
    }

    private static DatabaseHolder holder() {
        if (sHolder == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return sHolder;
    }
}
