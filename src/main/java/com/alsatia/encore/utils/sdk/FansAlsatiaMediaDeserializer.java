/*
 * Gson deserializer for AlsatiaMedia that swaps each requested SDK class for its Fans counterpart
 * before parsing. deserialize takes the raw requested class, and getClassForType maps it to
 * FansPlayablePojo, FansAlbumPojo or FansArtistPojo. getFansMediaObj then parses the JSON into
 * that class with the Gson passed to the constructor. It sets mediaSource from the originally
 * requested class: 1 for Collection types, 0 for Catalogue types and -1 otherwise. Every result
 * finally passes through FansSdkHelper.AlsatiaMedia.hydrateCollectionId.
 */
package com.alsatia.encore.utils.sdk;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.android.sdk.rest.pojo.media.albums.CatalogueAlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.albums.CollectionAlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.artists.CatalogueArtistPojo;
import com.alsatia.android.sdk.rest.pojo.media.artists.CollectionArtistPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Custom deserializer for all {@link AlsatiaMedia} implementations (e.g. Playables, Albums and Artists).
 * Returns a {@link AlsatiaMedia} object together with setting the custom Fans Media Source value.
 */
public class FansAlsatiaMediaDeserializer implements JsonDeserializer<AlsatiaMedia>{

    private static final String TAG = FansAlsatiaMediaDeserializer.class.getSimpleName();

    /**
     * Parsing goes through this Gson instance rather than the deserialization context passed to
     * deserialize.
     */
    private Gson mInternalGson;

    public FansAlsatiaMediaDeserializer (Gson stockGson) {
        mInternalGson = stockGson;
    }

    @Override
    public AlsatiaMedia deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getRawType drops any generic parameters, so the equals checks below compare plain
        // classes.
        Class<?> targetClass = TypeToken.get(typeOfT).getRawType();
        // The original class is still kept, because getMediaSrcForType needs the
        // Catalogue/Collection distinction that the Fans class has lost.
        Class fansTargetClass = getClassForType(targetClass);
        AlsatiaMedia fansMedia = getFansMediaObj(json, fansTargetClass, targetClass);
        return fansMedia;
    }

    /**
     * Both the Collection and the Catalogue variant of a kind map to the same Fans class; for
     * example, CatalogueAlbumPojo and CollectionAlbumPojo both become FansAlbumPojo.
     */
    protected Class getClassForType(Class targetClass) {
        if (targetClass.equals(CollectionPlayablePojo.class) || targetClass.equals(CataloguePlayablePojo.class)) {
            targetClass = FansPlayablePojo.class;
        } else if (targetClass.equals(CollectionAlbumPojo.class) || targetClass.equals(CatalogueAlbumPojo.class)) {
            targetClass = FansAlbumPojo.class;
        } else if (targetClass.equals(CollectionArtistPojo.class) || targetClass.equals(CatalogueArtistPojo.class)) {
            targetClass = FansArtistPojo.class;
        } else if (targetClass.equals(PlayablePojo.class) || targetClass.equals(AlbumPojo.class) || targetClass.equals(ArtistPojo.class)){
            Logger.w(TAG, "Found target class not of specific type (Catalogue/Collection): " + targetClass);

            if (targetClass.equals(PlayablePojo.class)) {
                targetClass = FansPlayablePojo.class;
            } else if (targetClass.equals(AlbumPojo.class)) {
                targetClass = FansAlbumPojo.class;
            } else if (targetClass.equals(ArtistPojo.class)) {
                targetClass = FansArtistPojo.class;
            }
        } else {
            // If throwOrLog returns instead of throwing, the unmapped class is returned as is and
            // Gson parses into it directly.
            AppUtils.throwOrLog(TAG, "Unexpected class ignored: " + targetClass);
        }

        return targetClass;
    }

    protected AlsatiaMedia getFansMediaObj(JsonElement json, Class fansTargetClass, Class originalClass) {
        // At this point fansTargetClass is a Fans class or, for an unexpected type, the original
        // class.
        AlsatiaMedia fansMedia = (AlsatiaMedia) mInternalGson.fromJson(json, fansTargetClass);

        // Computed from originalClass because the Fans class alone cannot tell catalogue from
        // collection.
        int mediaSrcForType = getMediaSrcForType(originalClass);

        // Set the media source on the specific Fans media type.
        if (fansMedia instanceof FansPlayablePojo) {
            FansPlayablePojo playablePojo = (FansPlayablePojo) fansMedia;
            playablePojo.mediaSource = mediaSrcForType;
            // Playables also get their album replaced by the helper's normalized value, computed
            // from the already-parsed playable.
            playablePojo.album = FansSdkHelper.Playable.getNormalizedFansAlbum(playablePojo);
        } else if (fansMedia instanceof FansAlbumPojo) {
            ((FansAlbumPojo)fansMedia).mediaSource = mediaSrcForType;
        } else if (fansMedia instanceof FansArtistPojo){
            ((FansArtistPojo)fansMedia).mediaSource = mediaSrcForType;
        }

        // This runs for every result, including an unmapped type that matched none of the
        // instanceof branches and so kept no mediaSource.
        return FansSdkHelper.AlsatiaMedia.hydrateCollectionId(fansMedia);
    }

    /**
     * Example: CollectionArtistPojo gives 1, CataloguePlayablePojo gives 0, and ArtistPojo gives
     * -1 with a warning.
     */
    private int getMediaSrcForType(Class targetClass) {
        int mediaSrcValue;
        if (targetClass.equals(CollectionPlayablePojo.class) || targetClass.equals(CollectionAlbumPojo.class) || targetClass.equals(CollectionArtistPojo.class)){
            mediaSrcValue = 1;
        } else if (targetClass.equals(CataloguePlayablePojo.class) || targetClass.equals(CatalogueAlbumPojo.class) || targetClass.equals(CatalogueArtistPojo.class)){
            mediaSrcValue = 0;
        } else if (targetClass.equals(PlayablePojo.class) || targetClass.equals(AlbumPojo.class) || targetClass.equals(ArtistPojo.class)) {
            Logger.w(TAG, "Found target class not of specific type (Catalogue/Collection): " + targetClass);
            // Basic objects get -1 as media source.
            mediaSrcValue = -1;
        } else {
            // -1 is also the fallback for an unknown class whenever throwOrLog logs instead of
            // throwing.
            AppUtils.throwOrLog(TAG, "Unexpected alsatia media class: " + targetClass);
            mediaSrcValue = -1;
        }

        return mediaSrcValue;
    }
}
