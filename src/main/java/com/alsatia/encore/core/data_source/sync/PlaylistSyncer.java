/*
 * Applies pages of playlist changes from the playlists API to the local database. requestChanges
 * asks for up to 500 items per page from the given checkpoint and offset, through a
 * ChangesCallback. processSync applies a batch inside one non-exclusive transaction, deleting the
 * playlists whose deletedAt is set and saving each of the others as a row built from the server
 * data.
 */
package com.alsatia.encore.core.data_source.sync;

import android.os.SystemClock;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.library.LibPlaylistsApi;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlaylistDb;
import com.alsatia.encore.utils.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class PlaylistSyncer extends AbstractSyncer<PlaylistPojo> {

    private static final boolean PLAYLIST_SYNC_DEBUG = false;

    private final LibPlaylistsApi mApi;

    public PlaylistSyncer(EncoreSdk sdk, ExecutorService syncExecutor, String lastCheckpoint) {
        super(syncExecutor, lastCheckpoint);
        mApi = sdk.getRestClient().getLibrary().getPlaylists();
    }

    @Override
    protected void processSync(final List<PlaylistPojo> playlists) {
        // An empty batch skips the transaction.
        if (playlists.size() != 0) {
            SystemClock.elapsedRealtime();

            DbHelper.transactNonExclusive("EncoreDB", new Runnable() {
                @Override
                public void run() {
                    for (PlaylistPojo playlist : playlists) {
                        processSync(playlist);
                    }
                }
            });
        }
    }

    private void processSync(PlaylistPojo playlist) {
        // A non-null deletedAt marks a removal sent by the server rather than an update.
        boolean wasDeleted = playlist.deletedAt != null;
        String playlistId = DbHelper.getDbIdHelper(playlist);

        if (wasDeleted) {
            DbHelper.deletePlaylistHelper(playlistId, false);
        } else {
            // The row is built wholly from the server data, not merged with any existing row.
            PlaylistDb playlistDb = new PlaylistDb(playlist);
            DbHelper.savePlaylistHelper(playlistDb, false);
        }
    }

    @Override
    protected void requestChanges(String checkpoint, int offset) {
        Logger.d(TAG, "Requesting changes from " + checkpoint + " (offset: " + offset + "; limit: 500)");

        // Fixed page size of 500 on every page; auth failures go to AuthHelper before the default
        // handling.
        mApi.getChanges(checkpoint, 500, offset, new ChangesCallback<ListItemsResponse<PlaylistPojo>>() {
            @Override
            public boolean handleAuthFailure(@Nullable ErrorPojo error, @Nullable Response response, int statusCode) {
                return AuthHelper.onAuthFailure(error, response, statusCode);
            }
        });
    }
}
