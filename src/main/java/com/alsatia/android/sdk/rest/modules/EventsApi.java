/*
 * Groups three Retrofit event interfaces behind one object. The constructor asks the given
 * RestAdapter to build each implementation once, and the getters hand out those same instances on
 * every call.
 */
package com.alsatia.android.sdk.rest.modules;

import com.alsatia.android.sdk.rest.modules.events.EventsArtistApi;
import com.alsatia.android.sdk.rest.modules.events.EventsCommonApi;
import com.alsatia.android.sdk.rest.modules.events.EventsUserApi;

import org.jetbrains.annotations.NotNull;

import retrofit.RestAdapter;

public class EventsApi {

    private EventsCommonApi mCommonApi;
    private EventsUserApi mUserEvents;
    private EventsArtistApi mArtistsEvents;

    /**
     * Each create call yields a Retrofit proxy bound to this adapter, so all three share its
     * configuration.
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
