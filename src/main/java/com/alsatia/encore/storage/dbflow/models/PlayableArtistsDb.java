/*
 * Link model joining one PlayableDb to one ArtistDb. The two-argument constructor copies both ids
 * into the key fields, so neither argument may be null.
 */
package com.alsatia.encore.storage.dbflow.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class PlayableArtistsDb extends BaseModel {

    public String playableId;

    public String artistId;

    PlayableDb playable;

    ArtistDb artist;

    public PlayableArtistsDb() {

    }

    public PlayableArtistsDb(PlayableDb playable, ArtistDb artist) {
        this.playableId = playable.id;
        this.artistId = artist.id;
        this.playable = playable;
        this.artist = artist;
    }

}
