/*
 * Link model recording that one artist belongs to one album. The two-argument constructor copies
 * each object's id into the key fields and keeps both objects for the foreign-key columns.
 */
package com.alsatia.encore.storage.dbflow.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class AlbumArtistsDb extends BaseModel {
    public String albumId;

    public String artistId;

    AlbumDb album;

    ArtistDb artist;

    public AlbumArtistsDb(){}

    public AlbumArtistsDb(AlbumDb album, ArtistDb artist){
        this.albumId = album.id;
        this.artistId = artist.id;
        this.album = album;
        this.artist = artist;
    }
}
