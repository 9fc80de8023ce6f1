/*
 * Stores an EventArtistsArrayDb as a JSON string column and parses it back, both through the
 * shared SDK Gson from DbHelper. A null or empty column reads back as null, and JSON that fails to
 * parse is logged through FabricHelper and printed, then also yields null.
 */
package com.alsatia.encore.storage.dbflow.type_converters;

import android.text.TextUtils;

import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.pojo.EventArtistsArrayDb;
import com.alsatia.encore.utils.FabricHelper;
import com.google.gson.JsonParseException;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class EventArtistsArrayConverter extends TypeConverter<String, EventArtistsArrayDb> {
    @Override
    public String getDBValue(EventArtistsArrayDb model) {
        return DbHelper.getSdkGson().toJson(model);
    }

    @Override
    public EventArtistsArrayDb getModelValue(String data) {
        EventArtistsArrayDb result = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                result = DbHelper.getSdkGson().fromJson(data, EventArtistsArrayDb.class);
            } catch (JsonParseException e) {
                FabricHelper.logException(e);
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }
}
