package com.alsatia.encore.storage.dbflow.data_sources;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alsatia.android.encoreui.data_sources.ListDataSource;
import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Parent DS that loads its dataset from db persistence, optionally backed by a network source.
 * It refreshes itself when one of its relevant syncers finishes with changes.
 */
public abstract class PersistableDataSource<ContentType> extends ListDataSource<ContentType>{

    /** read-only */
    final PersistenceStrategy<ContentType> mPersistenceStrategy;
    /** read-only */
    final Handler mUiHandler;
    /** read-only */
    final SyncChangesEv.Syncer[] mRelevantSyncers;

    /**
     * Sort option of the dataset on screen. isDataSetInSyncWithSortOption compares it with
     * mSortOption.
     */
    private int mLastLoadSortOption;
    private int mSortOption;
    private PersistenceFlow mPersistenceFlow = PersistenceFlow.DB_ONLY;
    /**
     * Counts db load tasks submitted but not yet started. requestUpdateFromDb discards requests
     * while it is above zero.
     */
    private AtomicInteger mPendingUpdateTasksCount = new AtomicInteger(0);

    public PersistableDataSource(@NonNull PersistenceStrategy<ContentType> persistenceStrategy, PersistableDataSource.PersistenceFlow flow){
        this(persistenceStrategy, flow, -1);
    }

    /**
     * Registers this DS on the {@link EventBus} to receive syncer events.
     */
    public PersistableDataSource(@NonNull PersistenceStrategy<ContentType> persistenceStrategy, PersistableDataSource.PersistenceFlow flow, int sortOption){
        mPersistenceStrategy = persistenceStrategy;
        // Called from the constructor, so a subclass override runs before the subclass's own
        // fields are set and must not rely on them.
        mRelevantSyncers = getListOfSyncersToObserve();
        // Bound to the main looper so dataset results and errors reach the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper());
        mSortOption = sortOption;
        mLastLoadSortOption = mSortOption;
        mPersistenceFlow = flow;
        // Registered after all fields are set. stopAndDestroy unregisters it.
        EventBus.get().register(this);
    }

    /**
     * defines the logic on whether or not a DS should request an update
     * <p>
     * default implementation calls {@link #requestDatasetUpdateLogicInternal()}
     */
    @Override
    protected void requestDatasetUpdateLogic() {
        if(!isDestroyed()){
            requestDatasetUpdateLogicInternal();
        }
    }

    //allows access to the parent's update logic from the network runnable
    private void parentRequestDatasetUpdateLogic(){
        if(!isDestroyed()){
                // Skips this class's override, so the delayed network step does not go back into
                // the db path.
                super.requestDatasetUpdateLogic();
            }
    }

    /**
     * Sends an update request according to the set {@link com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource.PersistenceFlow}
     * @return true if the db update was indeed requested, false if a previous request is still waiting in queue
     */
    protected boolean requestDatasetUpdateLogicInternal() {
        return requestDatasetUpdateLogicInternal(mPersistenceFlow);
    }

    protected boolean requestDatasetUpdateLogicInternal(PersistenceFlow flow) {
        boolean requestedDbUpdate;
        switch (flow){
            case DB_ONLY:
                requestedDbUpdate = requestUpdateFromDb();
                break;
            case DB_BACKED_NETWORK_CALL:{
                //always get from the db first
                requestedDbUpdate = requestUpdateFromDb();
                // If a db load was already waiting, the network step is skipped as well. The
                // pending request is left to cover both.
                if(requestedDbUpdate){
                    if(ConnectivityWire.getInstance().isNetworkConnected()){
                        // The one-second delay lets the queued db load run before the network
                        // request.
                        getExecutor().schedule(mUpdateFromNetworkRunnable, 1, TimeUnit.SECONDS);
                    }
                    else{
                        // With no network, clear the in-progress flag first. On this flow
                        // notifyError only reports when the DS has no content yet.
                        mUpdateInProgress = false;
                        notifyError();
                    }
                }
            }
            break;
            default: throw new UnsupportedOperationException("Unimplemented persistence flow: " + flow);
        }
        return requestedDbUpdate;
    }

    /**
     * submits a task that loads the dataset from persistence, unless one is already waiting in queue,
     * in which case the request is discarded
     */
    protected boolean requestUpdateFromDb(){
        boolean result;
        int pendingUpdates = mPendingUpdateTasksCount.get();
        // Any waiting load will still read the latest db state, so a second queued task would add
        // nothing.
        if (pendingUpdates > 0) {
            Logger.d(TAG, "Discarded dataset update request because we already have " + pendingUpdates + " waiting in queue");
            result = false;
        }
        else{
            mPendingUpdateTasksCount.incrementAndGet();
            getExecutor().submit(mUpdateFromPersistenceRunnable);
            result = true;
        }
        return result;
    }

    /**
     * Overrides {@link ListDataSource#requestDatasetUpdate(int)} to fire a network update with the current sort option
     */
    @Override
    protected final void requestDatasetUpdate(int offset) {
        // The offset comes from the caller. The sort is the current mSortOption, which may differ
        // from the last loaded one.
        requestNetworkDatasetUpdate(offset, mSortOption);
    }

    protected void requestErrorNotification(){
        // Posted because callers include the persistence runnable on the executor thread, while
        // error handling happens on the UI thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Goes straight to the base error and bypasses the flow rules in notifyError.
                parentNotifyError();
            }
        });
    }

    /**
     * overrides {@link ListDataSource#notifyError()}: on DB + network flow the error is raised only if the DS is not init yet,
     * on DB only flow it is ignored
     */
    @Override
    public void notifyError() {
        switch (mPersistenceFlow){
            case DB_BACKED_NETWORK_CALL:{
                // Once the DS has content, a failed network refresh leaves the db data on screen.
                if(!isInit()) {
                    parentNotifyError();
                }
                else{
                    Logger.d(TAG, "network update failed on " + mPersistenceFlow + ": ignored because the DS is already init with content");
                }
            }
            break;
            case DB_ONLY:
                Logger.w(TAG, "base ListDS notifyError invoked on DB_ONLY persistence: ignored..are you sure you didn't want to call parentNotifyError?");
            break;
            default: throw new UnsupportedOperationException("Unimplemented persistence flow: " + mPersistenceFlow);
        }
    }

    /**
     * a case when we want to explicitly benefit from the default behavior of {@link ListDataSource#notifyError()}
     */
    public void parentNotifyError() {
        super.notifyError();
    }

    /**
     * Overrides {@link ListDataSource#setDataset(java.util.ArrayList, int, long)} to also hand the dataset to the persistence strategy
     */
    @Override
    protected void setDataset(@NonNull ArrayList<ContentType> newDataset, int total, long modifiedAt) {
        super.setDataset(newDataset, total, modifiedAt);
        //pass a copy so the persistence strategy doesn't share our internal collection
        mPersistenceStrategy.onDatasetUpdate(getDatasetClone(), modifiedAt);
    }

    /**
     * Used for data read from the db, so it is not handed straight back to the persistence
     * strategy.
     */
    private void setDatasetWithoutTriggeringPersistence(@NonNull ArrayList<ContentType> newDataset, int total, long modifiedAt){
        super.setDataset(newDataset, total, modifiedAt);
    }

    /**
     * the syncers whose changes this DS relies on
     */
    @NonNull
    public abstract SyncChangesEv.Syncer[] getListOfSyncersToObserve();

    /**
     * tests whether a syncer that just completed is relevant in the context of this DS component
     * @param finishedSyncer syncer that just completed
     * @return true if this syncer is one of {@link #getListOfSyncersToObserve()}
     */
    protected boolean isRelevantSyncer(SyncChangesEv.Syncer finishedSyncer){
        boolean isRelevant = false;
        // Linear scan over the list fixed at construction. A null finishedSyncer never matches.
        for(SyncChangesEv.Syncer syncer : mRelevantSyncers){
            if(syncer == finishedSyncer){
                isRelevant = true;
                break;
            }
        }
        return isRelevant;
    }

    /**
     * Perform a network update using the provided arguments.
     */
    protected abstract void requestNetworkDatasetUpdate(int offset, int sortOption);

    /**
     * set a new sort option, and apply it instantly if required
     */
    public void setSortOption(int sortOption, boolean updateNow){
        // With updateNow false, only the stored option changes. The shown data stays as it is and
        // isDataSetInSyncWithSortOption returns false until the next load.
        mSortOption = sortOption;
        if(updateNow){
            sortNow();
        }
    }

    /**
     * Reloads the dataset using the sort option set by the latest {@link #setSortOption(int, boolean)} call
     */
    public void sortNow() {
        // Goes through requestDatasetUpdateLogic, so the destroyed check and any subclass gating
        // still apply.
        requestDatasetUpdateLogic();
    }

    /**
     * whether the last loaded dataset was loaded with the currently requested sort option
     */
    public boolean isDataSetInSyncWithSortOption(){
        return mLastLoadSortOption == mSortOption;
    }

    /**
     * called when a syncer failed: notifies an error if this DS has no content and no update in progress
     */
    public void onSyncerFailure(SyncerFailureEv ev) {
        //if update is in progress don't raise error in an attempt to keep UI on existing data
        if(! isInit() && ! isUpdateInProgress()){
            if(isRelevantSyncer(ev.getSyncer())){
                requestErrorNotification();
            }
        }
    }

    public void onSyncerFinished(SyncChangesEv ev) {
        SyncChangesEv.Syncer finishedSyncer = ev.getFinishedSyncer();

        boolean isRelevantSyncer = isRelevantSyncer(finishedSyncer);

        //refresh only when a relevant syncer brought changes
        if(isRelevantSyncer && ev.getChanges() > 0){
            Logger.d(TAG, finishedSyncer + " syncer finished w/changes: refreshing DS (" + hashCode() + ")");
            requestDatasetUpdateLogic();
        }
    }

    @Override
    public void stopAndDestroy() {
        super.stopAndDestroy();
        // Update requests arriving between destroy and unregister stop at the isDestroyed checks.
        EventBus.get().unregister(this);
    }

    private final Runnable mUpdateFromNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor after the delay. The callee checks isDestroyed again because
            // the DS may be gone by then.
            parentRequestDatasetUpdateLogic();
        }
    };

    private final Runnable mUpdateFromPersistenceRunnable = new Runnable() {
        @Override
        public void run() {
            // Set on the executor thread. It is cleared on the UI thread only for DB_ONLY; on
            // DB_BACKED_NETWORK_CALL this runnable leaves it set.
            mUpdateInProgress = true;
            // Decremented when the task starts, not when it ends, so a request made during this
            // load queues another pass that sees newer db changes.
            mPendingUpdateTasksCount.decrementAndGet();

            clearTmpDataset(false);

            //remember the sort option used to read from the db
            final int usedSort = mSortOption;
            // Runs on the executor thread. Null means the read failed, while an empty list is a
            // valid, empty result.
            final ArrayList<ContentType> persistedData = mPersistenceStrategy.obtainFromPersistence(usedSort);
            if(persistedData == null) {
                if(mPersistenceFlow == PersistenceFlow.DB_ONLY){
                    mUpdateInProgress = false;
                    requestErrorNotification();
                }
                //else - persistence failed in network based flow mode, let's wait for the network update
            }
            else{
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            //the sort option changed while loading: discard this result
                            if(usedSort != mSortOption){
                                Logger.w(TAG, "Dataset update has outdated sort. Discarding and requesting a new update");
                                // This result is dropped and mLastLoadSortOption keeps its old
                                // value. The new load reads with the current sort.
                                requestDatasetUpdateLogic();
                                return;
                            }

                            mLastLoadSortOption = mSortOption;
                            // Total equals the list size, and modifiedAt is the time the result is
                            // applied.
                            setDatasetWithoutTriggeringPersistence(persistedData, persistedData.size(), System.currentTimeMillis());
                        }
                        finally{
                            // Runs even on the discard return above. The reload sets the flag
                            // again when its task starts.
                            if(mPersistenceFlow == PersistenceFlow.DB_ONLY){
                                mUpdateInProgress = false;
                            }
                        }

                    }
                });
            }
        }
    };

    /**
     * in what manner should a DB based ds request its data?
     */
    public enum PersistenceFlow{
        /** Requests for data are filled purely from the DB and errors are notified upon DB operation fail */
        DB_ONLY,
        /**
         * The DS first fills from the database and then requests a network update.
         * If that fails, the DS refrains from notifying an error if it is already init with content. */
        DB_BACKED_NETWORK_CALL
    }
}
