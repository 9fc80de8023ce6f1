/*
 * Album record for the local database, built from an AlbumPojo and saved through its adapter. The
 * pojo constructor first checks the media source, then copies ids, titles, colours and cover, and
 * turns the pojo's artists into ArtistDb objects kept only in memory. Otherwise the artist and
 * playable lists are filled lazily from DbHelper on first request and cached on the instance.
 * Equality and hash code both depend only on id.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.text.TextUtils;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.ColorsPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.pojo.PicsArrayDb;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Object on the storage tables models that represents a single album original (gotten from the rest engine),
 * of the catalogue
 */
public class AlbumDb extends BaseModel {
    public String id;

    public String bbid; //Catalogue Identifier

    public String mbid;

    public int mediaSource;

    public String title;

    public String displayId;

    public String displayArtist;

    public String mutedColor;

    public String vibrantColor;

    public PicsArrayDb cover;

    public String format;

    public String releaseDate;

    public List<ArtistDb> artists;
    List<PlayableDb> playables;

    public AlbumDb(){}

    public AlbumDb(AlbumPojo albumPojo){
        // Runs before any field is set, so an album from another media source throws before a
        // half-filled object exists.
        validateAlbum(albumPojo);

        // everything here should be a collection album so the mappings work out
        this.id = FansSdkHelper.AlsatiaMedia.getCollectionId(albumPojo, true);
        this.bbid = FansSdkHelper.AlsatiaMedia.getCatalogueId(albumPojo);
        this.mbid = FansSdkHelper.AlsatiaMedia.getMbId(albumPojo);

        // collection media source
        mediaSource = 1;

        this.title = albumPojo.getTitle();
        this.displayId = albumPojo.getDisplayId();
        this.displayArtist = SdkHelper.SharedPlayableAlbumInfo.getDisplayArtist(albumPojo);

        ColorsPojo colorsPojo = albumPojo.getColors();
        // Without colours, both colour fields stay null and are stored as NULL.
        if (colorsPojo != null) {
            this.mutedColor = colorsPojo.getMuted();
            this.vibrantColor = colorsPojo.getVibrant();
        }

        this.format = albumPojo.format;

        this.cover = new PicsArrayDb(albumPojo.cover);

        ArtistPojo[] albumArtists = albumPojo.artists;
        // When the pojo has no artists the list stays null, which lets getArtists load them from
        // the database later instead of returning an empty list.
        if (albumArtists != null) {
            this.artists = new ArrayList<>(albumArtists.length);
            for (ArtistPojo artistPojo : albumArtists) {
                this.artists.add(new ArtistDb(artistPojo));
            }
        }
    }

    // everything here should be a collection album so the mappings work out for the db
    private void validateAlbum(AlbumPojo albumPojo) {
        int mediaSrc = FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(albumPojo);
        // 1 is the collection media source, -1 an unknown one
        if (!(mediaSrc == 1) && !(
                mediaSrc == -1)) {
            throw new RuntimeException("Can only store collection albums on the db! unexpected media src: " +
                    mediaSrc);
        }
        if (mediaSrc == -1) {
            Logger.v(DbHelper.TAG, "Storing album of unknown media src to DB (assuming collection). Should have specific " +
                    "type");
        }
    }

    @Override
    public void save(boolean async) {
        super.save(async);
    }

    public List<ArtistDb> getArtists(){
        // Caches on the first call; a list set by the pojo constructor is returned as it is,
        // without touching the database.
        if(artists == null){
            artists = DbHelper.getAlbumArtists(this);
        }

        return artists;
    }

    public List<PlayableDb> getPlayables(boolean forceDbLoad){
        // Passing true reloads from the database and replaces the cached list; otherwise the first
        // loaded list is reused.
        if((playables == null) || (forceDbLoad)){
            playables = DbHelper.getAlbumPlayablesDb(DbHelper.getDbIdHelper(this));
        }

        return playables;
    }

    // <editor-fold desc="Models methods">
    @Override
    public boolean equals(Object other){
        boolean ret = false;
        if(other != null){
            if(other instanceof AlbumDb){
                AlbumDb otherAlbum = (AlbumDb) other;
                // TextUtils.equals treats two null ids as equal, so two albums without an id
                // compare equal.
                ret = TextUtils.equals(otherAlbum.id, id);
            }
        }
        return ret;

    }

    @Override
    public int hashCode() {
        int hashcode = 17;
        // Built from id only, so albums that are equal by id share a hash code.
        hashcode = 31 * hashcode + id.hashCode();
        return hashcode;
    }
    //</editor-fold>
}
