// Stand-in for DBFlow 2.x (not served by any registry): DELETE statements.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.Model;

public class Delete {

    public <ModelClass extends Model> From<ModelClass> from(Class<ModelClass> table) {
        return new From<>("DELETE", table, false);
    }

    /**
     * Empties each table, in the given order.
     */
    @SafeVarargs
    public static void tables(Class<? extends Model>... tables) {
        for (Class<? extends Model> table : tables) {
            new Delete().from(table).where().queryClose();
        }
    }
}
