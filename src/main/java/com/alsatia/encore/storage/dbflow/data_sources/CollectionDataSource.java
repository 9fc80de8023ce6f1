package com.alsatia.encore.storage.dbflow.data_sources;

import android.support.annotation.NonNull;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.utils.Logger;

/**
 * A base class for data sources whose content belongs to the user's library collection.
 * <p>
 * Data is read from the db only; it is filled in by the library syncers.
 * If the library has never synced, an update request triggers a sync run instead.
 */
public abstract class CollectionDataSource<ContentType> extends PersistableDataSource<ContentType>{
    /**
     * Cached state of whether the library has ever synced; set to true once the playable syncer finishes.
     */
    boolean mHasLibraryEverSynced;

    public CollectionDataSource(@NonNull PersistenceStrategy<ContentType> persistenceStrategy) {
        // -1 is passed as the sort option when the caller gives none.
        this(persistenceStrategy, -1);
    }

    public CollectionDataSource(@NonNull PersistenceStrategy<ContentType> persistenceStrategy, int sortOption) {
        // Collections always use DB_ONLY, so requestDatasetUpdateLogicInternal never schedules a
        // network step for them.
        super(persistenceStrategy, PersistableDataSource.PersistenceFlow.DB_ONLY, sortOption);
        // Read once here. After this only onSyncerFinished changes it, and only from false to
        // true.
        mHasLibraryEverSynced = SyncManager.getInstance().hasLibraryEverSynced();
    }

    @Override
    protected void requestDatasetUpdateLogic() {
        if(!isDestroyed()) {
            if(mHasLibraryEverSynced) {
                requestDatasetUpdateLogicInternal();
            }
            else{
                //the library has no content yet: force a syncer run to fetch it from the server
                LibraryDataManager.get().syncChanges(false);
            }
        }
    }

    @Override
    protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
        //do nothing: collections are only loaded from the db, which the syncers keep up to date
    }

    @Override
    public void onSyncerFailure(SyncerFailureEv ev) {
        //if we've ever synced, leave the data we have on screen as is and report nothing
        //but if not, a failing collection syncer means there is no content to show, so report an error
        if(!mHasLibraryEverSynced) {
            // Only failures of the playlist and playable syncers count here. Unlike the base rule,
            // this ignores isInit and the list of observed syncers.
            if (isCollectionSyncer(ev.getSyncer())) {
                requestErrorNotification();
            }
        }
    }

    @Override
    public void onSyncerFinished(SyncChangesEv ev) {
        SyncChangesEv.Syncer finishedSyncer = ev.getFinishedSyncer();
        //the first finished playable sync means the library now has content
        if(!mHasLibraryEverSynced && finishedSyncer == SyncChangesEv.Syncer.PLAYABLE){
            mHasLibraryEverSynced = true;
            Logger.d(TAG, "Library has content for the first time: refreshing DS");
            // Runs the override again, which now takes the db path because the flag was just set.
            // The first playable finish refreshes even when it reports zero changes.
            requestDatasetUpdateLogic();
        }
        else{
            // Once the library has synced, the base rule applies: refresh only when a relevant
            // syncer reports changes.
            super.onSyncerFinished(ev);
        }
    }

    private boolean isCollectionSyncer(SyncChangesEv.Syncer syncer){
        boolean result;
        switch (syncer){
            case PLAYLIST:
            case PLAYABLE:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
}
