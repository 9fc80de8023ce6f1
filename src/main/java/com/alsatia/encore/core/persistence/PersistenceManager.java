/*
 * Keeps the offline-download requests for playables (download, cancel, delete, pause, resume) in
 * order by submitting each one as a DownloadServiceInteraction to a single-thread executor, which
 * then calls the matching internal method. Those methods talk to DownloadService once it is bound.
 * A download task goes into mPendingDownloads instead when the service isn't bound yet or the
 * network and preference checks fail. That list is handed to the service when the binding
 * completes, when a connectivity event arrives, or shortly after the cellular-sync preference is
 * turned on. Offline state is read from files in a private storage folder, each named by the
 * playable's offline id. initInstance must run before getInstance, and stopAndDestroyInstance
 * undoes the listener, executor, binding and bus setup.
 */
package com.alsatia.encore.core.persistence;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.events.MediaFileRemovedEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.storage.dbflow.factories.PlayableFactory;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.user.UserManager;
import com.alsatia.encore.utils.user.UserPrefsReader;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * Handles persisted data and interactions with DownloadService (offline file download and storage).
 */
public class PersistenceManager {

    /** Name of the internal storage folder holding the offline files. */
    private static final String PLAYABLES_FOLDER = "songs";

    /**
     * Compared against the folder's usable space in hasEnoughStorageForDownloads; 200 * 1024 *
     * 1024 = 209,715,200 bytes, which fits in int arithmetic before widening to long.
     */
    private static final long MIN_BYTES_AVAILABLE_TO_ALLOW_DOWNLOADS = 200 * 1024 * 1024;  //200mb

    public static final String TAG = PersistenceManager.class.getSimpleName();

    /**
     * Serializes every public request; stopAndReset replaces it with a new executor after
     * shutdownNow, so it must not be cached elsewhere.
     */
    private ExecutorService mDownloadTasksExecutor;

    private static PersistenceManager sInstance;

    private final Context mContext;
    /**
     * Created on the constructing thread's Looper and used only to delay the pending-download
     * flush after a preference change.
     */
    private final Handler mSchedulerHandler;

    private UserPrefsReader mUserPrefsReader;

    /**
     * Download tasks waiting for the service to bind or for download conditions to allow them;
     * writers lock on the list itself because it is touched both from the executor thread and from
     * callbacks such as the service connection and the preference listener.
     */
    private ArrayList<DownloadTask> mPendingDownloads = new ArrayList<>(1);

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; isServiceBound is just a
     * null test on this field.
     */
    private DownloadService mDownloadService;

    /**
     * Fired on connection so that tasks queued before binding get handed to the service.
     */
    private IServiceInitCallback mInitCallback;

    /**
     * Cached by getPlayableDownloadFolder and re-fetched if the directory no longer exists.
     */
    private File mPlayableDownloadFolder;

    private PlayableFileFilter mPlayablesFilter;

    private ConnectivityWire mConnectivityWire;

    /**
     * Set by bindService and cleared by unbindService, so Context.unbindService is called at most
     * once per bind request.
     */
    private boolean mServiceBindRequested;


    /**
     * The executor is created first because later steps can lead to submissions; binding is
     * asynchronous, so mDownloadService stays null until onServiceConnected, and requests made
     * before then go to the pending list.
     */
    private PersistenceManager(Context context, UserManager userManager) {

        mContext = context;

        initDownloadTaskExecutor();

        mConnectivityWire = ConnectivityWire.getInstance();
        mSchedulerHandler = new Handler();
        mUserPrefsReader = userManager.getUserPrefs();
        mUserPrefsReader.registerOnPrefChangeListener(mPrefsListener);
        mInitCallback = new IServiceInitCallback() {
            @Override
            public void onServiceInit() {
                tryToSchedulePendingDownloads();
            }
        };

        bindService();

        EventBus.get().register(this);
    }

    /**
     * Not synchronized; a later call returns the existing instance and ignores the new context and
     * user manager.
     */
    public static PersistenceManager initInstance(Context context, UserManager userManager) {
        if (sInstance == null) {
            sInstance = new PersistenceManager(context, userManager);
        }
        return sInstance;
    }

    /**
     * Throws until initInstance has run, and again after stopAndDestroyInstance has cleared
     * sInstance.
     */
    public static PersistenceManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("initInstance must be called before instance becomes available");
        }
        return sInstance;
    }

    public void stopAndDestroyInstance() {
        mUserPrefsReader.unregisterOnPrefChangeListener(mPrefsListener);
        stopAndReset();
        // shutdown, unlike shutdownNow, still lets the cancel-all task that stopAndReset just
        // submitted run.
        mDownloadTasksExecutor.shutdown();
        unbindService();
        EventBus.get().unregister(this);
        sInstance = null;
    }

    /**
     * One thread for data storing sequential operations
     */
    private void initDownloadTaskExecutor() {
        // With one worker thread, requests run in submission order, so a cancel submitted after a
        // download sees that download already queued or pending.
        mDownloadTasksExecutor = ExecutorsHelper.newSingleThreadExecutor(false,
                new ThreadPoolExecutor.DiscardOldestPolicy(), ExecutorsHelper.getThreadFactoryHelper(TAG));
    }

    /**
     * Resets the service:
     *   -reinit task queue
     *   -cancel all current downloads
     */
    public void stopAndReset() {
        //-reinit task queue
        mDownloadTasksExecutor.shutdownNow();  //drops the tasks still queued
        // A shut-down executor rejects new work, so a fresh one is needed before
        // cancelAllDownloads submits to it.
        initDownloadTaskExecutor();

        //-cancel all current downloads
        cancelAllDownloads();
    }


    /*
     * ************************
     * Service binding
     * ************************
     */
    private void bindService() {
        mServiceBindRequested = true;
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later,
        // not within this call.
        mContext.bindService(getServiceIntent(), mConnection, Context.BIND_AUTO_CREATE);
    }

    private Intent getServiceIntent() {
        return new Intent(mContext, DownloadService.class);
    }

    private boolean isServiceBound() {
        return mDownloadService != null;
    }

    void unbindService() {
        // Unbinding happens whenever a bind was requested, even before the connection arrives or
        // after onServiceDisconnected.
        if (mServiceBindRequested) {
            mServiceBindRequested = false;
            mContext.unbindService(mConnection);
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Logger.v(TAG, ">> DownloadService connected");
            mDownloadService = ((DownloadService.DownloadServiceBinder) binder).getService();
            if (mInitCallback != null) {
                mInitCallback.onServiceInit();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.v(TAG, "<< DownloadService disconnected");
            mDownloadService = null;
        }
    };

    private interface IServiceInitCallback {
        void onServiceInit();
    }


    /*
     * ************************
     *   Track offline state
     * ************************
     */
    public OfflineState getPlayableOfflineState(PlayablePojo playable) {
        // A finished file is checked first, so a playable with a complete file reports OFFLINE
        // even if it is also queued again.
        return (isMediaAvailableOffline(playable)) ? OfflineState.OFFLINE
                : (isDownloadingOrQueued(playable)) ? OfflineState.DOWNLOADING : OfflineState.NOT_OFFLINE;
    }

    /**
     * Is the playable currently downloading or scheduled to download?
     */
    public boolean isDownloadingOrQueued(PlayablePojo playable) {
        return isDownloading(playable) || isQueuedForDownload(playable);
    }

    public boolean isDownloading(PlayablePojo playable) {
        // While bound, the service is asked by download id; otherwise a sibling file named
        // "<path>_tmp" is taken to mean a download is in progress.
        return (isServiceBound()) ? mDownloadService.isCurrentlyDownloading(DownloadService.getDownloadIdHelper(playable))
                : new File(getPathForOfflinePlayable(playable) + "_tmp").exists();
    }

    public boolean isQueuedForDownload(PlayablePojo playable) {
        // A task built from the playable alone, used only as a lookup key, so a match depends on
        // DownloadTask equality rather than on object identity.
        DownloadTask lightDownloadTask = DownloadPlayableTask.getLightComparableTask(playable);
        return (isServiceBound()) ? mDownloadService.isQueued(lightDownloadTask) || mPendingDownloads.contains(lightDownloadTask)
                : mPendingDownloads.contains(lightDownloadTask);
    }

    public boolean isMediaAvailableOffline(PlayablePojo playable) {
        File downloadedFile = new File(getPathForOfflinePlayable(playable));
        // A zero-length file counts as not offline.
        return downloadedFile.exists() && downloadedFile.length() > 0;
    }

    //convenience method
    public boolean isMediaAvailableOfflineOrDownloading(PlayablePojo playable) {
        return isMediaAvailableOffline(playable) || isDownloading(playable);
    }



    /*
     * ************************
     *       Public API
     * ************************
     */
     public void saveForOffline(PlayablePojo playable) {
         if (playable != null) {
             // The public mutators only submit work and return at once; a null playable is ignored
             // without error.
             mDownloadTasksExecutor.submit(new DownloadServiceInteraction(playable, TaskAction.DOWNLOAD_SINGLE_ITEM));
         }
    }

    public void saveForOffline(PlayableDb playableDb) {
        saveForOffline(PlayableFactory.getPlayablePojo(playableDb));
    }

    public void saveForOffline(List<PlayablePojo> playables) {
        // Null or empty lists are dropped without submitting a task.
        if (playables != null && playables.size() != 0) {
            mDownloadTasksExecutor.submit(new DownloadServiceInteraction(playables, TaskAction.DOWNLOAD_ITEMS));
        }
    }

    public void removeFromOffline(PlayablePojo playable) {
        if (playable != null) {
            mDownloadTasksExecutor.submit(new DownloadServiceInteraction(playable, TaskAction.DELETE_SINGLE_ITEM));
        }
    }

    public void removeFromOffline(PlayableDb playableDb) {
        removeFromOffline(PlayableFactory.getPlayablePojo(playableDb));
    }


    public void removeFromOffline(List<PlayablePojo> playables) {
        if (playables != null && playables.size() != 0) {
            mDownloadTasksExecutor.submit(new DownloadServiceInteraction(playables, TaskAction.DELETE_ITEMS));
        }
    }

    public void cancelDownload(PlayablePojo playable) {
        if (playable != null) {
            mDownloadTasksExecutor.submit(new DownloadServiceInteraction(playable, TaskAction.CANCEL_SINGLE_DOWNLOAD));
        }
    }

    public void cancelDownloads(List<PlayablePojo> playables) {
        if (playables != null && playables.size() != 0) {
            mDownloadTasksExecutor.submit(new DownloadServiceInteraction(playables, TaskAction.CANCEL_DOWNLOADS));
        }
    }

    /** Pause all queued and current downloads */
    public void pauseDownloads()  {
        // Has an effect only if the service is bound when the task runs; pending tasks are not
        // paused.
        mDownloadTasksExecutor.submit(new DownloadServiceInteraction(TaskAction.PAUSE_DOWNLOADS));
    }

    /** If there are paused downloads, resume them */
    public void resumeDownloads() {
        mDownloadTasksExecutor.submit(new DownloadServiceInteraction(TaskAction.RESUME_DOWNLOADS));
    }

    /**
     * Clears the pending list and, if bound, tells the service to cancel, all later on the
     * executor thread.
     */
    public void cancelAllDownloads() {
        mDownloadTasksExecutor.submit(new DownloadServiceInteraction(TaskAction.CANCEL_ALL_DOWNLOADS));
    }



    /*
     * ************************
     *        Handle Files
     * ************************
     */

    /**
     * Be sure all bound service activity, service stop or start, downloads, etc.
     * have been stopped before calling this
     */
    public long removeAllOfflineMediaFiles(boolean resetService) {
        if (resetService) {
            // stopAndReset only drops queued requests and submits a cancel-all that runs later on
            // the executor thread, which is why the caller must already have stopped download
            // activity.
            stopAndReset();
        }
        // Returns the number of bytes that StorageUtils reports as deleted.
        long deletedBytes = StorageUtils.deleteDirectoryContents(getPlayableDownloadFolder());
        Logger.d(TAG, "Deleted " + StorageUtils.readableFileSize(deletedBytes));
        return deletedBytes;
    }

    public long getSizeOfOfflinePlayables() {
        return StorageUtils.getSizeOfRecursive(getPlayableDownloadFolder());
    }

    public String getPlayableDownloadFolderPath() {
        return getPlayableDownloadFolder().getAbsolutePath();
    }

    public String getPathForOfflinePlayable(@NonNull PlayablePojo playable) {
        return getPathForOfflinePlayable(getPlayableDownloadFolderPath(), playable);
    }

    /**
     * Offline files are named after the playable's offline id
     */
    public static String getPathForOfflinePlayable(String downloadFolderPath, PlayablePojo playable) {
        // With folder path F and offline id X the file is F/X, and isDownloading looks for
        // F/X_tmp.
        return downloadFolderPath + File.separator + getOfflinePlayableId(playable);
    }

    /**
     * First tries to find stable non-overlapping ids. If those aren't available it tries to update the offline item based on the Library Data Source and finally
     * It settles for ids that are less stable but will work.
     */
    public static String getOfflinePlayableId(PlayablePojo playable) {
        String ret = FansSdkHelper.AlsatiaMedia.getCollectionId(playable);
        if (TextUtils.isEmpty(ret)) {
            if (LibraryDataManager.isInit()) {
                // The collection id is read again after the cache update, because updateItem can
                // change what the playable reports.
                LibraryDataManager.get().getCacheHelper().updateItem(playable);
                ret = FansSdkHelper.AlsatiaMedia.getCollectionId(playable);
                if (TextUtils.isEmpty(ret)) {
                    ret = FansSdkHelper.AlsatiaMedia.getStableIdHelper(playable);
                }
            }
            else {
                // Without an initialized LibraryDataManager, the cache step is skipped and the
                // stable-id helper is used directly.
                ret = FansSdkHelper.AlsatiaMedia.getStableIdHelper(playable);
            }
        }
        return ret;
    }

    public File getPlayableDownloadFolder() {
        // getDir creates the directory when it is missing, so re-fetching here restores the folder
        // if it has been deleted.
        if (mPlayableDownloadFolder == null  ||  !mPlayableDownloadFolder.exists()) {
             mPlayableDownloadFolder =  mContext.getDir(PLAYABLES_FOLDER, Context.MODE_PRIVATE);
        }
        return mPlayableDownloadFolder;
    }

    public long getAvailableSpaceForDownloads() {
        return getPlayableDownloadFolder().getUsableSpace();
    }

    /**
     * Check if there is sufficient space to allow for downloads
     */
    public boolean hasEnoughStorageForDownloads() {
        // For example, 150 MB of usable space gives false and 300 MB gives true.
        return getAvailableSpaceForDownloads() >= MIN_BYTES_AVAILABLE_TO_ALLOW_DOWNLOADS;
    }

    public int getNumberOfOfflinePlayables() {
        // File.list returns null when the folder can't be listed, hence the 0 fallback; the filter
        // leaves out "_tmp" partial downloads.
        String[] playables = getPlayableDownloadFolder().list(getPlayablesFilter());
        return playables != null ? playables.length : 0;
    }

    private FilenameFilter getPlayablesFilter() {
        if (mPlayablesFilter == null) {
            mPlayablesFilter = new PlayableFileFilter();
        }
        return mPlayablesFilter;
    }

    /**
     * When the "sync over cellular" preference changes, pending downloads may now be allowed to run.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only this key triggers work, and only when the preference becomes true; turning it
            // off leaves pending tasks waiting.
            if ("prefs_key_save_offline_cellular".equals(key)) {
                if (mUserPrefsReader.isSyncOverMobileData(true)) {
                    //this is called from the ui thread and the change isn't instantaneous
                    //added a small delay
                    mSchedulerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler's thread one second later, not on the download
                            // executor.
                            tryToSchedulePendingDownloads();
                        }
                    }, 1000);
                }
            }
        }
    };

    /**
     * Download pre conditions might change, check queued downloads and attempt to schedule them if downloads are allowed.
     * @return true=some where scheduled. false=no.
     */
    private boolean tryToSchedulePendingDownloads() {
        boolean ret=false;
        synchronized (mPendingDownloads) {
        // Needs the service bound, something pending, a network connection and either mobile data
        // allowed or a non-mobile connection. For example, on cellular with the preference off,
        // the tasks stay pending until Wi-Fi or the preference change.
        if (isServiceBound() && !mPendingDownloads.isEmpty() && downloadPreConditionsCheck()) {  //queued downloads before binding will go through this path, ex: the user queues several downloads before the service is bound.
            mDownloadService.enqueueDownloads(mPendingDownloads);
            // Enqueue and clear happen under the same lock, so a task added from another thread
            // can't slip in between and be dropped unsent.
            mPendingDownloads.clear();
            ret = true;
            Logger.i(TAG, "Scheduled previously pending downloads to run");
        }
        }
        return ret;
    }

    //listen for connectivity changes to schedule pending downloads
    @Subscribe
    public void onConnectivityChange(ConnectionChangeEv ev) {
        //only a change to enabled state can trigger a download.
        tryToSchedulePendingDownloads();
    }

    /**
     * @return true=can download
     */
    private boolean downloadPreConditionsCheck() {
        //needs a connection, and mobile data only if the user allows it
        return mConnectivityWire.isNetworkConnected()
                && (mUserPrefsReader.isSyncOverMobileData(false) || !mConnectivityWire.isMobileConnection());
    }



    /*
     * ************************
     *       Service calls
     * ************************
     */

    /**
     * Goes through the Service if its bound, else adds the action to a pending queue that is checked when the service is ready
     */
    private void saveForOfflineInternal(PlayablePojo playable) {

        // Runs on the executor thread; a playable already on disk or mid-download is skipped, but
        // one that is only queued is not caught by this check.
        if (isMediaAvailableOfflineOrDownloading(playable)) {
            Logger.v(TAG, playable.title + " is already available offline or currently downloading. Ignoring...");
            return;
        }

        if (FansSdkHelper.Playable.isDownloadable(playable)) {
            // The access token is read now and carried by the task, including while it waits in
            // the pending list.
            DownloadPlayableTask dpt = new DownloadPlayableTask(playable, getPlayableDownloadFolderPath(), EncoreSdk.get().getAccessToken());
            if (isServiceBound() && downloadPreConditionsCheck()) {
                Logger.i(TAG, "Queueing for download: " + playable);
                mDownloadService.enqueueDownload(dpt);
            }
            else {
                Logger.i(TAG, "Queueing for download (pending) : " + playable);
                // Pending tasks are sent later by tryToSchedulePendingDownloads.
                synchronized (mPendingDownloads) { mPendingDownloads.add(dpt); }
            }
        }
        else {
            Logger.d(TAG, "This song  (" + playable.title + ") isn't downloadable (no audio stream?)");
        }
    }


    /**
     * Goes through the Service if its bound, else adds the action to a pending queue that is checked when the service is ready
     */
    private void saveForOfflineInternal(List<PlayablePojo> playables) {

         //todo filter by available storage space;

        ArrayList<DownloadTask> dts = new ArrayList<>(playables.size());
        // Applies the same per-item filters as the single-item version; non-downloadable playables
        // are only logged.
        for (PlayablePojo playable : playables) {
            if (isMediaAvailableOfflineOrDownloading(playable)) {
                Logger.v(TAG, playable.title + " is already available offline or currently downloading. Ignoring...");
                continue;
            }

            if (FansSdkHelper.Playable.isDownloadable(playable)) {
                DownloadPlayableTask dpt = new DownloadPlayableTask(playable, getPlayableDownloadFolderPath(), EncoreSdk.get().getAccessToken());
                dts.add(dpt);
            }
            else {
                Logger.d(TAG, "This song  (" + playable.title + ") isn't downloadable (no audio stream?)");
            }
        }

        int totalDownloads = dts.size();
        if (totalDownloads > 0) {
            // The whole filtered batch goes either to the service or to the pending list; it is
            // never split between them.
            if (isServiceBound() && downloadPreConditionsCheck()) {
                Logger.i(TAG, "Queueing " + totalDownloads + " playables for download");
                mDownloadService.enqueueDownloads(dts);
            }
            else {
                Logger.i(TAG, "Queueing for download (pending) : " + totalDownloads + " playables");
                synchronized (mPendingDownloads) { mPendingDownloads.addAll(dts); }
            }
        }
    }

    /**
     * Returns true only when the file existed at the check. When called from the executor thread,
     * cancelDownload submits a new task, so that cancel runs after this delete has finished.
     */
    private boolean removeFromOfflineInternal(PlayablePojo playable, boolean cancelPending, boolean sendEvent) {
        boolean deleted = true;
        if (cancelPending) {
            cancelDownload(playable);
        }
        File downloadedFile = new File(getPathForOfflinePlayable(playable));
        if (downloadedFile.exists()) {
            downloadedFile.delete();
            Logger.i(TAG, "Deleted offline file: " + FansSdkHelper.Playable.getDisplayArtist(playable) + " > " + FansSdkHelper.Playable.getDisplayTitle(playable));
            if (sendEvent) {
                // With sendEvent set, one event with a count of 1 is posted, and only when a file
                // existed.
                EventBus.get().postOnMainThread(new MediaFileRemovedEv(1));
            }
        }
        else {
            deleted = false;
            Logger.v(TAG, "File wasn't offline");
        }
        return deleted;
    }

    private int removeFromOfflineInternal(List<PlayablePojo> playables, boolean cancelPending) {
        // Events are suppressed per item so that one MediaFileRemovedEv carries the total; for
        // example, 3 of 5 files present gives one event with count 3, and none present gives no
        // event.
        int deletedFiles = 0;
        for (PlayablePojo playable : playables) {
            if (removeFromOfflineInternal(playable, cancelPending, false)) {
                deletedFiles ++;
            }
        }
        if (deletedFiles > 0) {
            EventBus.get().postOnMainThread(new MediaFileRemovedEv(deletedFiles));
        }
        return deletedFiles;
    }

    //cancel download
    private void cancelDownloadInternal(PlayablePojo playable) {
        //remove from pending (non started) downloads
        DownloadTask playableDownloadTask = DownloadPlayableTask.getLightComparableTask(playable);
        // Removing from the pending list covers tasks that never reached the service; the service
        // cancel below covers those that did.
        synchronized (mPendingDownloads) { mPendingDownloads.remove(playableDownloadTask); }

        if (isServiceBound()) {
            mDownloadService.cancelDownload(playableDownloadTask);
        }
    }

    private void cancelDownloadInternal(List<PlayablePojo> playables) {
        //remove from pending (non started) downloads
        List<DownloadTask> itemsToCancel = new ArrayList<>(playables.size());
        for (PlayablePojo playable : playables) {
            itemsToCancel.add(DownloadPlayableTask.getLightComparableTask(playable));
        }
        // removeAll matches by task equality, the same way as the single-item cancel.
        synchronized (mPendingDownloads) { mPendingDownloads.removeAll(itemsToCancel); }

        if (isServiceBound()) {
            mDownloadService.cancelDownloads(itemsToCancel);
        }
    }

    private void cancelAllDownloadsInternal() {
        //cancel pending downloads
        synchronized (mPendingDownloads) { mPendingDownloads.clear(); }

        if (isServiceBound()) {
            mDownloadService.cancelAllDownloads();
        }
    }

    private void pauseDownloadsInternal() {
        if (isServiceBound()) {
            mDownloadService.pauseDownloads();
        }
    }

    private void resumeDownloadsInternal() {
        if (isServiceBound()) {
            mDownloadService.resumeDownloads();
        }
    }

    /**
     * One queued request; the constructor throws IllegalArgumentException on the caller's thread
     * when an action is paired with the wrong kind of constructor, before anything reaches the
     * executor.
     */
    private class DownloadServiceInteraction implements Runnable {

        final List<PlayablePojo> items;
        final PlayablePojo singleActionItem;
        final TaskAction action;

        public DownloadServiceInteraction(@NotNull List<PlayablePojo> items, TaskAction action) {
            if (items == null) {
                throw new IllegalArgumentException("items can't be null");
            }
            if (action == TaskAction.DOWNLOAD_SINGLE_ITEM  ||  action == TaskAction.CANCEL_SINGLE_DOWNLOAD  ||  action == TaskAction.DELETE_SINGLE_ITEM) {
                throw new IllegalArgumentException("Action " + action + " must use the single item constructor");
            }
            this.items = items;
            this.singleActionItem = null;
            this.action = action;
        }

        public DownloadServiceInteraction(@NotNull PlayablePojo item, TaskAction action) {
            if (item == null) {
                throw new IllegalArgumentException("item can't be null");
            }

            if (action == TaskAction.DOWNLOAD_ITEMS  ||  action == TaskAction.CANCEL_DOWNLOADS  ||  action == TaskAction.DELETE_ITEMS) {
                throw new IllegalArgumentException("Action " + action + " must use the list constructor");
            }
            this.items = null;
            this.singleActionItem = item;
            this.action = action;
        }

        public DownloadServiceInteraction(TaskAction action) {
            if (action != TaskAction.CANCEL_ALL_DOWNLOADS  &&  action != TaskAction.PAUSE_DOWNLOADS  &&  action != TaskAction.RESUME_DOWNLOADS) {
                throw new IllegalArgumentException("This constructor is reserved for the CANCEL_ALL_DOWNLOADS, PAUSE_DOWNLOADS or RESUME_DOWNLOADS actions");
            }
            this.items = null;
            this.singleActionItem = null;
            this.action = action;
        }

        @Override
        public void run() {
            // Runs on the executor thread; the delete actions pass cancelPending=true, so each
            // removal also submits a cancel for that playable.
            switch (action) {
                case DOWNLOAD_SINGLE_ITEM:
                    saveForOfflineInternal(singleActionItem);
                    break;
                case CANCEL_SINGLE_DOWNLOAD:
                    cancelDownloadInternal(singleActionItem);
                    break;
                case DELETE_SINGLE_ITEM:
                    removeFromOfflineInternal(singleActionItem, true, true);
                    break;
                case DOWNLOAD_ITEMS:
                    saveForOfflineInternal(items);
                    break;
                case CANCEL_DOWNLOADS:
                    cancelDownloadInternal(items);
                    break;
                case DELETE_ITEMS:
                    removeFromOfflineInternal(items, true);
                    break;
                case CANCEL_ALL_DOWNLOADS:
                    cancelAllDownloadsInternal();
                    break;
                case PAUSE_DOWNLOADS:
                    pauseDownloadsInternal();
                    break;
                case RESUME_DOWNLOADS:
                    resumeDownloadsInternal();
                    break;
            }
        }
    }


    /**
     * Grouped by constructor: single-item actions, list actions, then actions that take no items.
     */
    enum TaskAction {
        DOWNLOAD_SINGLE_ITEM,
        CANCEL_SINGLE_DOWNLOAD,
        DELETE_SINGLE_ITEM,

        DOWNLOAD_ITEMS,
        CANCEL_DOWNLOADS,
        DELETE_ITEMS,

        CANCEL_ALL_DOWNLOADS,
        PAUSE_DOWNLOADS,
        RESUME_DOWNLOADS
    }

    /**
     * Result of getPlayableOfflineState; a finished file takes priority over DOWNLOADING.
     */
    public enum OfflineState {
        OFFLINE,
        DOWNLOADING,
        NOT_OFFLINE
    }


}
