/*
 * Stores an OfflineState by its enum name and reads it back with valueOf. A null state is written
 * as null, a null or empty column reads as null, and a name matching no constant prints its stack
 * trace and also reads as null.
 */
package com.alsatia.encore.storage.dbflow.type_converters;

import android.text.TextUtils;

import com.alsatia.encore.core.persistence.PersistenceManager.OfflineState;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class OfflineStateConverter extends TypeConverter<String, OfflineState> {
    @Override
    public String getDBValue(OfflineState model) {
        return model == null ? null : model.name();
    }

    @Override
    public OfflineState getModelValue(String data) {
        OfflineState result = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                result = OfflineState.valueOf(data);
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
