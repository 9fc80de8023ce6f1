/*
 * Lists the user's playlists, cached through the playlists persistence strategy. The first request
 * at offset 0 asks for one playlist and later ones for 500. It refreshes on both PLAYABLE and
 * PLAYLIST syncer results. It also reloads itself when a sync toggle event concerns playlists.
 */
package com.alsatia.encore.core.data_source.user_library;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.library.LibPlaylistsApi;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncToggleEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.data_sources.CollectionDataSource;
import com.alsatia.encore.storage.dbflow.persistence.PlaylistsPersistenceStr;
import com.alsatia.encore.utils.Logger;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class PlaylistsDataSource extends CollectionDataSource<PlaylistPojo> {

    protected static final String TAG = PlaylistsDataSource.class.getSimpleName();

    private final LibPlaylistsApi mApi;

    public PlaylistsDataSource(EncoreSdk sdk, int sortOption) {
        super(new PlaylistsPersistenceStr(), sortOption);

        mApi = sdk.getRestClient().getLibrary().getPlaylists();
    }

    @Override
    protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
        // Offset 0 gives limit 1, and any other offset gives limit 500. For example, offset 1
        // requests playlists 1 to 500.
        int limit = offset == 0 ? 1 : 500;
        Logger.d(TAG, "Requesting dataset starting from offset: " + offset + "; limit: " + limit);

        // sortOption is not sent to the API, and the callback is built with the same offset.
        mApi.get(
                limit,
                offset,
                new GetAllItemsListCallback<ListItemsResponse<PlaylistPojo>>(offset) {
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
        // Unlike the other library sources, PLAYLIST results are also relevant, so either syncer
        // finishing can refresh this list.
        return new SyncChangesEv.Syncer[]{
                SyncChangesEv.Syncer.PLAYABLE,
                SyncChangesEv.Syncer.PLAYLIST,
        };
    }

    @Override
    @Subscribe
    public void onSyncerFinished(SyncChangesEv event) {
        super.onSyncerFinished(event);
    }

    /**
     * A subscriber of this class alone, not an override. A toggle for any entity other than
     * PLAYLIST is ignored.
     */
    @Subscribe
    public void onSyncToggleChange(SyncToggleEv event) {
        if (event.getEntity() == Constants.SyncedEntity.PLAYLIST) {
            // Reuses the inherited update entry point rather than calling the API directly, so the
            // usual update flow is followed.
            requestDatasetUpdateLogic();
        }
    }

    /**
     * Re-declared so Otto delivers failure events to the inherited handling.
     */
    @Override
    @Subscribe
    public void onSyncerFailure(SyncerFailureEv event) {
        super.onSyncerFailure(event);
    }
}
