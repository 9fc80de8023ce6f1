/*
 * Runs a requester over many items in batches, or over a paged source page by page, either on an
 * executor or inline, and hands the gathered results back on the thread that started the call.
 * call feeds chunks of at most limitPerRequest items from a caller-owned list to a Requester,
 * removing each chunk once it succeeds. getAll asks a GetAllRequester for successive pages until
 * the reported total is reached or a page comes back empty. Each builds a Runnable that collects
 * responses and ends by posting one outcome to a Handler on the caller's Looper, which runs
 * onPreResultCallback, then onFinished or onFailed, then onPostResultCallback.
 */
package com.alsatia.encore.core.sdk;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.alsatia.encore.utils.ExecutorMgr;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ApiHelper {
    private static final String TAG = ApiHelper.class.getSimpleName();

    /**
     * With async true the work goes to the shared pool from ExecutorMgr; with false the whole loop
     * runs inline before returning, but the callbacks are still posted and so run afterwards.
     */
    public static <Request, Response> void call(
            int limitPerRequest, List<Request> items, Requester<Request, Response> requester, boolean async) {

        call(limitPerRequest, items, requester, async ? ExecutorMgr.getThreadPoolExecutor() : null);
    }

    public static <Request, Response> void call(
            int limitPerRequest, List<Request> items, Requester<Request, Response> requester,
            @Nullable ExecutorService executor) {

        // Built on the calling thread, so that thread needs a Looper, since the no-argument
        // Handler constructor throws without one; all callbacks later run there.
        Handler callerHandler = new Handler();
        Runnable callRunnable = getCallRunnable(limitPerRequest, items, requester, callerHandler);
        if (executor != null) executor.submit(callRunnable);
        else callRunnable.run();
    }

    @NonNull
    private static <Request, Response> Runnable getCallRunnable(
            final int limitPerRequest, final List<Request> items, final Requester<Request, Response> requester,
            final Handler callerHandler) {

        return new Runnable() {
            @Override
            public void run() {
                List<Response> response = new ArrayList<Response>();

                // A null list fails with an empty response and no exception; an empty list skips
                // the loop and succeeds with an empty response.
                if (items == null) {
                    onFinished(false, response, null);
                } else {
                    // Each pass removes the batch it sent, so the list drains and the loop ends;
                    // this needs limitPerRequest of at least 1. Example: 250 items with limit 100
                    // go out as batches of 100, 100, then 50.
                    while (items.size() > 0) {
                        List<Request> itemsToRequest;
                        if (items.size() > limitPerRequest) {
                            // subList is a view of the list's head, so clearing it below removes
                            // those items from the caller's list.
                            itemsToRequest = items.subList(0, limitPerRequest);
                        } else {
                            itemsToRequest = items;
                        }

                        try {
                            response.addAll(requester.run(itemsToRequest));
                        } catch (Exception e) {
                            Logger.e(TAG, "Request failed: " + e.getMessage());
                            e.printStackTrace();
                            // Partial responses still reach onFailed, and the failing batch and
                            // all later items stay in items because they were never cleared.
                            onFinished(false, response, e);
                            return;
                        }

                        itemsToRequest.clear();
                    }

                    onFinished(true, response, null);
                }
            }

            private void onFinished(final boolean success, @NonNull final List<Response> response, final Exception e) {
                callerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requester.onPreResultCallback();
                        if (success) requester.onFinished(response);
                        else requester.onFailed(response, e);
                        requester.onPostResultCallback();
                    }
                });
            }
        };
    }

    public static <Response> void getAll(
            final int limitPerRequest, final GetAllRequester<Response> requester, boolean async) {

        getAll(limitPerRequest, requester, async ? ExecutorMgr.getThreadPoolExecutor() : null);
    }

    public static <Response> void getAll(
            final int limitPerRequest, final GetAllRequester<Response> requester,
            @Nullable ExecutorService executor) {

        Handler callerHandler = new Handler();
        Runnable callRunnable = getGetAllRunnable(limitPerRequest, requester, callerHandler);
        if (executor != null) executor.submit(callRunnable);
        else callRunnable.run();
    }

    @NonNull
    private static <Response> Runnable getGetAllRunnable(
            final int limit, final GetAllRequester<Response> requester, final Handler callerHandler) {

        return new Runnable() {
            @Override
            public void run() {
                List<Response> response = new ArrayList<Response>();

                // A total of -1 means not known yet, which forces the first request. After that,
                // each page's reported total decides whether to continue, and an empty page stops.
                int offset = 0;
                int total = -1;
                while (total < 0 || offset < total) {
                    try {
                        // A page comes paired with the reported total; a null total fails on
                        // unboxing and is reported through onFailed like any other exception.
                        Pair<List<Response>, Integer> result = requester.run(limit, offset);
                        response.addAll(result.first);
                        // The next offset is the count gathered so far, so short pages skip
                        // nothing. With limit 50 and total 120, pages start at 0, 50 and 100, and
                        // the last page of 20 brings offset to 120, ending the loop.
                        offset = response.size();
                        total = result.second;
                        if (result.first.isEmpty()) break;
                    } catch (Exception e) {
                        Logger.e(TAG, "Request failed: " + e.getMessage());
                        e.printStackTrace();
                        onFinished(false, response, e);
                        return;
                    }
                }

                onFinished(true, response, null);
            }

            private void onFinished(final boolean success, @NonNull final List<Response> response, final Exception e) {
                callerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requester.onPreResultCallback();
                        if (success) requester.onFinished(response);
                        else requester.onFailed(response, e);
                        requester.onPostResultCallback();
                    }
                });
            }
        };
    }

    /**
     * Checked failure that requesters may throw; the runnables catch any Exception, not only this
     * one.
     */
    @SuppressWarnings("serial")
    public static class OperationFailedException extends Exception {
        public OperationFailedException() {
        }

        public OperationFailedException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static abstract class Requester<Request, Response> {
        /**
         * Receives one batch, which is a view into the caller's list and is cleared after run
         * returns, so it must not be kept.
         */
        public abstract List<Response> run(List<Request> items) throws OperationFailedException;

        /**
         * Override to define operations needed before calling callbacks.
         * This is executed on the caller's thread.
         */
        public void onPreResultCallback() {}

        /**
         * Override to define operations needed after calling callbacks.
         * This is executed on the caller's thread.
         */
        public void onPostResultCallback() {}

        protected abstract void onFinished(@NonNull List<Response> response);

        /**
         * Gets the responses of batches that succeeded before the failure; e is null when items
         * was null.
         */
        protected abstract void onFailed(@NonNull List<Response> response, Exception e);
    }

    /**
     * The sort given at construction is passed unchanged to every page request.
     */
    public static abstract class GetAllRequester<Response> {
        private String sort;

        public GetAllRequester() {
            sort = null;
        }

        public GetAllRequester(String sort) {
            this.sort = sort;
        }

        public final Pair<List<Response>, Integer> run(int limit, int offset) throws OperationFailedException {
            return run(limit, offset, sort);
        }

        /**
         * Returns at most limit items starting at offset, paired with the total item count.
         */
        protected abstract Pair<List<Response>, Integer> run(
                int limit, int offset, @Nullable String sort) throws OperationFailedException;

        /**
         * Override to define operations needed before calling callbacks.
         * This is executed on the caller's thread.
         */
        public void onPreResultCallback() {}

        /**
         * Override to define operations needed after calling callbacks.
         * This is executed on the caller's thread.
         */
        public void onPostResultCallback() {}

        protected abstract void onFinished(@NonNull List<Response> response);

        protected abstract void onFailed(@NonNull List<Response> response, Exception e);
    }
}
