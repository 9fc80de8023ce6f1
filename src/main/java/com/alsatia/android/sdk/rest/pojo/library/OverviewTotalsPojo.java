/*
 * Tracks four library counts that start at -1 as a not-loaded marker. The setters fill them in any
 * order, and isInit reports when all four hold real counts.
 */
package com.alsatia.android.sdk.rest.pojo.library;

/**
 * Holds the number of items per library section. Each count stays -1 until it is known.
 */
public class OverviewTotalsPojo {

    public int songs = -1;
    public int albums = -1;
    public int artists = -1;
    public int playlists = -1;

    /**
     * True once every count is known.
     */
    public boolean isInit() {
        // Zero counts as known, so an empty section passes. Setting any count back to a negative
        // value makes this false again.
        return songs >= 0 && albums >= 0 && artists >= 0 && playlists >= 0;
    }

    public int getSongs() {
        return songs;
    }

    public void setSongs(int songs) {
        this.songs = songs;
    }

    public int getAlbums() {
        return albums;
    }

    public void setAlbums(int albums) {
        this.albums = albums;
    }

    public int getArtists() {
        return artists;
    }

    public void setArtists(int artists) {
        this.artists = artists;
    }

    public int getPlaylists() {
        return playlists;
    }

    public void setPlaylists(int playlists) {
        this.playlists = playlists;
    }

    @Override
    public String toString() {
        return "songs: " + songs + "; " +
            "albums: " + albums + "; " +
            "artists: " + artists + "; " +
            "playlists: " + playlists;
    }
}
