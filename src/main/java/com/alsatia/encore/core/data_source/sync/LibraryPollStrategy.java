/*
 * Sync strategy that always asks for periodic polling, every four minutes on a metered connection
 * and every two minutes otherwise.
 */
package com.alsatia.encore.core.data_source.sync;

import com.alsatia.android.encoreui.data_sources.interfaces.SyncStrategy;

import java.util.concurrent.TimeUnit;

public class LibraryPollStrategy implements SyncStrategy {
    private static final long METERED_POLL_INTERVAL = TimeUnit.MINUTES.toMillis(4);
    private static final long UNMETERED_POLL_INTERVAL = TimeUnit.MINUTES.toMillis(2);

    @Override
    public boolean requiresPeriodicPoll() {
        return true;
    }

    @Override
    public long getPeriodicPollTimeout(boolean meteredConnection) {
        // Metered connections get twice the interval: 240,000 ms instead of 120,000.
        return meteredConnection ? METERED_POLL_INTERVAL : UNMETERED_POLL_INTERVAL;
    }
}
