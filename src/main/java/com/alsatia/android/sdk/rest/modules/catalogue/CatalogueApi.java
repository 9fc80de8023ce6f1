/*
 * Bundles the four catalogue endpoint interfaces: it creates each from one RestAdapter in the
 * constructor and returns those same instances from the getters.
 */
package com.alsatia.android.sdk.rest.modules.catalogue;

import org.jetbrains.annotations.NotNull;

import retrofit.RestAdapter;

public class CatalogueApi {

    private CatApi mCatalogue;

    private CatAlbumsApi mAlbums;

    private CatArtistsApi mArtists;

    private CatPlayablesApi mPlayables;

    public CatalogueApi(@NotNull RestAdapter restAdapter) {
        mCatalogue = restAdapter.create(CatApi.class);
        mAlbums = restAdapter.create(CatAlbumsApi.class);
        mArtists = restAdapter.create(CatArtistsApi.class);
        mPlayables = restAdapter.create(CatPlayablesApi.class);
    }

    /**
     * The general interface holds play registration and bulk hydrate by playable ids.
     */
    public CatApi getGeneral() {
        return mCatalogue;
    }

    public CatAlbumsApi getAlbums() {
        return mAlbums;
    }

    public CatArtistsApi getArtists() {
        return mArtists;
    }

    public CatPlayablesApi getPlayables() {
        return mPlayables;
    }

}
