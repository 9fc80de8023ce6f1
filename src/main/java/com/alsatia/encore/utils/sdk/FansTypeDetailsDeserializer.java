/*
 * Turns a typed "details" JSON element into the app's own pojo classes and decorates media
 * results. getClassForType maps a type string to a class and defers unlisted types to the parent.
 * getDetailsObj deserializes with mInternalGson into the given class. For playables, albums and
 * artists it then sets mediaSource from getMediaSrcForType and passes the object through
 * FansSdkHelper.AlsatiaMedia.hydrateCollectionId.
 */
package com.alsatia.encore.utils.sdk;

import com.alsatia.android.sdk.rest.adapters.TypeDetailsDeserializer;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.encore.ui.adapters.pojo.FansEventPojo;
import com.alsatia.encore.ui.adapters.pojo.FansUserPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class FansTypeDetailsDeserializer extends TypeDetailsDeserializer {

    private static final String TAG = FansTypeDetailsDeserializer.class.getSimpleName();

    public FansTypeDetailsDeserializer(Gson stockGson) {
        super(stockGson);
    }

    @Override
    protected Class getClassForType(String type) {
        // A null type would throw NullPointerException here, since Java's string switch calls
        // hashCode on it.
        switch (type) {
            // Media
            case "playable":
                return FansPlayablePojo.class;
            case "album":
                return FansAlbumPojo.class;
            case "artist":
                return FansArtistPojo.class;

            // Events/PeopleHere
            case "event":
                return FansEventPojo.class;
            case "user":
                return FansUserPojo.class;

            // Types not listed here are resolved by TypeDetailsDeserializer's own mapping.
            default: return super.getClassForType(type);
        }
    }

    @Override
    protected Object getDetailsObj(JsonDeserializationContext context, JsonElement details, String detailsType,
                                   Class detailsClass, Type gsonTarget) {
        Object detailsObj;

        // Missing details produce null without touching Gson.
        if (details == null) {
            detailsObj = null;

        } else {
            // do default deserialization
            detailsObj = mInternalGson.fromJson(details, detailsClass);

            // pipe in some extras
            if (detailsObj instanceof AlsatiaMedia) {
                AlsatiaMedia media = (AlsatiaMedia) detailsObj;
                // Computed once from detailsType: "video" gives 2, and any other value, null
                // included, gives 0.
                int mediaSrc = getMediaSrcForType(detailsType);

                if (media instanceof FansPlayablePojo) {
                    FansPlayablePojo playable = (FansPlayablePojo) media;
                    playable.mediaSource = mediaSrc;
                    // Playables also get their album replaced by the normalized album built from
                    // the playable itself.
                    playable.album = FansSdkHelper.Playable.getNormalizedFansAlbum(playable);
                    media = playable;

                } else if (media instanceof FansAlbumPojo) {
                    ((FansAlbumPojo) media).mediaSource = mediaSrc;

                } else if (media instanceof FansArtistPojo) {
                    ((FansArtistPojo) media).mediaSource = mediaSrc;

                } else {
                    // Other AlsatiaMedia subclasses leave without mediaSource or
                    // hydrateCollectionId.
                    Logger.e(TAG, "Unexpected class type on details obj: " + detailsObj);
                    // Returning here skips hydrateCollectionId, so only the three handled media
                    // classes are hydrated.
                    return detailsObj;
                }

                // The helper's return value, not the local media variable, becomes the result.
                detailsObj = FansSdkHelper.AlsatiaMedia.hydrateCollectionId(media);
            }
        }

        return detailsObj;
    }

    private int getMediaSrcForType(String detailsType) {
        int mediaSrc;

        // Calling equals on the literal keeps a null detailsType from throwing.
        if ("video".equals(detailsType)) {
            mediaSrc = 2;

        } else {
            mediaSrc = 0;
        }

        return mediaSrc;
    }
}
