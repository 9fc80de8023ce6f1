/*
 * A sync strategy that switches periodic polling off.
 */
package com.alsatia.android.encoreui.data_sources.sync;

import com.alsatia.android.encoreui.data_sources.interfaces.SyncStrategy;

public class NoSync implements SyncStrategy {
    @Override
    public boolean requiresPeriodicPoll() {
        return false;
    }

    @Override
    public long getPeriodicPollTimeout(boolean meteredConnection) {
        // Returned for metered and unmetered connections alike; it is below
        // SyncStrategy.MIN_TIMEOUT of 5000 ms.
        return -1;
    }
}
