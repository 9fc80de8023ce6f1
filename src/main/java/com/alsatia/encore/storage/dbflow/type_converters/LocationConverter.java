/*
 * Stores a LocationPojo as a JSON string column and parses it back, both with DbHelper's shared
 * SDK Gson. A null or empty column reads back as null; a JsonParseException is logged through
 * FabricHelper, printed and swallowed, so bad data also reads back as null instead of failing the
 * load.
 */
package com.alsatia.encore.storage.dbflow.type_converters;

import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.FabricHelper;
import com.google.gson.JsonParseException;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class LocationConverter extends TypeConverter<String, LocationPojo> {
    @Override
    public String getDBValue(LocationPojo model) {
        return DbHelper.getSdkGson().toJson(model);
    }

    @Override
    public LocationPojo getModelValue(String data) {
        LocationPojo result = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                result = DbHelper.getSdkGson().fromJson(data, LocationPojo.class);
            } catch (JsonParseException e) {
                FabricHelper.logException(e);
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }
}
