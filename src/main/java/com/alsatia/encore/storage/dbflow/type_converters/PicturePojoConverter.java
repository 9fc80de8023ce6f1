/*
 * Stores a single PicturePojo as a JSON string column and parses it back, both with DbHelper's
 * shared SDK Gson. A null or empty column reads back as null; a JsonParseException is logged
 * through FabricHelper, printed and swallowed, so unreadable data also comes back as null.
 */
package com.alsatia.encore.storage.dbflow.type_converters;

import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.PicturePojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.FabricHelper;
import com.google.gson.JsonParseException;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class PicturePojoConverter extends TypeConverter<String, PicturePojo> {
    @Override
    public String getDBValue(PicturePojo model) {
        return DbHelper.getSdkGson().toJson(model);
    }

    @Override
    public PicturePojo getModelValue(String data) {
        PicturePojo result = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                result = DbHelper.getSdkGson().fromJson(data, PicturePojo.class);
            } catch (JsonParseException e) {
                FabricHelper.logException(e);
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }
}
