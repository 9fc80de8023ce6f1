/*
 * Stores a StreamType by its enum name and restores it with valueOf; a stored name that matches no
 * constant prints its stack trace and reads back as null.
 */
package com.alsatia.encore.storage.dbflow.type_converters;

import com.alsatia.android.sdk.rest.constants.SdkConstants.StreamType;
import com.raizlabs.android.dbflow.converter.TypeConverter;

public class StreamTypeConverter extends TypeConverter<String, StreamType> {
    @Override
    public String getDBValue(StreamType model) {
        return model.name();
    }

    @Override
    public StreamType getModelValue(String data) {
        StreamType streamType = null;

        try {
            streamType = StreamType.valueOf(data);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }

        return streamType;
    }
}
