/*
 * Lists the entries of one playlist, cached through a persistence strategy built for that
 * playlist. Entries are requested by the playlist's collection id, 1 entry at offset 0 and 500 at
 * any later offset. PLAYABLE syncer results trigger refreshes through the inherited handlers,
 * re-declared so Otto delivers them.
 */
package com.alsatia.encore.core.data_source.user_library;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.library.LibPlaylistsApi;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.data_sources.CollectionDataSource;
import com.alsatia.encore.storage.dbflow.persistence.PlaylistSongsPersistenceStr;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class PlaylistSongsDataSource extends CollectionDataSource<PlayablePojo> {

    protected static final String TAG = PlaylistSongsDataSource.class.getSimpleName();

    private final LibPlaylistsApi mApi;
    /**
     * Playlist whose entries are listed. It is marked non-null in the constructor and is shared
     * with the persistence strategy, so cache and requests refer to the same playlist.
     */
    private final PlaylistPojo mPlaylist;

    public PlaylistSongsDataSource(EncoreSdk sdk, @NonNull PlaylistPojo playlist, int sortOption) {
        super(new PlaylistSongsPersistenceStr(playlist), sortOption);

        mPlaylist = playlist;
        mApi = sdk.getRestClient().getLibrary().getPlaylists();
    }

    @Override
    protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
        // Offset 0 asks for one entry and any other offset asks for 500. For example, offset 501
        // requests entries 501 to 1000.
        int limit = offset == 0 ? 1 : 500;
        Logger.d(TAG, "Requesting dataset starting from offset: " + offset + "; limit: " + limit);

        // Uses the playlist's collection id from FansSdkHelper.Playlist; sortOption is not sent,
        // and the callback gets the same offset.
        mApi.getEntries(FansSdkHelper.Playlist.getCollectionId(mPlaylist),
                limit,
                offset,
                new GetAllItemsListCallback<ListItemsResponse<CollectionPlayablePojo>>(offset) {
                    @Override
                    public boolean handleAuthFailure(@Nullable ErrorPojo errorPojo, @Nullable Response response, int retrofitErrorKind) {
                        // Auth errors are delegated to AuthHelper, and its result is returned
                        // unchanged.
                        return AuthHelper.onAuthFailure(errorPojo, response, retrofitErrorKind);
                    }
                });
    }

    @Override
    public
    @NonNull
    SyncChangesEv.Syncer[] getListOfSyncersToObserve() {
        // Only PLAYABLE is listed, so playlist-level syncer results do not refresh the entry list.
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
     * Same Otto reason for failures; all handling is inherited.
     */
    @Override
    @Subscribe
    public void onSyncerFailure(SyncerFailureEv event) {
        super.onSyncerFailure(event);
    }
}
