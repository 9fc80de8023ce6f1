// Stand-in for DBFlow 2.x (not served by any registry): UPDATE statements, new Update().table(...).set(...).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.Model;

public class Update {

    public <ModelClass extends Model> Set<ModelClass> table(Class<ModelClass> table) {
        return new Set<>(table);
    }
}
