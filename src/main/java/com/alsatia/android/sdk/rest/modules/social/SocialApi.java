/*
 * Builds each social service proxy once from a single RestAdapter and exposes it through a getter,
 * so every service shares that adapter's configuration.
 */
package com.alsatia.android.sdk.rest.modules.social;

import org.jetbrains.annotations.NotNull;

import retrofit.RestAdapter;

public class SocialApi {

    private SocApi mSocial;
    private SocAlbumsApi mAlbums;
    private SocArtistsApi mArtists;
    private SocEventsApi mEvents;
    private SocPlayablesApi mPlayables;
    private SocPhotosApi mPhotos;
    private SocUsersApi mUsers;
    private SocVideosApi mVideos;

    /**
     * Each create call builds a proxy for its interface. Because the fields are set only here,
     * every getter returns the same instance on every call.
     */
    public SocialApi(@NotNull RestAdapter restAdapter) {
        mSocial = restAdapter.create(SocApi.class);
        mAlbums = restAdapter.create(SocAlbumsApi.class);
        mArtists = restAdapter.create(SocArtistsApi.class);
        mEvents = restAdapter.create(SocEventsApi.class);
        mPlayables = restAdapter.create(SocPlayablesApi.class);
        mPhotos = restAdapter.create(SocPhotosApi.class);
        mVideos = restAdapter.create(SocVideosApi.class);
        mUsers = restAdapter.create(SocUsersApi.class);
    }

    /**
     * Returns the sign-in/up service, whose single call takes no context id header.
     */
    public SocApi getGeneral() {
        return mSocial;
    }

    public SocAlbumsApi getAlbums() {
        return mAlbums;
    }

    public SocArtistsApi getArtists() {
        return mArtists;
    }

    public SocEventsApi getEvents() {
        return mEvents;
    }

    public SocPlayablesApi getPlayables() {
        return mPlayables;
    }

    public SocPhotosApi getPhotos() {
        return mPhotos;
    }

    public SocVideosApi getVideos() {
        return mVideos;
    }

    public SocUsersApi getUsers() {
        return mUsers;
    }
}
