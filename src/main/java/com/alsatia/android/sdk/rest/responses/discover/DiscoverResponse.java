package com.alsatia.android.sdk.rest.responses.discover;

import com.alsatia.android.sdk.rest.pojo.media.albums.CatalogueAlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Collection of lists with the staffpicks and other entries
 *
 */
public class DiscoverResponse {
    @SerializedName("trendingArtists")
    public ListItemsResponse<SocialSubjectPojo> trendingArtists;
    public ListItemsResponse<CatalogueAlbumPojo> latest;
    @SerializedName("recentlyBought")
    public RecentlyBoughtPojo recentlyBought;
    @SerializedName("staffpicks")
    public StaffPicksPojo staffPicks;

    /**
     * Content of the List of Staff Picks that we receive
     */
    public static class StaffPicksPojo {
        public ArrayList<CatalogueAlbumPojo> releases;
        public ArrayList<CataloguePlayablePojo> songs;
        public ArrayList<SocialSubjectPojo> videos;
        public SocialSubjectPojo video;
    }

    /**
     * Object that encapsulates the "recentlyBought" node, holding the recently bought
     * releases and songs.
     */
    public static class RecentlyBoughtPojo {
        public ListItemsResponse<CatalogueAlbumPojo> releases;
        public ListItemsResponse<CataloguePlayablePojo> songs;
    }
}
