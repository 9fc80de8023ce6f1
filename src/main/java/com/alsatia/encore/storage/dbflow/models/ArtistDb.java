package com.alsatia.encore.storage.dbflow.models;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.storage.dbflow.pojo.PicsArrayDb;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Object on the storage tables models that represents a single artist of the user's collection,
 * linked to its playables and albums through PlayableArtistsDb and AlbumArtistsDb.
 */
public class ArtistDb extends BaseModel {
    public String id;

    public String bbid; //Catalogue Identifier

    public String mbid;

    public int mediaSource;

    public String name;

    public String role;

    public String type;

    public PicsArrayDb picture;

    public ArtistDb(){}

    /**
     * Artists are stored with the playables and albums of the collection, so the stored
     * mediaSource is always 1 (collection).
     */
    public ArtistDb(ArtistPojo artistPojo){
        this.id = FansSdkHelper.AlsatiaMedia.getCollectionId(artistPojo, true);
        this.bbid = FansSdkHelper.AlsatiaMedia.getCatalogueId(artistPojo);
        this.mbid = FansSdkHelper.AlsatiaMedia.getMbId(artistPojo);

        // collection media source
        mediaSource = 1;

        this.name = artistPojo.getName();
        this.role = artistPojo.getRole();
        this.type = artistPojo.getType();

        // picture is always assigned here, whatever artistPojo.picture holds.
        this.picture = new PicsArrayDb(artistPojo.picture);
    }
}
