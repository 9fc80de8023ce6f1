/*
 * Lets DBFlow turn the app's own field types into column values and back. These types are
 * locations, pictures, prices, stream types, offline state, and artist and picture arrays. The
 * constructor registers one converter per type on this holder and then attaches the EncoreDB
 * definition to it, so all of this is in place as soon as the holder is constructed.
 */
package com.raizlabs.android.dbflow.config;

import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.android.sdk.rest.pojo.PicturePojo;
import com.alsatia.android.sdk.rest.pojo.PricePojo;
import com.alsatia.android.sdk.rest.pojo.StreamsPojo;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.storage.dbflow.pojo.EventArtistsArrayDb;
import com.alsatia.encore.storage.dbflow.pojo.PicsArrayDb;
import com.alsatia.encore.storage.dbflow.type_converters.EventArtistsArrayConverter;
import com.alsatia.encore.storage.dbflow.type_converters.LocationConverter;
import com.alsatia.encore.storage.dbflow.type_converters.OfflineStateConverter;
import com.alsatia.encore.storage.dbflow.type_converters.PicsArrayConverter;
import com.alsatia.encore.storage.dbflow.type_converters.PicturePojoConverter;
import com.alsatia.encore.storage.dbflow.type_converters.PricePojoConverter;
import com.alsatia.encore.storage.dbflow.type_converters.StreamTypeConverter;
import com.alsatia.encore.storage.dbflow.type_converters.StreamsConverter;

/**
 * The holder FlowManager.init loads: the project's type converters, keyed by the class each one
 * converts, and its one database, EncoreDB.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        // Each entry ties a model field type to the converter used when that field is read or
        // written. Registering the converters before the database is built means they are already
        // in the holder that is passed to it.
        mTypeConverters.put(EventArtistsArrayDb.class, new EventArtistsArrayConverter());
        mTypeConverters.put(LocationPojo.class, new LocationConverter());
        mTypeConverters.put(PersistenceManager.OfflineState.class, new OfflineStateConverter());
        mTypeConverters.put(PicsArrayDb.class, new PicsArrayConverter());
        mTypeConverters.put(PicturePojo.class, new PicturePojoConverter());
        mTypeConverters.put(PricePojo.class, new PricePojoConverter());
        mTypeConverters.put(SdkConstants.StreamType.class, new StreamTypeConverter());
        mTypeConverters.put(StreamsPojo.class, new StreamsConverter());
        // The new object is not kept here, so what remains of it is only what its constructor
        // records in this holder.
        new EncoreDB$Database(this);
    }
}
