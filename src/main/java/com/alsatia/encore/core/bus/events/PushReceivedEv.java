package com.alsatia.encore.core.bus.events;

/**
 * Simple event to indicate we received a push.
 */
public class PushReceivedEv {

    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public PushReceivedEv() {
    }
}
