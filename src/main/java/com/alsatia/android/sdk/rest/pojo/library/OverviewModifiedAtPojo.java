/*
 * Holds one string value each for songs, albums, artists and playlists, and prints all four as a
 * single semicolon-separated line for logging.
 */
package com.alsatia.android.sdk.rest.pojo.library;

public class OverviewModifiedAtPojo {

    public String songs;
    public String albums;
    public String artists;
    public String playlists;

    @Override
    public String toString() {
        return "songs: " + songs + "; " +
            "albums: " + albums + "; " +
            "artists: " + artists + "; " +
            "playlists: " + playlists;
    }
}
