package com.alsatia.android.sdk.rest.requests;

/**
 * Holds the title used when creating a new playlist.
 */
public class CreatePlaylistBody {
    String title;

    public CreatePlaylistBody(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
