package com.alsatia.android.encoreui.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executors with named threads, a chosen rejection policy, and optionally idle threads that end.
 */
public class ExecutorsHelper {

    /** How long an idle single thread lives when it may time out. */
    private static final long SINGLE_THREAD_KEEP_ALIVE_SECONDS = 30L;

    /**
     * Threads are named "name-1", "name-2"... and are daemons, so they never keep the process
     * alive on their own.
     */
    public static ThreadFactory getThreadFactoryHelper(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + mCount.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static ExecutorService newSingleThreadExecutor(RejectedExecutionHandler handler) {
        return newSingleThreadExecutor(false, handler, Executors.defaultThreadFactory());
    }

    public static ExecutorService newSingleThreadExecutor(RejectedExecutionHandler handler, ThreadFactory threadFactory) {
        return newSingleThreadExecutor(false, handler, threadFactory);
    }

    /**
     * One thread runs the tasks in submission order. The handler decides what happens to a task
     * the executor refuses (for example once it is shut down).
     *
     * @param idleable true lets the thread end after a while without work; a new one starts with
     *                 the next task
     */
    public static ExecutorService newSingleThreadExecutor(boolean idleable, RejectedExecutionHandler handler,
                                                          ThreadFactory threadFactory) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
                SINGLE_THREAD_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory, handler);
        executor.allowCoreThreadTimeOut(idleable);
        return executor;
    }

    /**
     * A pool of up to nThreads threads that end after keepAliveTime without work.
     */
    public static ThreadPoolExecutor newIdleableThreadExecutor(int nThreads, long keepAliveTime, TimeUnit unit,
                                                               ThreadFactory threadFactory) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(nThreads, nThreads, keepAliveTime, unit,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
