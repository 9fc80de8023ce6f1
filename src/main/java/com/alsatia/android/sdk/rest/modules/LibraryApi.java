/*
 * Bundles the six library sections (overview, artists, albums, songs, playlists, play counter)
 * into one holder. The constructor builds every Retrofit implementation eagerly from the same
 * RestAdapter, so they share its configuration. Each getter returns the instance made there and
 * never creates a new one.
 */
package com.alsatia.android.sdk.rest.modules;

import com.alsatia.android.sdk.rest.modules.library.LibAlbumsApi;
import com.alsatia.android.sdk.rest.modules.library.LibArtistsApi;
import com.alsatia.android.sdk.rest.modules.library.LibOverviewApi;
import com.alsatia.android.sdk.rest.modules.library.LibPlayCounterApi;
import com.alsatia.android.sdk.rest.modules.library.LibPlaylistsApi;
import com.alsatia.android.sdk.rest.modules.library.LibSongsApi;

import org.jetbrains.annotations.NotNull;

import retrofit.RestAdapter;

public class LibraryApi {

    private LibOverviewApi mOverview;
    private LibArtistsApi mArtists;
    private LibAlbumsApi mAlbum;
    private LibSongsApi mSongs;
    private LibPlaylistsApi mPlaylists;
    private LibPlayCounterApi mPlayCounter;

    /**
     * All proxies are created up front, so a caller needs only this object, not the adapter, to
     * reach any library endpoint.
     */
    public LibraryApi(@NotNull RestAdapter restAdapter) {
        mOverview = restAdapter.create(LibOverviewApi.class);

        mArtists = restAdapter.create(LibArtistsApi.class);
        mAlbum = restAdapter.create(LibAlbumsApi.class);
        mSongs = restAdapter.create(LibSongsApi.class);
        mPlaylists = restAdapter.create(LibPlaylistsApi.class);

        mPlayCounter = restAdapter.create(LibPlayCounterApi.class);
    }

    public LibOverviewApi getOverview() {
        return mOverview;
    }

    public LibArtistsApi getArtists() {
        return mArtists;
    }

    /**
     * Returns the field mAlbum; the getter and the field differ only in the plural.
     */
    public LibAlbumsApi getAlbums() {
        return mAlbum;
    }

    public LibSongsApi getSongs() {
        return mSongs;
    }

    public LibPlaylistsApi getPlaylists() {
        return mPlaylists;
    }

    public LibPlayCounterApi getPlayCounter() {
        return mPlayCounter;
    }
}
