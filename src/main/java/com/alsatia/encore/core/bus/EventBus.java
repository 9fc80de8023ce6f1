package com.alsatia.encore.core.bus;

import com.squareup.otto.ThreadEnforcer;

/**
 * Facilities to send messages over a global event bus
 */
public class EventBus {
    private static EncoreBus sInstance = null;
    /**
     * Built lazily without locking, so the first call should come from the main thread. Plain
     * post() on this bus must also run there.
     */
    public static EncoreBus get() {
        if(sInstance == null) {
            sInstance = new EncoreBus(ThreadEnforcer.MAIN, "EncoreEventBus");
        }
        return sInstance;
    }

    /**
     * The next get() builds a fresh bus with no registered subscribers.
     */
    public static void dispose() {
        sInstance = null;
    }

    private EventBus() {}
}
