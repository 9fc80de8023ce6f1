/*
 * Turns a stored playlist row into a playlist pojo. The Fans variant wraps that pojo together with
 * the offline flag and a cover resource.
 */
package com.alsatia.encore.storage.dbflow.factories;

import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.storage.dbflow.models.PlaylistDb;
import com.alsatia.encore.ui.adapters.pojo.FansPlaylistPojo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class PlaylistFactory {

    /**
     * Builds a playlist pojo from its db entry
     * @param playlistDb The db data
     * @return PlaylistPojo containing the db data
     */
    public static PlaylistPojo getPlaylistPojo(PlaylistDb playlistDb){

        // A plain PlaylistPojo is built with id, title, entry count and timestamps only, with no
        // collection id hydration.
        PlaylistPojo playlist = new PlaylistPojo();
        playlist.id = playlistDb.id;
        playlist.title = playlistDb.title;
        playlist.totalEntries = playlistDb.totalEntries;
        playlist.createdAt = playlistDb.createdAt;
        playlist.updatedAt = playlistDb.updatedAt;

        return playlist;
    }

    public static FansPlaylistPojo getFansPlaylistPojo(PlaylistDb playlistDb) {
        // The cover resource id is looked up from the stored coverNumber at conversion time.
        return new FansPlaylistPojo(getPlaylistPojo(playlistDb), playlistDb.syncedForOffline, FansSdkHelper.Playlist.getPlaylistCoverResIdForNumber(playlistDb.coverNumber));
    }
}
