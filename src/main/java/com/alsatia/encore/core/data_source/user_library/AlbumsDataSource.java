/*
 * Lists the albums in the user's library, cached through the albums persistence strategy. The
 * first network request asks for a single album and later ones for pages of 500. The list
 * refreshes on PLAYABLE syncer results through the inherited handlers, which are re-declared with
 * @Subscribe so the bus delivers them.
 */
package com.alsatia.encore.core.data_source.user_library;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.library.LibAlbumsApi;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.media.albums.CollectionAlbumPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.data_sources.CollectionDataSource;
import com.alsatia.encore.storage.dbflow.persistence.AlbumsPersistenceStr;
import com.alsatia.encore.utils.Logger;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class AlbumsDataSource extends CollectionDataSource<AlbumPojo> {

    protected static final String TAG = AlbumsDataSource.class.getSimpleName();

    private final LibAlbumsApi mApi;

    public AlbumsDataSource(EncoreSdk sdk, int sortOption) {
        super(new AlbumsPersistenceStr(), sortOption);

        mApi = sdk.getRestClient().getLibrary().getAlbums();
    }

    @Override
    protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
        // Offset 0 asks for just 1 album and any other offset asks for 500. For example, offset 0
        // gives limit 1, and offset 1 gives limit 500, covering items 1 to 500.
        int limit = offset == 0 ? 1 : 500;
        Logger.d(TAG, "Requesting dataset starting from offset: " + offset + "; limit: " + limit);

        // The callback is built with the same offset as the request, and sortOption is not sent.
        mApi.get(
                limit,
                offset,
                new GetAllItemsListCallback<ListItemsResponse<CollectionAlbumPojo>>(offset) {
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
        // Albums are refreshed only by PLAYABLE syncer results; no album-specific syncer is
        // listed.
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
     * Re-declared for the same Otto reason so failure events reach the inherited handling.
     */
    @Override
    @Subscribe
    public void onSyncerFailure(SyncerFailureEv event) {
        super.onSyncerFailure(event);
    }
}
