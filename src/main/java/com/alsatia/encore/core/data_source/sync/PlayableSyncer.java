/*
 * Applies pages of library song changes from the songs API to the local database and offline
 * storage. requestChanges asks the API for a page, 300 items at offset 0 and 500 after that,
 * through a ChangesCallback. processSync takes a batch and, within one exclusive transaction,
 * deletes or upserts each playable, rebuilds its playlist links and decides whether its media is
 * kept offline, then removes artists and albums that no playable references any more. Artist and
 * album ids touched during the batch are gathered in two sets that are emptied when the batch
 * ends.
 */
package com.alsatia.encore.core.data_source.sync;

import android.net.Uri;
import android.os.SystemClock;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.library.LibSongsApi;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPosPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.storage.dbflow.models.PlayableArtistsDb;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.storage.dbflow.models.PlaylistDb;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class PlayableSyncer extends AbstractSyncer<PlayablePojo> {

    private static final boolean PLAYABLE_SYNC_DEBUG = false;
    /**
     * When true, a playable new to the database triggers background prefetching of its album cover
     * and artist pictures.
     */
    private static final boolean FETCH_ALBUM_ARTIST_PICS_ON_PLAYABLE_CREATION = true;

    private final LibSongsApi mApi;

    /**
     * Handles offline save and removal for playables that are upserted.
     */
    final PersistenceManager mPersistenceManager;

    /**
     * Ids of artists and albums linked to a changed or deleted playable before the change;
     * LinkedHashSet drops duplicates and keeps insertion order, and cleanupAlbumsArtists checks
     * and then clears both sets at the end of each batch.
     */
    Set<String> mPotentiallyRemovedArtists = new LinkedHashSet<>();
    Set<String> mPotentiallyRemovedAlbums = new LinkedHashSet<>();

    public PlayableSyncer(EncoreSdk sdk,
                          ExecutorService syncExecutor,
                          PersistenceManager persistenceManager,
                          String lastCheckpoint) {
        super(syncExecutor, lastCheckpoint);
        mApi = sdk.getRestClient().getLibrary().getSongs();
        mPersistenceManager = persistenceManager;
    }

    @Override
    protected void processSync(final List<PlayablePojo> playables) {
        // An empty batch skips both the transaction and the cleanup.
        if (playables.size() != 0) {
            SystemClock.elapsedRealtime();

            // The library setting is read once per batch, so every playable in it is judged
            // against the same value.
            final boolean isLibrarySynced = SyncManager.getInstance().isLibrarySynced();
            // Upserts and cleanup share one exclusive transaction, so the reference counts in
            // cleanupAlbumsArtists see every change of the batch.
            DbHelper.transactExclusive("EncoreDB", new Runnable() {
                @Override
                public void run() {
                    for (PlayablePojo playable : playables) {
                        processSync(playable, isLibrarySynced);
                    }

                    cleanupAlbumsArtists();
                }
            });
        }
    }

    private void processSync(PlayablePojo playable, boolean librarySynced) {
        // A non-null deletedAt marks a removal sent by the server rather than an update.
        boolean wasDeleted = playable.deletedAt != null;
        String dbPlayableId = DbHelper.getDbIdHelper(playable);

        if (wasDeleted) {
            PlayableDb playableDb = DbHelper.getPlayableById(dbPlayableId);

            // A removal for a playable never stored locally is ignored.
            if (playableDb != null) {
                // Marked before deleting, since the artist and album ids can only be read from the
                // row while it exists.
                markPlayableArtistsAndAlbumAsPotentiallyRemoved(playableDb);
                DbHelper.deletePlayableHelper(dbPlayableId, false);

                PersistenceManager.getInstance().removeFromOffline(playable);
            }
        } else {
            PlayableDb playableDb = DbHelper.getPlayableById(dbPlayableId);

            if (playableDb != null) {
                // The old artists and album are recorded because the update may point the playable
                // at different ones, leaving the old ones without references.
                markPlayableArtistsAndAlbumAsPotentiallyRemoved(playableDb);
            } else if (PlayableSyncer.FETCH_ALBUM_ARTIST_PICS_ON_PLAYABLE_CREATION) {
                fetchCachableContent(playable);
            }

            // The row is rebuilt from the server data and saved over any existing one instead of
            // merging fields.
            PlayableDb newPlayableDb = new PlayableDb(playable);

            DbHelper.savePlayableHelper(newPlayableDb, true, true, false);

            // Every playlist link is dropped and recreated from the pojo's list, so a playlist the
            // song has left loses its link; with a null list the playable ends up with no links.
            DbHelper.deletePlayablePlaylistsAssociation(dbPlayableId, false);

            boolean isPartOfAnyPlaylistSyncedForOffline = false;
            if (playable.playlists != null) {
                for (PlaylistPosPojo pos : playable.playlists) {
                    PlaylistDb playlist = new PlaylistDb(pos);
                    // A playlist missing locally is saved from the position entry so the
                    // association has a row to point to; an existing row is not overwritten.
                    if (!playlist.exists()) {
                        playlist.save(false);
                    }

                    if (playlist.syncedForOffline) {
                        isPartOfAnyPlaylistSyncedForOffline = true;
                    }

                    DbHelper.associatePlayableToPlaylist(newPlayableDb, playlist,
                            pos.position, false);
                }
            }

            // Kept offline when any of its playlists is synced or the whole library is; the flag
            // is saved only when it changes, but saveForOffline or removeFromOffline is called in
            // either case.
            if (isPartOfAnyPlaylistSyncedForOffline || librarySynced) {
                if (!newPlayableDb.syncedForOffline) {
                    newPlayableDb.setSyncedForOffline(true).save(false);
                }
                mPersistenceManager.saveForOffline(playable);
            } else {
                if (newPlayableDb.syncedForOffline) {
                    newPlayableDb.setSyncedForOffline(false).save(false);
                }

                mPersistenceManager.removeFromOffline(playable);
            }
        }
    }

    /**
     * Warms the image cache: fetch() downloads without displaying, NO_STORE keeps the result out
     * of the memory cache and LOW priority puts these loads behind visible ones.
     */
    private void fetchCachableContent(PlayablePojo playable) {
        Picasso picasso = EncorePicasso.get();
        int targetSize = FansSdkHelper.Album.getSizeForListImg();

        if (playable.album != null) {
            Uri albumCover = FansSdkHelper.Album.getCoverPath(playable.album, targetSize);

            if (albumCover != null) {
                PicassoHelper.centerCrop(picasso.load(albumCover), targetSize)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .priority(Picasso.Priority.LOW)
                        .fetch();
            }
        }

        if (playable.artists != null) {
            // Artist pictures use their own list size, so targetSize is reassigned once the album
            // cover is queued.
            targetSize = FansSdkHelper.Artist.getSizeForListImg();

            for (ArtistPojo artist : playable.artists) {
                if (artist != null) {
                    Uri artistPic = FansSdkHelper.Artist.getPicturePath(artist, targetSize);

                    if (artistPic != null) {
                        PicassoHelper.centerCrop(picasso.load(artistPic), targetSize)
                                .memoryPolicy(MemoryPolicy.NO_STORE)
                                .priority(Picasso.Priority.LOW)
                                .fetch();
                    }
                }
            }
        }
    }

    private void markPlayableArtistsAndAlbumAsPotentiallyRemoved(PlayableDb playableDb) {
        if (playableDb != null) {
            mPotentiallyRemovedArtists.addAll(DbHelper.getPlayableArtistsIds(playableDb));

            AlbumDb albumDb = playableDb.getAlbum();
            if (albumDb != null) {
                mPotentiallyRemovedAlbums.add(DbHelper.getDbIdHelper(albumDb));
            }
        }
    }

    /**
     * An artist is deleted only when no PlayableArtistsDb row has its id, and an album only when
     * no PlayableDb row has its albumId. Example: two songs share an album and one is deleted; the
     * count is 1, so the album stays.
     */
    private void cleanupAlbumsArtists() {
        for (String artistId : mPotentiallyRemovedArtists) {
            long count = Select.count(PlayableArtistsDb.class, Condition.column("artistId").is(artistId));

            if (count == 0) {
                DbHelper.deleteArtistHelper(artistId, false);
            }
        }

        for (String albumId : mPotentiallyRemovedAlbums) {
            long count = Select.count(PlayableDb.class, Condition.column("albumId").is(albumId));

            if (count == 0) {
                DbHelper.deleteAlbumHelper(albumId, false);
            }
        }

        // Cleared so this batch's ids are not checked again in the next batch.
        mPotentiallyRemovedArtists.clear();
        mPotentiallyRemovedAlbums.clear();
    }

    @Override
    protected void requestChanges(String checkpoint, int offset) {
        // Example: offset 0 gives a limit of 300; offset 300 gives 500.
        int limit = offset == 0 ? 300 : 500;
        Logger.d(TAG, "Requesting changes from " + checkpoint + " (offset: " + offset + "; limit: " + limit + ")");

        mApi.getChanges(checkpoint, limit, offset, new ChangesCallback<ListItemsResponse<CollectionPlayablePojo>>() {
            @Override
            public boolean handleAuthFailure(@Nullable ErrorPojo error, @Nullable Response response, int statusCode) {
                return AuthHelper.onAuthFailure(error, response, statusCode);
            }
        });
    }
}
