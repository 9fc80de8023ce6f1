/*
 * Runs a worker thread that keeps taking download tasks from a shared blocking queue, streams each
 * URL over HTTP into a temporary file beside the destination, and renames that file into place
 * when the stream ends. Before it takes a task, the loop waits while the download service reports
 * that its conditions are not met. While streaming, it waits while downloads are paused and stops
 * when the current task is canceled. Each task being handled is recorded in a static map keyed by
 * download id, which is shared by all workers and guarded by one lock, so other code can ask
 * whether an id is in progress. Results for playable tasks are posted on the main thread, and an
 * interrupt ends the loop, can re-queue the current task, and deletes partial files.
 */
package com.alsatia.encore.core.persistence;

import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.DownloadErrorEv;
import com.alsatia.encore.core.bus.events.DownloadFinishedEv;
import com.alsatia.encore.utils.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class DownloadWorkerThread extends Thread {

    /**
     * Bytes copied per read from the response stream into the temporary file.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * A read that stalls this long raises SocketTimeoutException, which is reported as a failed
     * result rather than treated as a shutdown.
     */
    private static final long READ_TIMEOUT_SECS = 15;
    private static final long CONNECTION_TIMEOUT_SECS = 20;

    // Sleep timeouts
    private static final long PAUSE_SLEEP_TIMEOUT = 1000;
    /**
     * Delay between re-checks while the download service says downloads cannot start.
     */
    private static final long PRE_CONDITIONS_SLEEP_TIMEOUT = 2000;

    // Tasks currently being processed by the download threads, keyed by download id
    private static HashMap<String, DownloadTask> sCurrentTasks = new HashMap<>(2);
    /**
     * Guards access to sCurrentTasks, which is static and shared by every worker thread.
     */
    private static final Object tasksLock = new Object();

    // Config values
    final int mThreadNumber;
    /**
     * One client per thread; requests are tagged with this thread so cleanUp can cancel only this
     * thread's calls.
     */
    private OkHttpClient mHttpClient;
    /**
     * Shared with the other workers; take() blocks until a task arrives, and an interrupt during
     * that wait ends the thread.
     */
    final BlockingQueue<DownloadTask> mQueue;
    /**
     * Checked once per loop iteration, before the next task is taken, so a task already in
     * progress runs to its end.
     */
    boolean mIsRunning = true;
    /**
     * When false, an interrupt puts the current task back on the queue before the thread exits.
     */
    boolean mDisregardInterruptedTasks = true;
    /**
     * Percentage of the current download; e.g. 4096 of 16384 bytes gives (4096/16384f)*100 = 25.
     */
    int mProgressPercent = 0;
    /**
     * Last multiple of 25 that was logged, so each quarter is logged once even though many reads
     * produce the same percentage.
     */
    int mLastPostedProgress = 0;

    // Cached values
    private final String TAG_THREAD_NAME;
    /**
     * Read by cancelDownloadIfTask from other threads; cleared by resetTmpStatus once a task is
     * done.
     */
    DownloadTask mCurrentTask;
    /**
     * mFinalFile is the destination path; mTmpFile is that path with "_tmp" appended and receives
     * the bytes until the copy finishes.
     */
    File mFinalFile, mTmpFile;

    /**
     * Names the thread after its number for logging and sets the client's connect and read
     * timeouts; the thread runs only after start() is called.
     */
    public DownloadWorkerThread(int number,
                                @NotNull BlockingQueue<DownloadTask> downloadQueue){
        mThreadNumber = number;
        mQueue = downloadQueue;
        TAG_THREAD_NAME = DownloadWorkerThread.class.getSimpleName() + mThreadNumber;

        // Init the thread
        setName(TAG_THREAD_NAME);
        setPriority(MAX_PRIORITY);
        mHttpClient = new OkHttpClient();
        mHttpClient.setConnectTimeout(CONNECTION_TIMEOUT_SECS, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(READ_TIMEOUT_SECS, TimeUnit.SECONDS);
        Logger.i(TAG_THREAD_NAME, "Created download thread: " + this);
    }

    @Override
    public void run(){
        try {
            while(mIsRunning) {
                // We can't download right now..
                if(!preConditionsCheck()) {
                    // While conditions are unmet, the thread sleeps and loops back without taking
                    // a task; a canceled current task raises IOException here so the cancellation
                    // can be reported.
                    try {
                        throwIfCanceled();
                        sleep(PRE_CONDITIONS_SLEEP_TIMEOUT);
                        continue;
                    }
                    catch(IOException e){
                        Logger.w(TAG_THREAD_NAME, "Waiting task was canceled..continuing to next task");

                        // Take pre-condition wait aborts as could-not-download-at-all
                        handleIfCanceled(mCurrentTask);
                    }
                }

                // Take next task from queue
                mCurrentTask = mQueue.take();
                // handleTask can throw InterruptedException from its sleeps or from a download cut
                // short by shutdown, which lands in the catch below.
                handleTask(mCurrentTask);
            }
        }
        // Thread disposal
        catch(InterruptedException e){
            Logger.w(TAG_THREAD_NAME, "Download thread interrupted..shutting down: " + this);

            // Attempt to keep the task on the queue
            try {
                // mCurrentTask is null after a task finishes normally, so only a task interrupted
                // mid-handling is offered back; offer() does not block.
                if (null != mCurrentTask && !mDisregardInterruptedTasks) {
                    try {
                        Logger.d(TAG_THREAD_NAME, "Offering current task back to the work queue");
                        mQueue.offer(mCurrentTask);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            finally {
                // Passing true deletes both the temp and the final file, so a partly written
                // download does not stay at the destination.
                cleanUp(true);
            }
        }
    }

    // ************************************************
    // Private
    // ************************************************

    private void resetTmpStatus(){
        // The task leaves the shared map before its reference is cleared; mTmpFile stays set so
        // cleanUp can still delete it.
        removeFromCurrentTasks(mCurrentTask);
        mCurrentTask = null;
        mFinalFile = null;
    }

    private boolean preConditionsCheck(){
        return DownloadService.areDownloadConditionsMet();
    }

    // ************************************************
    // Handle download
    // ************************************************

    private void handleTask(DownloadTask task) throws InterruptedException {
        try {
            addToCurrentTasks(task);
            // A task canceled before it starts is reported as failed, not retryable, and is never
            // downloaded.
            if(handleIfCanceled(task)) {
                return;
            }

            String downloadUrl = task.getDownloadUrl();
            String destinationPath = task.getDestinationFilePath();

            // Check paths are valid
            if (null == downloadUrl || null == destinationPath) {
                // Returns without posting any event, so listeners get no result for a task with a
                // missing URL or path.
                Logger.e(TAG_THREAD_NAME, "Error: download or destination paths are null on task -> " + task);
                return;
            }
            if(task instanceof DownloadPlayableTask) {
                Logger.i(TAG_THREAD_NAME, "Starting download of: " + ((DownloadPlayableTask)task).getDebugName());
            }
            else {
                Logger.i(TAG_THREAD_NAME, "Starting download of: " + task.getDownloadId());
            }

            // Start actual download, and store success status
            DownloadFileResult result = downloadFile(downloadUrl, destinationPath);

            // Reset status
            resetTmpStatus();

            // Dispatch event
            notifyTaskFinished(task, result);
            // After a failure the thread waits one pause interval before it takes the next task.
            if(!result.successful) {
                sleep(PAUSE_SLEEP_TIMEOUT);
            }
        }
        finally {
            // resetTmpStatus has usually cleared mCurrentTask already, which makes this a no-op;
            // it matters when an exception skips the reset.
            removeFromCurrentTasks(mCurrentTask);
        }
    }

    /**
     * Loops until the service stops reporting paused, checking for cancellation every second so a
     * paused task can still be stopped.
     */
    private void waitForResumeIfRequired() throws InterruptedException, IOException {
        while(DownloadService.areDownloadsPaused()) {
            throwIfCanceled();
            sleep(PAUSE_SLEEP_TIMEOUT);
        }
    }

    /**
     * Cancellation is raised as an IOException so the streaming catch handles it like a read error
     * and deletes the temp file.
     */
    private void throwIfCanceled() throws IOException {
        if (null != mCurrentTask && mCurrentTask.isCanceled()) {
            throw new IOException("DownloadTask was canceled");
        }
    }

    /**
     * Returns true after posting the canceled result and clearing the current-task state; callers
     * then skip any further work.
     */
    private boolean handleIfCanceled(DownloadTask task) {
        boolean handled = false;
        if (null != task && task.isCanceled()) {
            notifyTaskFinished(task, getCanceledTaskResult());
            resetTmpStatus();
            handled = true;
        }
        return handled;
    }

    /**
     * Only playable tasks produce an event; other task types finish without one.
     */
    private void notifyTaskFinished(DownloadTask task, DownloadFileResult result) {
        if(task instanceof DownloadPlayableTask) {
            EventBus.get().postOnMainThread(new DownloadFinishedEv(((DownloadPlayableTask)task).getPlayable(),
                    result.successful,
                    result.retryIfFailed));
        }
    }

    /**
     * Reports success only when the whole body was copied and renamed into place; the second flag
     * tells listeners whether a retry makes sense. It throws InterruptedException when I/O was
     * interrupted by shutdown rather than by a timeout.
     */
    private DownloadFileResult downloadFile(String downloadUrl, String destinationPath) throws InterruptedException {
        // Check download url is ok
        try {
            // The URL is parsed only to reject a malformed one before any connection is made.
            new URL(downloadUrl);
        } catch (MalformedURLException e) {
            Logger.e(TAG_THREAD_NAME, "MalformedURLException: download url is malformed > dismissed");
            // No point in retrying a malformed url..
            return new DownloadFileResult(false, false);
        }
        Logger.v(TAG_THREAD_NAME, "Downloading file w/url: " + downloadUrl);
        mFinalFile = new File(destinationPath);                            // Overwrite to final download file
        mTmpFile = new File(destinationPath + "_tmp"); // Write to temp file while downloading

        try {
            // Connect
            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .header("Accept-Encoding", "identity")       // deactivate GZIP
                    .tag(this)
                    .build();
            // Blocks until the response headers arrive or a timeout expires.
            Response response = mHttpClient.newCall(request).execute();
            // A non-2xx code such as 404 closes the body and fails without retry.
            if(!response.isSuccessful()) {
                Logger.w(TAG_THREAD_NAME, "Download request response was unsuccessful: " + response.code());
                response.body().close();
                return new DownloadFileResult(false, false);
            }

            // Verify we don't have an existing download
            long totalSize = response.body().contentLength();
            Logger.d(TAG_THREAD_NAME, "Response code: " + response.code() + "; isRedirect? "+ response.isRedirect() + "; Download size: " + StorageUtils.readableFileSize(totalSize));
            // An existing file whose length equals a known positive Content-Length counts as
            // already downloaded. If the length is unknown (-1) or does not match, the file is
            // deleted and fetched again.
            if(mFinalFile.exists()){
                if(totalSize > 0 && totalSize == mFinalFile.length()) {
                    Logger.d(TAG_THREAD_NAME, "Output file already exists. Skipping download.");
                    response.body().close();
                    return DownloadFileResult.getSuccessResult();
                }
                else {
                    mFinalFile.delete();
                }
            }

            // Checked again because the request above may have blocked for some time.
            if(null != mCurrentTask && mCurrentTask.isCanceled()) {
                response.body().close();
                return getCanceledTaskResult();
            }

            // Write to TEMP file until download is completed successfully
            if(mTmpFile.exists()){
                mTmpFile.delete();
            }
            mTmpFile.createNewFile();

            // Verify we have enough storage space
            long availableSpace = mTmpFile.getUsableSpace();
            // mTmpFile was just created empty, so this compares the full expected size with the
            // free space on its volume; e.g. 500 MB needed against 300 MB free posts the storage
            // error event.
            if(totalSize - mTmpFile.length() > availableSpace){
                Logger.e(TAG_THREAD_NAME, "No storage space available -> available space: " + availableSpace + "; fileSize: " + totalSize);
                EventBus.get().postOnMainThread(new DownloadErrorEv(1));
                response.body().close();
                return new DownloadFileResult(false, false);
            }

            // Start writing
            FileOutputStream output = new FileOutputStream(mTmpFile);
            InputStream input = new BufferedInputStream(response.body().byteStream());
            int length;
            int total = 0;
            byte data[] = new byte[BUFFER_SIZE];

            try {
                // Start streaming
                while ((length = input.read(data)) > 0) {
                    output.write(data, 0, length);
                    total += length;
                    mProgressPercent = (int) ((total / (float) totalSize) * 100);

                    if (mProgressPercent != mLastPostedProgress) {
                        // Progress is logged only when the percentage lands exactly on a multiple
                        // of 25.
                        if ((mProgressPercent % 25) == 0) {
                            mLastPostedProgress = mProgressPercent;
                            Logger.v(TAG_THREAD_NAME, "Progress: " + mProgressPercent + "%");
                        }
                    }

                    // Check this task was paused or canceled for some reason
                    waitForResumeIfRequired();
                    throwIfCanceled();
                }
            }
            // Note: these exceptions are caught here as we're already streaming
            // any other unhandled exception thrown should abort
            catch (IOException e) {
                Logger.e(TAG_THREAD_NAME, "Error during download: " + e);
                e.printStackTrace();
                mTmpFile.delete();
                // An InterruptedIOException that is neither a socket timeout nor carries the
                // message "timeout" is treated as shutdown and ends the worker. Anything else
                // returns a failed result, never marked retryable for a canceled task.
                if (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)
                        && !"timeout".equalsIgnoreCase(e.getMessage())) {
                    // The download is aborted because of a SHUTDOWN..
                    // We need to cancel this thread
                    throw new InterruptedException();
                }
                else {
                    // Read timed out or other download error
                    return new DownloadFileResult(false, !(null != mCurrentTask && mCurrentTask.isCanceled()) && shouldRetryFromDownloadError(e));
                }
            }
            finally {
                // Clean up
                output.close();
                // Both streams are closed and the progress counters reset whatever the outcome.
                input.close();
                mProgressPercent = 0;
                mLastPostedProgress = 0;
            }

            // Move the temp file to its final destination
            if(!mFinalFile.exists()) {
                mFinalFile.createNewFile();
            }
            boolean moveSuccess = mTmpFile.renameTo(mFinalFile);
            if(moveSuccess) {
                Logger.d(TAG_THREAD_NAME, "Download completed successfully to: " + destinationPath);
            }
            else {
                Logger.e(TAG_THREAD_NAME, "Download completed successfully but failed to move file to final destination");
                // A failed rename deletes the final file; the result below is then failed but
                // still marked retryable.
                mFinalFile.delete();
            }

            return new DownloadFileResult(moveSuccess, true);
        }
        catch (IOException e) {
            // Reached for failures outside the streaming loop, such as connecting, creating files
            // or closing streams; both files are deleted.
            Logger.e(TAG_THREAD_NAME, "Error during connection: " + e.getMessage());
            e.printStackTrace();
            mTmpFile.delete();
            mFinalFile.delete();
            // Unlike the streaming catch, only the exception type decides here: any
            // InterruptedIOException other than SocketTimeoutException counts as shutdown.
            if(e instanceof InterruptedIOException &&
                    !(e instanceof SocketTimeoutException) ) {
                // The download is aborted because of a SHUTDOWN..
                // We need to cancel this thread
                throw new InterruptedException();
            }
            else {
                // Timed out or other connection error
                return new DownloadFileResult(false, shouldRetryFromDownloadError(e));
            }
        }
    }

    /**
     * Cancels in-flight calls tagged with this thread and deletes the temp file. With true it also
     * deletes the final file, and in both cases the current task leaves the shared map.
     */
    private void cleanUp(boolean cleanTmpAndFinal) {
        if(null != mHttpClient) {
            mHttpClient.cancel(this);
        }
        if (null != mTmpFile) {
            mTmpFile.delete();
        }
        if(cleanTmpAndFinal && null != mFinalFile) {
            mFinalFile.delete();
        }
        removeFromCurrentTasks(mCurrentTask);
    }

    @Override
    protected void finalize() throws Throwable {
        // Passing false keeps the final file and deletes only temporary data.
        cleanUp(false);
        super.finalize();
    }

    // ************************************************
    // Public
    // ************************************************

    public boolean isRunning(){
        return mIsRunning;
    }

    /**
     * Takes effect at the next loop check; a thread blocked in take() keeps waiting until a task
     * arrives or it is interrupted.
     */
    public void setRunning(boolean running){
        mIsRunning = running;
    }

    public void setDisregardInterruptedTask(boolean disregard){
        mDisregardInterruptedTasks = disregard;
    }

    /**
     * Static, so it reports tasks held by any worker thread.
     */
    public static boolean isProcessingTaskWithId(String taskId){
        synchronized(tasksLock) {
            return sCurrentTasks.containsKey(taskId);
        }
    }

    /**
     * It could be that we're processing this task right now.. in that case,
     * cancel the task.
     * @return true if this thread was downloading this task and we canceled it
     */
    public boolean cancelDownloadIfTask(DownloadTask task) {
        // mCurrentTask is read once into a local so the comparison and the cancel use the same
        // task even if the worker replaces it meanwhile; the worker stops at its next isCanceled
        // check.
        boolean thisThreadWasCanceled = false;
        DownloadTask current = mCurrentTask;
        if(null != task && task.equals(current)) {
            current.cancel();
            thisThreadWasCanceled = true;
        }

        return thisThreadWasCanceled;
    }

    private void addToCurrentTasks(DownloadTask task){
        synchronized(tasksLock) {
            // A second task with the same download id replaces the first in the map.
            sCurrentTasks.put(task.getDownloadId(), task);
        }
    }

    private void removeFromCurrentTasks(DownloadTask task){
        if(null != task) {
            synchronized (tasksLock) {
                sCurrentTasks.remove(task.getDownloadId());
            }
        }
    }

    private boolean shouldRetryFromDownloadError(Exception error) {
        // Unknown hosts and interrupted I/O are not retried. SocketTimeoutException extends
        // InterruptedIOException, so a read timeout yields false, while a plain IOException such
        // as a reset connection yields true.
        return (null == error ) || !(error instanceof UnknownHostException) && !(error instanceof InterruptedIOException);
    }

    private DownloadFileResult getCanceledTaskResult() {
        // Canceled tasks fail without a retry.
        return new DownloadFileResult(false, false);
    }

}
