/*
 * Lists the songs of one album in the user's library, cached through a persistence strategy built
 * for that album. Network pages of 500 songs are requested by the album's collection id. The list
 * reacts to PLAYABLE syncer results through the inherited CollectionDataSource handlers, which are
 * re-declared here so the bus delivers them.
 */
package com.alsatia.encore.core.data_source.user_library;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.library.LibAlbumsApi;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.data_sources.CollectionDataSource;
import com.alsatia.encore.storage.dbflow.persistence.AlbumSongsPersistenceStr;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class AlbumSongsDataSource extends CollectionDataSource<PlayablePojo> {

    protected static final String TAG = AlbumSongsDataSource.class.getSimpleName();

    private final LibAlbumsApi mApi;
    /**
     * Album whose songs are listed. The same object is handed to the persistence strategy in the
     * constructor, so the cache and the API requests refer to the same album.
     */
    private final AlbumPojo mAlbum;

    public AlbumSongsDataSource(EncoreSdk sdk, AlbumPojo album, int sortOption) {
        super(new AlbumSongsPersistenceStr(album), sortOption);

        mAlbum = album;
        mApi = sdk.getRestClient().getLibrary().getAlbums();
    }

    @Override
    protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
        Logger.d(TAG, "Requesting dataset starting from offset: " + offset);

        // Uses a fixed page size of 500 and sends no sort parameter, so the sortOption argument
        // has no effect on the request. The collection id comes from FansSdkHelper, and the
        // callback gets the same offset.
        mApi.getSongs(
                FansSdkHelper.AlsatiaMedia.getCollectionId(mAlbum),
                500,
                offset,
                new GetAllItemsListCallback<ListItemsResponse<CollectionPlayablePojo>>(offset) {
                    @Override
                    public boolean handleAuthFailure(@Nullable ErrorPojo errorPojo, @Nullable Response response, int retrofitErrorKind) {
                        // Auth errors are delegated to AuthHelper, and its result is returned
                        // unchanged.
                        return AuthHelper.onAuthFailure(errorPojo, response, retrofitErrorKind);
                    }
                }
        );
    }


    @Override
    public
    @NonNull
    SyncChangesEv.Syncer[] getListOfSyncersToObserve() {
        // Only PLAYABLE syncer results concern this list.
        return new SyncChangesEv.Syncer[]{
                SyncChangesEv.Syncer.PLAYABLE,
        };
    }

    @Override
    @Subscribe
    public void onSyncerFinished(SyncChangesEv event) {
        super.onSyncerFinished(event);
    }

    /**
     * Same reason as onSyncerFinished: the annotation must sit on this class for failure events to
     * arrive.
     */
    @Override
    @Subscribe
    public void onSyncerFailure(SyncerFailureEv event) {
        super.onSyncerFailure(event);
    }
}
