/*
 * Stores a PicsArrayDb wrapper as a JSON string column and parses it back, both with DbHelper's
 * shared SDK Gson. A null or empty column reads back as null; a JsonParseException is logged
 * through FabricHelper, printed and swallowed, so unreadable data also comes back as null.
 */
package com.alsatia.encore.storage.dbflow.type_converters;

import android.text.TextUtils;

import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.pojo.PicsArrayDb;
import com.alsatia.encore.utils.FabricHelper;
import com.google.gson.JsonParseException;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class PicsArrayConverter extends TypeConverter<String, PicsArrayDb> {
    @Override
    public String getDBValue(PicsArrayDb model) {
        return DbHelper.getSdkGson().toJson(model);
    }

    @Override
    public PicsArrayDb getModelValue(String data) {
        PicsArrayDb result = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                result = DbHelper.getSdkGson().fromJson(data, PicsArrayDb.class);
            } catch (JsonParseException e) {
                FabricHelper.logException(e);
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }
}
