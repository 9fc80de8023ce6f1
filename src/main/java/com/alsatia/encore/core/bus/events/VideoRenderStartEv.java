package com.alsatia.encore.core.bus.events;

/**
 * Posted when video rendering starts
 */
public class VideoRenderStartEv {

    /**
     * No payload; the arrival of the event is the signal.
     */
    public VideoRenderStartEv() {

    }
}
