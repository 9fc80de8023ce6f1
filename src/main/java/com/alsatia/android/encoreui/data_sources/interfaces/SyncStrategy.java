package com.alsatia.android.encoreui.data_sources.interfaces;

public interface SyncStrategy {

    /**
     * Shortest poll timeout, in milliseconds: 5 * 1000 = 5000.
     */
    public static final int MIN_TIMEOUT = 5 * 1000; // 5 sec

    /**
     * Determine if this strategy requires to poll the data source periodically.
     *
     * @return true if it needs the polling, false otherwise.
     */
    public boolean requiresPeriodicPoll();

    /**
     * Determine the pooling period for the parent data source.
     *
     * @param meteredConnection Whether the device is on a metered connection.
     * @return A value in millis indicating the timeout.
     */
    public long getPeriodicPollTimeout(final boolean meteredConnection);

}
