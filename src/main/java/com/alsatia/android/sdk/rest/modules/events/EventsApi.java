/*
 * Groups the three events service interfaces behind one object. The constructor asks the given
 * RestAdapter for a proxy of each interface, and the getters return those same instances, so every
 * call shares that adapter's endpoint and configuration.
 */
package com.alsatia.android.sdk.rest.modules.events;

import org.jetbrains.annotations.NotNull;

import retrofit.RestAdapter;

public class EventsApi {

    private EventsCommonApi mCommonApi;
    private EventsUserApi mUserEvents;
    private EventsArtistApi mArtistsEvents;

    /**
     * Builds all three proxies up front, so getters never return null once construction succeeds.
     */
    public EventsApi(@NotNull RestAdapter restAdapter) {
        mCommonApi = restAdapter.create(EventsCommonApi.class);
        mUserEvents = restAdapter.create(EventsUserApi.class);
        mArtistsEvents = restAdapter.create(EventsArtistApi.class);
    }

    public EventsCommonApi getCommonApi() {
        return mCommonApi;
    }

    public EventsUserApi getUserEvents() {
        return mUserEvents;
    }

    public EventsArtistApi getArtistsEvents() {
        return mArtistsEvents;
    }
}
