/*
 * Collects the six library service interfaces behind one object. The constructor asks the given
 * RestAdapter to build a proxy for each, and each getter returns that same instance, so all
 * library calls share the adapter's endpoint and settings.
 */
package com.alsatia.android.sdk.rest.modules.library;

import org.jetbrains.annotations.NotNull;

import retrofit.RestAdapter;

public class LibraryApi {

    private LibApi mLibrary;
    private LibOverviewApi mOverview;
    private LibArtistsApi mArtists;
    private LibAlbumsApi mAlbum;
    private LibSongsApi mSongs;
    private LibPlaylistsApi mPlaylists;

    /**
     * Creates every proxy eagerly, so getters never return null after construction.
     */
    public LibraryApi(@NotNull RestAdapter restAdapter) {
        mLibrary = restAdapter.create(LibApi.class);
        mOverview = restAdapter.create(LibOverviewApi.class);
        mArtists = restAdapter.create(LibArtistsApi.class);
        mAlbum = restAdapter.create(LibAlbumsApi.class);
        mSongs = restAdapter.create(LibSongsApi.class);
        mPlaylists = restAdapter.create(LibPlaylistsApi.class);
    }

    /**
     * Exposes LibApi under the name general, for the library-wide play and import calls.
     */
    public LibApi getGeneral() {
        return mLibrary;
    }

    public LibOverviewApi getOverview() {
        return mOverview;
    }

    public LibArtistsApi getArtists() {
        return mArtists;
    }

    public LibAlbumsApi getAlbums() {
        return mAlbum;
    }

    public LibSongsApi getSongs() {
        return mSongs;
    }

    public LibPlaylistsApi getPlaylists() {
        return mPlaylists;
    }
}
