package com.alsatia.encore.utils;

/**
 * Listener that reports success and error events from an asynchronous task
 *
 */
public interface AsyncListener<Result> {

    /**
     * callback reporting success
     *
     * @param result operation result
     */
    public abstract void onSuccess(Result result);

    /**
     * callback reporting failure
     */
    public abstract void onFailed();

}
