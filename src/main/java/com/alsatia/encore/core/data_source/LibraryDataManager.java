/*
 * Process-wide singleton that wires the user library together. It owns the sync manager, the
 * in-memory id cache and the four category data sources, and republishes category totals to
 * java.util.Observable observers. Call initInstance once before get; stopAndDestroy tears
 * everything down and allows a fresh initInstance. The data sources report list updates to
 * onUpdate, which keeps a totals object shared with the sync manager current and notifies
 * observers only when a count actually changes. Initialisation also decides whether the first sync
 * runs at once or is deferred.
 */
package com.alsatia.encore.core.data_source;

import android.content.Context;
import android.os.Handler;

import com.alsatia.android.encoreui.data_sources.observers.DataObservable;
import com.alsatia.android.encoreui.data_sources.observers.DataObserver;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.library.OverviewTotalsPojo;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.FirstSongsTotalUpdateEv;
import com.alsatia.encore.core.data_source.user_library.AlbumsDataSource;
import com.alsatia.encore.core.data_source.user_library.ArtistsDataSource;
import com.alsatia.encore.core.data_source.user_library.PlaylistsDataSource;
import com.alsatia.encore.core.data_source.user_library.SongsDataSource;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.SortUtils;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Entry point to the library of the app: holds the instances
 * to each data source for each category; handles syncing; holds and manages metadata.
 */
public class LibraryDataManager extends Observable implements DataObserver{

    public static final String TAG = LibraryDataManager.class.getSimpleName();

    private static final boolean INIT_COLLECTION_CONTENT_ON_CREATION = false;
    private static final boolean DELAY_INITIAL_SYNC_IF_CONTENT_IS_AVAILABLE = true;

    private static LibraryDataManager sInstance;

    /**
     * Singleton created in init through SyncManager.initInstance and destroyed together with this
     * manager.
     */
    SyncManager mSyncManager;

    PersistenceManager mPersistenceManager;
    CollectionCacheHelper mCollectionCacheHelper;

    PlaylistsDataSource mPlaylistsDS;
    SongsDataSource mSongsDS;
    AlbumsDataSource mAlbumsDS;
    ArtistsDataSource mArtistsDS;

    /**
     * A container of the number of items per main category: just a helper to
     * prevent notifying for nothing when an update comes from one of the data sources
     * without changing its total
     */
    private OverviewTotalsPojo mLibraryTotals;
    UserPrefsWrapper mUserPrefsWrapper;

    /**
     * Set once the first songs total after the first-session sync has been posted, so
     * FirstSongsTotalUpdateEv is posted at most once per instance.
     */
    private boolean mFirstSessionSongsCountProcessed;

    private LibraryDataManager(EncoreSdk sdkWrapper, PersistenceManager persistenceManager, UserPrefsWrapper prefsWrapper, Handler dataSourceExecutionHandler) {
        Logger.i(TAG, "== INIT LIBRARY DATA MANAGER ==");
        init(sdkWrapper, persistenceManager, prefsWrapper, dataSourceExecutionHandler);
    }

    private void init(EncoreSdk encoreSdk, PersistenceManager pm, UserPrefsWrapper prefsWrapper, Handler executionHandler){
        mPersistenceManager = pm;
        mCollectionCacheHelper = new CollectionCacheHelper();

        mSyncManager = SyncManager.initInstance(encoreSdk, pm, executionHandler);
        // The totals come from the sync manager, and this same object is later mutated and handed
        // back to it in onUpdate.
        mLibraryTotals = mSyncManager.getLibraryTotals();

        mUserPrefsWrapper = prefsWrapper;

        // list types: 0 songs, 1 albums, 2 artists, 3 playlists
        mSongsDS = new SongsDataSource(encoreSdk, SortUtils.getUserSortForList(mUserPrefsWrapper, 0));
        mAlbumsDS = new AlbumsDataSource(encoreSdk, SortUtils.getUserSortForList(mUserPrefsWrapper, 1));
        mArtistsDS = new ArtistsDataSource(encoreSdk, SortUtils.getUserSortForList(mUserPrefsWrapper, 2));
        mPlaylistsDS = new PlaylistsDataSource(encoreSdk, SortUtils.getUserSortForList(mUserPrefsWrapper, 3));

        // Registering as observer routes every list update and error from the sources to onUpdate
        // and onError.
        mSongsDS.addObserver(this);
        mAlbumsDS.addObserver(this);
        mArtistsDS.addObserver(this);
        mPlaylistsDS.addObserver(this);

        boolean everSynced = hasLibraryEverSynced();
        boolean syncNow;
        // With delaying enabled, this is true only for a library that has never synced; a synced
        // library shows its stored content first.
        if(!everSynced || !DELAY_INITIAL_SYNC_IF_CONTENT_IS_AVAILABLE){
            syncNow = true;
        }else{
            syncNow = false;
        }
        // Periodic sync resumes here either way; the flag only controls whether a sync runs
        // immediately.
        resumePeriodicSync(syncNow);

        if (everSynced) {
            // For a library that has synced before, an unforced sync is posted on the execution
            // handler 3000 ms later in place of an immediate one.
            executionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncChanges(false);
                }
            }, 3000);
        }
    }

    /**
     * Must be called once before {@link #get()}
     */
    public static LibraryDataManager initInstance(EncoreSdk encoreSdk, PersistenceManager pm, UserPrefsWrapper prefsWrapper,Handler executionHandler){
         // A second initInstance without stopAndDestroy fails rather than replacing the live
         // instance.
         if(sInstance != null){
             throw new IllegalStateException("LibraryDataManager already init");
         }

        sInstance = new LibraryDataManager(encoreSdk, pm, prefsWrapper, executionHandler);
        return sInstance;
    }

    public static LibraryDataManager get(){
        if(sInstance == null){
            throw new IllegalStateException("LibraryDataManager not init yet");
        }
        return sInstance;
    }

    public static boolean isInit(){
        return sInstance != null;
    }

    public boolean hasLibraryEverSynced() {
        return mSyncManager.hasLibraryEverSynced();
    }

    /**
     * True once the first sync of this session has finished and the songs total it gave is known.
     */
    public boolean hasFirstSessionSyncFinished() {
        // Both must hold: the sync manager's flag can be true before any songs update has been
        // processed here.
        return mSyncManager.hasFirstSessionSyncFinished() && mFirstSessionSongsCountProcessed;
    }

    public void pausePeriodicSync(){
        mSyncManager.pausePeriodicSync();
    }

    public void resumePeriodicSync(boolean now){
        mSyncManager.resumePeriodicSync(now);
    }

    /**
     * Triggers a sync request
     */
    public void syncChanges(boolean forced) {
        if (forced) {
            mSyncManager.forceSyncNow();
        } else {
            mSyncManager.syncNow();
        }
    }

    public void syncChangesDelayed(){
        mSyncManager.syncChangesDelayed();
    }

    /**
     * @param context required if deleteDatabase is true
     * @return the result of removing the offline media files, 0 if they are not removed
     */
    public long removeAllOfflineData(boolean deleteDatabase, boolean removeMediaFiles, Context context) {
        if (deleteDatabase) {
            DbHelper.resetDatabase(context);
        }

        long freedBytes = 0;
        if (removeMediaFiles) {
            // The long returned by the persistence manager is passed back as is; the database, if
            // requested, is reset before the files are removed.
            freedBytes = mPersistenceManager.removeAllOfflineMediaFiles(true);
        }

        return freedBytes;
    }

    public void stopAndDestroy(){
        // This guards on the static instance, so a second call after teardown returns at once.
        if(sInstance == null){
            return;
        }

        // Observers of this manager are dropped first, so totals changes during teardown notify no
        // one.
        deleteObservers();
        SyncManager.destroyInstance();

        if(mSongsDS != null){
            mSongsDS.stopAndDestroy();
        }
        if(mAlbumsDS != null){
            mAlbumsDS.stopAndDestroy();
        }
        if(mArtistsDS != null){
            mArtistsDS.stopAndDestroy();
        }
        if(mPlaylistsDS != null){
            mPlaylistsDS.stopAndDestroy();
        }

        mPlaylistsDS = null;
        mSongsDS = null;
        mAlbumsDS = null;
        mArtistsDS = null;

        // Clearing the static reference makes get throw and lets initInstance create a new
        // manager.
        sInstance = null;
        Logger.i(TAG, "== LIBRARY DATA MANAGER INSTANCE DESTROYED ==");
    }

    /**
     * -Implement as DataObserver to be notified of updates in the DS
     *
     * -Notify observers for library totals updates as they will be used as the main
     * categories for consuming each data list
     */
    @Override
    public void onUpdate(DataObservable dataObservable, ArrayList arrayList) {
        // The total is the size of the list the data source delivered; e.g. 120 songs against a
        // stored 118 updates the songs total and notifies, while a repeated 120 does nothing.
        int totalItems = arrayList.size();
        boolean updateLibraryTotals = false;

        if(dataObservable instanceof PlaylistsDataSource){
            if(totalItems != mLibraryTotals.getPlaylists()){
                updateLibraryTotals = true;
                mLibraryTotals.setPlaylists(totalItems);
            }
        }else if(dataObservable instanceof SongsDataSource){
            // Called before the comparison so the first-session event can fire even when the songs
            // count has not changed.
            notifyFirstSessionSongsCount(totalItems);
            if(totalItems != mLibraryTotals.getSongs()){
                updateLibraryTotals = true;
                mLibraryTotals.setSongs(totalItems);
            }
        }else if(dataObservable instanceof AlbumsDataSource){
            if(totalItems != mLibraryTotals.getAlbums()){
                updateLibraryTotals = true;
                mLibraryTotals.setAlbums(totalItems);
            }
        }else if(dataObservable instanceof ArtistsDataSource){
            if(totalItems != mLibraryTotals.getArtists()){
                updateLibraryTotals = true;
                mLibraryTotals.setArtists(totalItems);
            }
        }

        if(updateLibraryTotals){
            // The sync manager receives the updated totals before observers are told.
            mSyncManager.updateLibraryTotals(mLibraryTotals);
            notifyObserversHelper(mLibraryTotals);
        }
    }

    private void notifyFirstSessionSongsCount(int totalItems) {
        if(!mFirstSessionSongsCountProcessed){
            // Song updates that arrive before the first-session sync finishes are ignored here,
            // and the event waits for a later update.
            if(mSyncManager.hasFirstSessionSyncFinished()){
                mFirstSessionSongsCountProcessed = true;
                EventBus.get().postOnMainThread(new FirstSongsTotalUpdateEv(totalItems));
            }
        }
    }

    @Override
    public void onError(DataObservable dataObservable) {
        // Errors are only logged; the totals and observers are left untouched.
        if(dataObservable instanceof PlaylistsDataSource){
            Logger.w(TAG, "Playlists: on data source update error");
        }else if(dataObservable instanceof SongsDataSource){
            Logger.w(TAG, "Songs: on data source update error");
        }else if(dataObservable instanceof AlbumsDataSource){
            Logger.w(TAG, "Albums: on data source update error");
        }else if(dataObservable instanceof ArtistsDataSource){
            Logger.w(TAG, "Artists: on data source update error");
        }
    }

    private void notifyObserversHelper(OverviewTotalsPojo totals){
        // java.util.Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers(totals);
    }

    public OverviewTotalsPojo getLibraryTotals(){
        // Returns the live shared totals object, which onUpdate keeps mutating.
        return mLibraryTotals;
    }

    //----GETTERS

    public CollectionCacheHelper getCacheHelper(){
        return mCollectionCacheHelper;
    }

    public PlaylistsDataSource getPlaylistsDS() {
        return mPlaylistsDS;
    }

    public SongsDataSource getSongsDS() {
        return mSongsDS;
    }

    public AlbumsDataSource getAlbumsDS() {
        return mAlbumsDS;
    }

    public ArtistsDataSource getArtistsDS() {
        return mArtistsDS;
    }
}
