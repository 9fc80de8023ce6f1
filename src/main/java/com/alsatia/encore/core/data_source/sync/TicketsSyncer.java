/*
 * Mirrors the user's event tickets from the user events API into the local database.
 * requestDatasetUpdate fetches pages of 500 tickets sorted by event start date. The observer
 * registered in the constructor receives each finished dataset. It writes the dataset through
 * DbHelper, posts a TICKETS change on the event bus, then resets this source. A failed load is
 * posted as a TICKETS syncer failure, so other code learns the outcome through the bus.
 */
package com.alsatia.encore.core.data_source.sync;

import com.alsatia.android.encoreui.data_sources.ListDataSource;
import com.alsatia.android.encoreui.data_sources.observers.DataObservable;
import com.alsatia.android.encoreui.data_sources.observers.DataObserver;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.ApiConstants;
import com.alsatia.android.sdk.rest.modules.events.EventsUserApi;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.rest.responses.events.TicketsResponse;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class TicketsSyncer extends ListDataSource<TicketPojo> {

    private static final String TAG = TicketsSyncer.class.getSimpleName();
    private static final boolean SYNCER_DEBUG = false;

    /**
     * Events user endpoint, set once in the constructor and used by every page request.
     */
    EventsUserApi mApi;

    /**
     * Because this is true, the branch in onUpdate always runs, so each update ends with
     * resetDataSource after the tickets have been written and announced.
     */
    private static final boolean RESET_DS_AFTER_UPDATE = true;

    public TicketsSyncer(EncoreSdk sdk) {
        super();

        mApi = sdk.getRestClient().getEvents().getUserEvents();

        // Registered in the constructor, so it is in place before any request can complete.
        addObserver(new DataObserver<TicketPojo>() {
            @Override
            public void onUpdate(DataObservable<TicketPojo> observable, ArrayList<TicketPojo> newData) {
                // The tickets are handed to the database before the change event is posted and
                // before the reset.
                processUpdate(newData);
                // Posted on the main thread, so subscribers such as the tickets list handle it
                // there rather than on the thread delivering this update.
                EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.TICKETS, 1));

                if (RESET_DS_AFTER_UPDATE) {
                    resetDataSource();
                }
            }

            @Override
            public void onError(DataObservable<TicketPojo> observable) {
                // Only the syncer is reported; no error details are passed on with the event.
                EventBus.get().postOnMainThread(new SyncerFailureEv(SyncChangesEv.Syncer.TICKETS));
            }
        });
    }


    /**
     * Converts the API tickets to database rows with DbHelper.getUserTicketDbList and queues the
     * write as a normal-priority DBFlow transaction.
     */
    private void processUpdate(ArrayList<TicketPojo> newDataset) {
        DbHelper.updateTicketsOnDb(DbHelper.getUserTicketDbList(newDataset), BaseTransaction.PRIORITY_NORMAL);
    }

    @Override
    protected void requestDatasetUpdate(int offset) {
        // Requests 500 tickets starting at offset, ordered by event_iso_start_date ascending. For
        // example, offset 500 asks for the second page of 500. The callback is built with the same
        // offset.
        mApi.getTickets(
                500,
                offset,
                SdkHelper.Utils.getSortParam("event_iso_start_date", ApiConstants.SortOrder.ASCENDING),
                new GetAllItemsListCallback<TicketsResponse>(offset) {
                    @Override
                    public boolean handleAuthFailure(@Nullable ErrorPojo errorPojo, @Nullable Response response, int
                            retrofitErrorKind) {
                        // Auth errors are delegated to AuthHelper, and its boolean is returned
                        // unchanged to the callback.
                        return AuthHelper.onAuthFailure(errorPojo, response, retrofitErrorKind);
                    }
                }
        );
    }

    @Override
    public void stopAndDestroy() {

        // The observers are removed, so updates that arrive after this call reach no one, and the
        // executor's thread ends.
        super.stopAndDestroy();
    }


}
