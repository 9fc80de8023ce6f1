/*
 * Keeps an in-memory LRU map from a media item's stable id to its latest collection, bbid, postid
 * and mbid values, and writes those values back onto other instances of the same item. Import
 * events cache the item's current ids. Removal events cache them with the collection id cleared,
 * so a later updateItem strips the collection id as well. Entries are only added or replaced here;
 * they leave the cache only through LRU eviction.
 */
package com.alsatia.encore.core.data_source;

import android.support.annotation.Nullable;
import android.util.LruCache;

import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.encore.ui.adapters.pojo.media.IFansAlsatiaMedia;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import java.util.List;

public class CollectionCacheHelper{

    private static final String TAG = CollectionCacheHelper.class.getSimpleName();

    final LruCache<String, AlsatiaIds> mCollectionCache;

    public CollectionCacheHelper() {
        // LruCache counts each entry as 1 by default, so this holds at most 500 items before
        // evicting the least recently used.
        mCollectionCache = new LruCache<>(500); // some few pages with each col (ids should be quite small)
    }

    public void logCacheInfo(){
        Logger.i(TAG, "Collection cache: " + mCollectionCache);
    }

    @Nullable
    public AlsatiaIds getItem(String stableId){
        return mCollectionCache.get(stableId);
    }

    public void onImportedItem(AlsatiaMedia media){
        updateCacheIdsForItem(media);
    }

    public void onImportedItems(List<? extends AlsatiaMedia> mediaList){
        updateCacheIdsForItems(mediaList);
    }

    public void onRemovedItem(AlsatiaMedia media){
        AlsatiaIds alsatiaIds = new AlsatiaIds(media);
        alsatiaIds.removeCollectionHelper();
        // The entry is stored rather than evicted, so a stale copy of a removed item loses its
        // collection id when it is updated.
        mCollectionCache.put(FansSdkHelper.AlsatiaMedia.getStableIdHelper(media), alsatiaIds);
    }

    public void onRemovedItems(List<? extends AlsatiaMedia> mediaList){
        for(AlsatiaMedia bm : mediaList){
            onRemovedItem(bm);
        }
    }

    /*
     * Caches the current ids of the item, keyed by its stable id
     */
    public void updateCacheIdsForItem(AlsatiaMedia media) {
        mCollectionCache.put(FansSdkHelper.AlsatiaMedia.getStableIdHelper(media), new AlsatiaIds(media));
    }

    public void updateCacheIdsForItems(List<? extends AlsatiaMedia> mediaList) {
        for(AlsatiaMedia media : mediaList){
            updateCacheIdsForItem(media);
        }
    }

    public AlsatiaMedia updateItem(AlsatiaMedia media){
        if(media == null){
            return null;
        }

        // On a cache miss the item is returned untouched.
        AlsatiaIds alsatiaIds = getItem(FansSdkHelper.AlsatiaMedia.getStableIdHelper(media));
        if(alsatiaIds != null){
            media = updateItemInternal(media, alsatiaIds);
        }

        return media;
    }

    public <T extends AlsatiaMedia> List<T> updateItems(List<T> mediaList){
        for(AlsatiaMedia media : mediaList){
            // Each item is changed in place, so the returned list is the same list with its
            // elements updated.
            updateItem(media);
        }
        return mediaList;
    }

    private AlsatiaMedia updateItemInternal(AlsatiaMedia media, AlsatiaIds alsatiaIds){
        // An item cached as out of the collection but still carrying a bbid, whose media source is
        // 1, takes the bbid as its id and is switched to source 0.
        if(media instanceof IFansAlsatiaMedia
                && alsatiaIds.collectionId == null
                && FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(media) == 1
                && alsatiaIds.bbid != null){

            media.id = alsatiaIds.bbid;
            ((IFansAlsatiaMedia) media).setMediaSource(0);
        }

        // All four ids are overwritten, including with null values from the cache.
        media.collectionId = alsatiaIds.collectionId;
        media.bbid = alsatiaIds.bbid;
        media.mbid = alsatiaIds.mbid;
        media.postid = alsatiaIds.postid;

        return media;
    }

    public static class AlsatiaIds{
        public String collectionId;
        public String bbid;
        public String postid;
        public String mbid;

        /**
         * Values are copied at construction, so later changes to the media object don't alter the
         * cache entry.
         */
        public AlsatiaIds(AlsatiaMedia media) {
            this.collectionId = media.collectionId;
            this.bbid = media.bbid;
            this.postid = media.postid;
            this.mbid = media.mbid;
        }

        void removeCollectionHelper() {
            collectionId = null;
        }
    }

}
