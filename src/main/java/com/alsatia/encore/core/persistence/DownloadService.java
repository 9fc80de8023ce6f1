/*
 * Runs queued download tasks on a small pool of worker threads, counts queued and finished
 * downloads, and shows a single notification for progress, pause, cancel and error states. Callers
 * bind through DownloadServiceBinder and enqueue tasks into mQueue, which every worker thread
 * receives when it is created. Results arrive as DownloadFinishedEv on the event bus and update
 * the finished or total counter; once the two counters match, the notification is dismissed and
 * all counters and pause flags are reset. Connectivity events and the cellular preference set the
 * static pause flags that the static condition checks expose to other code. Cancelling everything
 * stops the workers, empties the queue, resets state and starts fresh workers.
 */
package com.alsatia.encore.core.persistence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EncoreBus;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.events.DownloadErrorEv;
import com.alsatia.encore.core.bus.events.DownloadFinishedEv;
import com.alsatia.encore.core.bus.events.DownloadsCanceledEv;
import com.alsatia.encore.core.bus.events.DownloadsPausedEv;
import com.alsatia.encore.core.bus.events.DownloadsStateEv;
import com.alsatia.encore.core.bus.events.PrefsChangedEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadService extends Service {

    public static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Broadcast actions for the notification's delete intent and its cancel button;
     * initBroadcastReceivers registers a receiver for both.
     */
    private static final String NOTIFICATION_ACTION_DOWNLOADS_DISMISSED =
            "com.alsatia.encore.intent.action.NOTIFICATION_ACTION_DOWNLOADS_DISMISSED";
    private static final String NOTIFICATION_ACTION_CANCEL_DOWNLOADS =
            "com.alsatia.encore.intent.action.CANCEL_DOWNLOADS";

    /**
     * Used by enqueueDownloads to limit state events: for 250 tasks, events are posted only at
     * indexes 0, 10, 100, 200 and 249.
     */
    private static final int NOTIFY_DOWNLOAD_TOTALS_THRESHOLD = 100;
    /**
     * Every notification uses this id, so each new one replaces the previous one.
     */
    private static final int DOWNLOAD_NOTIFICATION_ID = 112;
    public static final int MAX_CONCURRENT_THREADS = 2;

    /**
     * With a limit of 1, a failed playable is re-enqueued at most once until resetState clears
     * mPlayableRetries.
     */
    private static final int MAX_RETRIES_PER_DOWNLOAD = 1;
    
    /**
     * Because this is true, a batch in which total equals finished removes the notification
     * instead of leaving a completion message.
     */
    private static final boolean DISMISS_NOTIFICATION_WHEN_COMPLETED = true;

    UserPrefsWrapper mUserPrefsWrapper;
    private NotificationManager mNotificationManager;
    /**
     * Last notification built; getDownloadNotification returns it again when the total is 0, so it
     * can be null before anything is built.
     */
    private volatile Notification mNotification;
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationCompat.Builder mNoActionNotificationBuilder;
    private DownloadsPausedEv.DlPauseReason mPauseReason;
    /**
     * These flags are static so the static checks areDownloadConditionsMet and areDownloadsPaused
     * can read them without a service instance.
     */
    private static boolean sDownloadOnCellData;
    private static boolean sDownloadsPaused = false;
    /**
     * Set only by an explicit pause request and cleared by resumeDownloads or resetState; while it
     * is set, connectivity changes cannot resume downloads.
     */
    private static boolean sDownloadsPausedExplicitly = false;
    private PendingIntent mOpenAppPi;
    private PendingIntent mDismissedPi;
    private PendingIntent mCancelDownloadsPi;
    /**
     * Set when the user swipes the notification away; progress and pause updates are then skipped
     * until resetState clears it.
     */
    private boolean mDownloadsNotificationDismissed = false;
    private boolean mWorkerThreadsInit = false;
    /**
     * Retry counts keyed by getDownloadIdHelper, consulted in onDownloadFinished.
     */
    private HashMap<String, Integer> mPlayableRetries = new HashMap<>();
    private static ConnectivityWire sConnectivityWire;

    private final IBinder mBinder = new DownloadServiceBinder();

    /**
     * Never reset, so workers created after a restart get new numbers (3 and 4 after the first
     * pair).
     */
    private AtomicInteger mThreadsNumber = new AtomicInteger(0);
    private AtomicInteger mTotalDownloads = new AtomicInteger(0);
    private AtomicInteger mFinishedDownloads = new AtomicInteger(0);

    private final BlockingQueue<DownloadTask> mQueue = new LinkedBlockingQueue<DownloadTask>();
    private final ArrayList<DownloadWorkerThread> mWorkers =
            new ArrayList<DownloadWorkerThread>(MAX_CONCURRENT_THREADS);

    /**
     * The URL is passed as the task id to the worker class's static lookup.
     */
    public boolean isCurrentlyDownloading(final String pUrl) {
        return DownloadWorkerThread.isProcessingTaskWithId(pUrl);
    }

    /**
     * Checks only the waiting queue, using the task's equals; a task a worker is already running
     * is not found.
     */
    public boolean isQueued(DownloadTask pTask) {
        return mQueue.contains(pTask);
    }

    @SuppressWarnings("unused")
    public class DownloadServiceBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Order matters: sConnectivityWire must exist before initUserPrefs, because updatePrefs runs a
     * connectivity check, and the pending intents must exist before the notification builders use
     * them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, ">> DownloadService created");
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        sConnectivityWire = ConnectivityWire.getInstance();

        initUserPrefs();
        initPendingIntents();
        initBroadcastReceivers();
        initNotificationBuilder();
        initWorkers();

        EventBus.get().register(this);
        // Clears any notification left over with the same id.
        dismissDownloadNotification();
    }

    private void initUserPrefs() {
        mUserPrefsWrapper = UserPrefsWrapper.getInstance(getApplicationContext());
        updatePrefs();
        mUserPrefsWrapper.registerOnSharedPreferenceChangeListener(mPrefsListener);
    }

    /**
     * Re-running the connectivity check makes a preference change take effect at once; for
     * example, turning off cellular while on mobile data pauses with WAITING_FOR_WIFI.
     */
    private void updatePrefs() {
        sDownloadOnCellData = mUserPrefsWrapper.getBoolean(
                "prefs_key_save_offline_cellular", false);
        forceDownloadConditionsCheckRun();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mUserPrefsWrapper != null) {
            mUserPrefsWrapper.unregisterOnSharedPreferenceChangeListener(mPrefsListener);
        }

        EventBus.get().unregister(this);

        // Passing true tells the workers to disregard the task they were processing when
        // interrupted.
        shutdownWorkers(true);

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is ignored.
            unregisterReceiver(mNotificationReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        dismissDownloadNotification();
        Logger.i(TAG, "<< DownloadService destroyed");
    }

    private void initPendingIntents() {
        Intent openAppIntent = AppUtils.getReopenAppIntent(getApplicationContext());
        mOpenAppPi = PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mDismissedPi = PendingIntent.getBroadcast(this, 0, new Intent(NOTIFICATION_ACTION_DOWNLOADS_DISMISSED), PendingIntent.FLAG_UPDATE_CURRENT);
        mCancelDownloadsPi = PendingIntent.getBroadcast(this, 0, new Intent(NOTIFICATION_ACTION_CANCEL_DOWNLOADS), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void initBroadcastReceivers() {
        IntentFilter notificationsFilter = new IntentFilter(NOTIFICATION_ACTION_CANCEL_DOWNLOADS);
        notificationsFilter.addAction(NOTIFICATION_ACTION_DOWNLOADS_DISMISSED);
        registerReceiver(mNotificationReceiver, notificationsFilter);
    }

    private void initNotificationBuilder() {
        mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setOngoing(false)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setColor(getResources().getColor(R.color.color_accent))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(mOpenAppPi)
                .setDeleteIntent(mDismissedPi)
                .addAction(R.drawable.ic_notification_close, getString(R.string.common_common_cancel), mCancelDownloadsPi)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        mNoActionNotificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setOngoing(false)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setColor(getResources().getColor(R.color.color_accent))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentIntent(mOpenAppPi)
                .setDeleteIntent(mDismissedPi)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }

    /**
     * The flag makes this idempotent; it starts MAX_CONCURRENT_THREADS workers that all share
     * mQueue.
     */
    private void initWorkers() {
        if (!mWorkerThreadsInit) {
            Logger.d(TAG, "Booting workers");
            mWorkerThreadsInit = true;
            for (int i = 0; i < MAX_CONCURRENT_THREADS; i++) {
                DownloadWorkerThread workerThread = new DownloadWorkerThread(mThreadsNumber.incrementAndGet(), mQueue);
                workerThread.start();
                mWorkers.add(workerThread);
            }
        }
    }

    /**
     * Workers are flagged to stop and interrupted, then dropped from mWorkers, so
     * cancelDownloadHelper no longer reaches them.
     */
    private void shutdownWorkers(boolean cancelOngoingTask) {
        if (mWorkerThreadsInit) {
            Logger.d(TAG, "Shutting down workers");
            for (DownloadWorkerThread worker : mWorkers) {
                worker.setRunning(false);
                worker.setDisregardInterruptedTask(cancelOngoingTask);
                worker.interrupt();
            }
            mWorkers.clear();
            mWorkerThreadsInit = false;
        }
    }

    /*
     * API
     */

    public boolean enqueueDownload(final DownloadTask pPlayable) {
        return enqueueDownloadHelper(pPlayable, true, true);
    }

    /**
     * Returns true only if the task was added; it is rejected when storage is insufficient or an
     * equal task is already queued.
     */
    private boolean enqueueDownloadHelper(final DownloadTask pPlayable, boolean updateTotalsCount, boolean postUpdateEv) {
        boolean res = false;
        if (areEnqueueDownloadConditionsMet() && !mQueue.contains(pPlayable)) {
            res = mQueue.offer(pPlayable);
            if (updateTotalsCount && res) {
                // postUpdateEv is passed for both the event and the notification refresh, so the
                // notification updates only when an event is posted.
                updateTotalDownloads(true, postUpdateEv, postUpdateEv);
            }
        }
        return res;
    }

    public void enqueueDownloads(final List<DownloadTask> pPlayables) {
        // An empty list does nothing; each task still increments the total, but only the chosen
        // indexes post an event.
        int notifThreshold = NOTIFY_DOWNLOAD_TOTALS_THRESHOLD; // don't spam the View
        for (int i = 0; i < pPlayables.size(); i++) {
            enqueueDownloadHelper(pPlayables.get(i), true,
                    i == (notifThreshold / 10) || i % notifThreshold == 0 || i == pPlayables.size() - 1);
        }
    }

    public boolean cancelDownload(final DownloadTask task) {
        return cancelDownloadHelper(task, true);
    }

    /**
     * Only the last task's cancellation may post a state event; returns true if any task was
     * removed or cancelled.
     */
    public boolean cancelDownloads(final List<DownloadTask> pTasks) {
        boolean changes = false;
        for (int i = 0; i < pTasks.size(); i++) {
            if (cancelDownloadHelper(pTasks.get(i), i == pTasks.size() - 1)) {
                changes = true;
            }
        }
        return changes;
    }

    private boolean cancelDownloadHelper(final DownloadTask task,
                                         final boolean postUpdateEv) {
        // A task still in the queue is removed and the total decremented; a task already running
        // is cancelled through its worker, and the counts are left unchanged on this path.
        boolean canceled = mQueue.remove(task);
        if (!canceled) {
            // check if it's being processed
            for (DownloadWorkerThread worker : mWorkers) {
                if (worker.cancelDownloadIfTask(task)) {
                    canceled = true;
                    break;
                }
            }
        } else {
            updateTotalDownloads(false, postUpdateEv, postUpdateEv);
        }
        return canceled;
    }

    public void pauseDownloads() {
        pauseDownloadsInternal(DownloadsPausedEv.DlPauseReason.EXPLICIT_REQUEST);
    }

    /**
     * Clears only the explicit flag, then re-evaluates connectivity, which either resumes or keeps
     * downloads paused with a network reason.
     */
    public void resumeDownloads() {
        if (sDownloadsPausedExplicitly) {
            sDownloadsPausedExplicitly = false;
            forceDownloadConditionsCheckRun();
        }
    }

    /**
     * An existing explicit pause is not overridden, but a network pause can change its reason, for
     * example from NO_CONNECTION to WAITING_FOR_WIFI; the event and notification appear only while
     * the total is above 0.
     */
    private void pauseDownloadsInternal(final DownloadsPausedEv.DlPauseReason reason) {
        if (reason == DownloadsPausedEv.DlPauseReason.EXPLICIT_REQUEST) {
            sDownloadsPausedExplicitly = true;
        }
        if (!sDownloadsPaused || !sDownloadsPausedExplicitly) {
            if (!sDownloadsPaused) {
                Logger.d(TAG, "Pausing downloads");
            } else {
                Logger.d(TAG, "Updating pause reason");
            }
            sDownloadsPaused = true;
            mPauseReason = reason;
            if (isDownloadInProgress()) {
                EventBus.get().postOnMainThread(new DownloadsPausedEv(reason, true));
                if (!mDownloadsNotificationDismissed) {
                    displayDownloadsPausedNotification(reason);
                }
            }
        }
    }

    /**
     * Does nothing while an explicit pause is active; otherwise it clears the pause and restores
     * the progress notification.
     */
    private void resumeDownloadsInternal() {
        if (!sDownloadsPausedExplicitly) {
            sDownloadsPaused = false;
            Logger.d(TAG, "Resuming downloads");
            if (isDownloadInProgress()) {
                EventBus.get().postOnMainThread(new DownloadsPausedEv(mPauseReason, false));
                if (!mDownloadsNotificationDismissed) {
                    notifyNotificationChanged(getDownloadNotification(mFinishedDownloads.get(), mTotalDownloads.get()));
                }
            }
        }
    }

    public void cancelAllDownloads() {
        cancelAllDownloads(true);
    }

    /**
     * The in-progress state is read before resetState zeroes the counters, so the canceled notice
     * is requested only if something was downloading.
     */
    private void cancelAllDownloads(boolean displayCanceledNotification) {
        Logger.d(TAG, "Canceling all ongoing downloads by interrupting the download threads.\n" +
                "Warnings and exceptions ahead..brace yourselves!");

        boolean downloadsInProgress = isDownloadInProgress();

        // Workers are stopped before the queue is emptied, and new ones are started at the end so
        // later enqueues are still processed.
        shutdownWorkers(true);
        mQueue.clear();

        resetState();

        EncoreBus bus = EventBus.get();
        displayCanceledNotification = displayCanceledNotification && downloadsInProgress;
        bus.postOnMainThread(new DownloadsCanceledEv(displayCanceledNotification));

        // restart worker threads
        initWorkers();
    }

    /**
     * Also clears both pause flags, so finishing or cancelling a batch ends an explicit pause; the
     * next connectivity check may pause again.
     */
    private void resetState() {
        mTotalDownloads.set(0);
        mFinishedDownloads.set(0);
        mPlayableRetries.clear();
        sDownloadsPausedExplicitly = false;
        sDownloadsPaused = false;
        mDownloadsNotificationDismissed = false;
    }

    private boolean isDownloadInProgress() {
        return mTotalDownloads.get() > 0;
    }

    /**
     * A decrement never goes below 0; the finished check runs even at a total of 0 after a
     * decrement, so for total 3 and finished 2, one failure brings total to 2, which matches
     * finished, dismisses the notification and resets state.
     */
    private int updateTotalDownloads(boolean pIncrement, boolean pPostUpdateEv,
                                     boolean pUpdateState) {
        int newValue;
        if (pIncrement) {
            newValue = mTotalDownloads.incrementAndGet();
        } else {
            if (mTotalDownloads.get() <= 0) {
                mTotalDownloads.set(0);
                newValue = 0;
            } else {
                newValue = mTotalDownloads.decrementAndGet();
            }
        }

        if (pPostUpdateEv) {
            EncoreBus bus = EventBus.get();
            bus.postOnMainThread(getDownloadsStateEv(false));
        }

        updateStateAndCheckIfDownloadsFinished(!pIncrement, pUpdateState);

        return newValue;
    }

    /**
     * Finished is capped at the current total.
     */
    private int updateFinishedDownloads(boolean pIncrement, boolean pPostUpdateEv, boolean pUpdateState) {
        int newValue;
        if (pIncrement) {
            newValue = mFinishedDownloads.incrementAndGet();
        } else {
            newValue = mFinishedDownloads.decrementAndGet();
        }

        if (newValue > mTotalDownloads.get()) { // sanity check
            mFinishedDownloads.set(mTotalDownloads.get());
        }

        if (pPostUpdateEv) {
            EncoreBus bus = EventBus.get();
            bus.postOnMainThread(getDownloadsStateEv(false));
        }

        updateStateAndCheckIfDownloadsFinished(!pIncrement, pUpdateState);

        return newValue;
    }

    /**
     * On an increment that leaves the total at 0, nothing happens; otherwise matching counts
     * dismiss the notification (when displayNotification is true) and always reset state.
     */
    private void updateStateAndCheckIfDownloadsFinished(boolean allowZeroTotalUpdate, boolean displayNotification) {
        int total = mTotalDownloads.get();
        int finished = mFinishedDownloads.get();
        if (allowZeroTotalUpdate || total > 0) {

            if (displayNotification) {
                if (total == finished) {
                    if (DISMISS_NOTIFICATION_WHEN_COMPLETED) {
                        dismissDownloadNotification();
                    } else {
                        notifyNotificationChanged(getDownloadNotification(finished, total));
                    }
                } else if (!mDownloadsNotificationDismissed) {
                    notifyNotificationChanged(getDownloadNotification(finished, total));
                }
            }

            if (total == finished) {
                resetState();
            }
        }
    }

    /**
     * Three cases: max 0 returns the last notification, progress equal to max builds a completion
     * message, anything else builds a progress bar whose ticker is shown only when progress is 0.
     */
    private Notification getDownloadNotification(int progress, int max) {
        if (max == 0) {
            return mNotification;
        }
        if (max > 0 && max == progress) {
            String text = getResources().getQuantityString(
                    R.plurals.common_android_notification_download_finished_text, progress, progress);
            return getMessageNotification(getString(R.string.common_android_download_complete), text, text);
        }
        mNotificationBuilder.setContentTitle(getString(R.string.fans_collection_saving))
                .setContentText(getResources().getQuantityString(R.plurals.common_android_download_progress, max, progress, max))
                .setProgress(max, progress, false)
                .setOngoing(false)
                .setTicker(progress == 0 ? getString(R.string.fans_collection_saving) : null);
        mNotification = mNotificationBuilder.build();
        return mNotification;
    }

    /**
     * Cancels the current notification first, then builds a message with the done icon, no
     * progress bar and no cancel action.
     */
    private Notification getMessageNotification(String title, String content, String ticker) {
        dismissDownloadNotification();
        mNoActionNotificationBuilder
                .setContentTitle(title)
                .setContentText(content)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setTicker(ticker);
        mNotification = mNoActionNotificationBuilder.build();
        return mNotification;
    }

    /**
     * An IllegalStateException from the manager is logged and swallowed, so notification failures
     * never stop download handling.
     */
    private void notifyNotificationChanged(Notification pNotification) {
        try {
            mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, pNotification);
        } catch (IllegalStateException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    private void dismissDownloadNotification() {
        try {
            mNotificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
        } catch (IllegalStateException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    private Notification getDefaultCanceledNotification() {
        return getMessageNotification(getString(R.string.common_android_download_canceled), null, getString(R.string.common_android_download_canceled));
    }

    private Notification getDefaultErrorNotification() {
        return getMessageNotification(
                getString(R.string.common_android_download_failed), null, getString(R.string.common_android_download_failed));
    }

    /*
     * EVENT BUS
     */

    @Subscribe
    public void onSharedPrefsChanged(final PrefsChangedEv pEv) {
        updatePrefs();
    }

    /**
     * Otto calls the producer when a subscriber registers, giving it the current counts as a
     * sticky event.
     */
    @Produce
    public DownloadsStateEv produceDownloadEv() {
        return getDownloadsStateEv(true);
    }

    private DownloadsStateEv getDownloadsStateEv(final boolean isSticky) {
        return new DownloadsStateEv(mFinishedDownloads.get(), mTotalDownloads.get(),
                areDownloadsPaused(), isSticky);
    }

    /**
     * On failure with no playable, the total is decremented; if storage is short or the total is
     * already 0, nothing changes.
     */
    @Subscribe
    public void onDownloadFinished(final DownloadFinishedEv pEv) {
        if (pEv.wasSuccessful()) {
            updateFinishedDownloads(true, true, true);

        } else {
            PlayablePojo playable = pEv.getPlayable();
            Logger.w(TAG, "Download finished unsuccessfully: " + playable);
            if (playable == null) {
                updateTotalDownloads(false, true, true);
            } else if (areEnqueueDownloadConditionsMet() && mTotalDownloads.get() > 0) {
                if (!pEv.retryIfFailed()) {
                    Logger.d(TAG, "Download failed but there's no point in retrying now: " +
                            "just decreasing total download count");
                    updateTotalDownloads(false, true, true);
                } else {
                    String id = getDownloadIdHelper(playable);
                    Integer retries = mPlayableRetries.get(id);
                    boolean attemptNewRetry =
                            (retries == null || retries < MAX_RETRIES_PER_DOWNLOAD);
                    if (attemptNewRetry
                            && DbHelper.isMarkedSyncForOffline(DbHelper.getDbIdHelper(playable))) {
                        // With no earlier retry, the count becomes 1; the next failure finds 1,
                        // which is not below MAX_RETRIES_PER_DOWNLOAD, so the total is decremented
                        // instead.
                        int retriesCount = (retries != null ? retries + 1 : 1);
                        Logger.d(TAG, "This playable is still marked for sync, offering back to queue. Starting retry: " + retriesCount);
                        mPlayableRetries.put(id, retriesCount);
                        // Re-enqueued without incrementing the total, because the failed download
                        // is still counted in it.
                        enqueueDownloadHelper(new DownloadPlayableTask(playable,
                                PersistenceManager.getInstance().getPlayableDownloadFolderPath(),
                                EncoreSdk.get().getAccessToken()), false, false);
                    } else {
                        if (attemptNewRetry) {
                            Logger.d(TAG, "This playable is no longer marked for sync: " +
                                    "decreasing total download count");
                        } else {
                            Logger.d(TAG, "Reached max retries count: " +
                                    "just decreasing total download count");
                        }
                        updateTotalDownloads(false, true, true);
                    }
                }
            }
        }
    }

    /**
     * Cancels without the canceled notice, because the error message that follows uses the same
     * notification id.
     */
    @Subscribe
    public void onDownloadsError(DownloadErrorEv ev) {
        cancelAllDownloads(false);
        // error 1: not enough storage space
        if (ev.getError() == 1) {
            notifyNotificationChanged(getMessageNotification(
                    getString(R.string.common_android_download_failed),
                    getString(R.string.common_android_not_enough_space),
                    getString(R.string.common_android_not_enough_space_ticker)
            ));
        } else {
            Logger.w(TAG, "Unimplemented error scenario: " + ev.getError());
            notifyNotificationChanged(getDefaultErrorNotification());
        }
    }

    @Subscribe
    public void onDownloadsCanceled(DownloadsCanceledEv ev) {
        if (ev.shouldShowNotification()) {
            notifyNotificationChanged(getDefaultCanceledNotification());
        }
    }

    @Subscribe
    public void onConnectivityChange(final ConnectionChangeEv connectionChangeEv) {
        handleConnectivityChange(connectionChangeEv);
    }

    /**
     * A null event is ignored; disconnected pauses with NO_CONNECTION, mobile without cellular
     * permission pauses with WAITING_FOR_WIFI, and any other connection resumes.
     */
    private void handleConnectivityChange(final ConnectionChangeEv connectivityWire) {
        if (connectivityWire != null) {
            final boolean isNowConnected = connectivityWire.isConnected();
            final boolean isMobileConnection = connectivityWire.isMobileConnection();
            if (isNowConnected) {
                if (isMobileConnection) {
                    if (sDownloadOnCellData) {
                        resumeDownloadsInternal();
                    } else {
                        pauseDownloadsInternal(DownloadsPausedEv.DlPauseReason.WAITING_FOR_WIFI);
                    }
                } else {
                    resumeDownloadsInternal();
                }
            } else {
                pauseDownloadsInternal(DownloadsPausedEv.DlPauseReason.NO_CONNECTION);
            }
        }
    }

    /**
     * Uses the wire's current connection state rather than waiting for the next change event.
     */
    private void forceDownloadConditionsCheckRun() {
        handleConnectivityChange(sConnectivityWire.getConnectionChangeEv());
    }

    /**
     * Each pause reason builds a message that replaces the progress notification; an explicit
     * pause shows only the title.
     */
    private void displayDownloadsPausedNotification(DownloadsPausedEv.DlPauseReason pPauseReason) {
        switch (pPauseReason) {
            case NO_CONNECTION: {
                notifyNotificationChanged(getMessageNotification(
                        getString(R.string.common_android_download_paused),
                        getString(R.string.common_android_waiting_for_data_connection),
                        null
                ));
                break;
            }
            case WAITING_FOR_WIFI: {
                notifyNotificationChanged(getMessageNotification(
                        getString(R.string.common_android_download_paused),
                        getString(R.string.common_android_waiting_for_wifi),
                        null
                ));
                break;
            }
            case EXPLICIT_REQUEST: {
                notifyNotificationChanged(getMessageNotification(
                        getString(R.string.common_android_download_paused),
                        null,
                        null
                ));
                break;
            }
        }
    }

    /**
     * Reacts only to the cellular-download key; PrefsChangedEv on the bus also leads to
     * updatePrefs.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if ("prefs_key_save_offline_cellular".equals(key)) {
                        updatePrefs();
                    }
                }
            };

    /**
     * The cancel button dismisses the notification and cancels everything, and DownloadsCanceledEv
     * then shows the canceled notice through onDownloadsCanceled if something was in progress.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case NOTIFICATION_ACTION_CANCEL_DOWNLOADS:
                    dismissDownloadNotification();
                    cancelAllDownloads();
                    break;
                case NOTIFICATION_ACTION_DOWNLOADS_DISMISSED:
                    mDownloadsNotificationDismissed = true;
                    break;
            }
        }
    };

    /**
     * Enqueuing depends only on available storage, not on connectivity or pause state.
     */
    public static boolean areEnqueueDownloadConditionsMet() {
        return PersistenceManager.getInstance().hasEnoughStorageForDownloads();
    }

    /**
     * Downloads may run only when not paused, the network is connected, and either the connection
     * is not mobile or cellular downloads are allowed.
     */
    public static boolean areDownloadConditionsMet() {
        final ConnectivityWire wire = getConnectivityWire();
        return !areDownloadsPaused() && wire.isNetworkConnected() &&
                (sDownloadOnCellData || !wire.isMobileConnection());
    }

    public static boolean areDownloadsPaused() {
        return sDownloadsPaused || sDownloadsPausedExplicitly;
    }

    public static String getDownloadIdHelper(PlayablePojo pPlayable) {
        return FansSdkHelper.AlsatiaMedia.getStableIdHelper(pPlayable);
    }

    /**
     * Fetched lazily so the static checks work even before onCreate has run.
     */
    private static ConnectivityWire getConnectivityWire() {
        if (sConnectivityWire == null) {
            sConnectivityWire = ConnectivityWire.getInstance();
        }
        return sConnectivityWire;
    }
}
