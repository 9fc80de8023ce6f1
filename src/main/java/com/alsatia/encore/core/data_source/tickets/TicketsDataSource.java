/*
 * Lists the user's tickets from the local database only, using the tickets persistence strategy
 * with the DB_ONLY flow. A network refresh is never fetched here: the request is turned into a
 * tickets update request to SyncManager. This source then reacts to TICKETS syncer results on the
 * bus. Failures are surfaced only when there is nothing to show.
 */
package com.alsatia.encore.core.data_source.tickets;

import android.support.annotation.NonNull;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.events.EventsUserApi;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.storage.dbflow.persistence.TicketsPersistenceStr;
import com.squareup.otto.Subscribe;

public class TicketsDataSource extends PersistableDataSource<TicketPojo> {

    protected static final String TAG = TicketsDataSource.class.getSimpleName();

    private final EventsUserApi mApi;

    public TicketsDataSource(EncoreSdk sdk) {
        super(new TicketsPersistenceStr(), PersistenceFlow.DB_ONLY);

        mApi = sdk.getRestClient().getEvents().getUserEvents();
    }

    @Override
    protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
        // offset and sortOption are not forwarded, so any page request becomes one whole tickets
        // update request to SyncManager.
        SyncManager.getInstance().requestTicketsDsUpdate();
    }


    @Override
    public
    @NonNull
    SyncChangesEv.Syncer[] getListOfSyncersToObserve() {
        // Only TICKETS is listed as relevant, so changes from other syncers leave this list alone.
        return new SyncChangesEv.Syncer[]{
                SyncChangesEv.Syncer.TICKETS
        };
    }

    @Override
    @Subscribe
    public void onSyncerFinished(SyncChangesEv event) {
        super.onSyncerFinished(event);
    }

    @Override
    @Subscribe
    public void onSyncerFailure(SyncerFailureEv event) {
        // The base handling is not called here. An error is requested only when no tickets are
        // shown, no update is running and the syncer is relevant. For example, with 3 tickets
        // already loaded, a TICKETS failure is ignored and those tickets stay visible.
        if (getItemCount() == 0 && !isUpdateInProgress() && isRelevantSyncer(event.getSyncer())) {
            requestErrorNotification();
        }
    }
}
