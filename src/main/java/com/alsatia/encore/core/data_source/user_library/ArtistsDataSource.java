/*
 * Lists the artists in the user's library, cached through the artists persistence strategy.
 * Network requests fetch a single artist when starting at offset 0 and 500 otherwise. Refreshes
 * follow PLAYABLE syncer results through inherited handlers re-declared with @Subscribe.
 */
package com.alsatia.encore.core.data_source.user_library;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.library.LibArtistsApi;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.media.artists.CollectionArtistPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.data_sources.CollectionDataSource;
import com.alsatia.encore.storage.dbflow.persistence.ArtistsPersistenceStr;
import com.alsatia.encore.utils.Logger;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class ArtistsDataSource extends CollectionDataSource<ArtistPojo> {

    protected static final String TAG = ArtistsDataSource.class.getSimpleName();

    private final LibArtistsApi mApi;

    public ArtistsDataSource(EncoreSdk sdk, int sortOption) {
        super(new ArtistsPersistenceStr(), sortOption);

        mApi = sdk.getRestClient().getLibrary().getArtists();
    }

    @Override
    protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
        // Offset 0 gives limit 1, and any other offset gives limit 500. For example, offset 1
        // requests artists 1 to 500.
        int limit = offset == 0 ? 1 : 500;
        Logger.d(TAG, "Requesting dataset starting from offset: " + offset + "; limit: " + limit);

        // No sort parameter is sent, so sortOption does not affect the request. The callback
        // receives the same offset.
        mApi.get(
                limit,
                offset,
                new GetAllItemsListCallback<ListItemsResponse<CollectionArtistPojo>>(offset) {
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
        // Artists are refreshed only by PLAYABLE syncer results.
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
     * Re-declared for the same reason so failure events are delivered.
     */
    @Override
    @Subscribe
    public void onSyncerFailure(SyncerFailureEv event) {
        super.onSyncerFailure(event);
    }
}
