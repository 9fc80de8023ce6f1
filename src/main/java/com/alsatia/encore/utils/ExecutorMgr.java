/*
 * Hands out one process-wide thread pool, built lazily by ExecutorsHelper and built again if a
 * caller has shut it down.
 */
package com.alsatia.encore.utils;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared pool for short background jobs (db reads, geocoding, paged api calls).
 */
public class ExecutorMgr {

    /**
     * The core count is clamped to the range 2 to 4, so one core gives 2 threads and eight cores
     * give 4.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
    private static final long KEEP_ALIVE_SECONDS = 30L;

    private static ThreadPoolExecutor sThreadPoolExecutor;

    public static synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (sThreadPoolExecutor == null || sThreadPoolExecutor.isShutdown()) {
            sThreadPoolExecutor = ExecutorsHelper.newIdleableThreadExecutor(POOL_SIZE, KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS, ExecutorsHelper.getThreadFactoryHelper("ExecutorMgr"));
        }
        return sThreadPoolExecutor;
    }
}
