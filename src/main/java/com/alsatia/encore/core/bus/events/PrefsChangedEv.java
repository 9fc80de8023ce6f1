package com.alsatia.encore.core.bus.events;

/**
 * Event to signal that shared preferences have changed.
 */
public class PrefsChangedEv {

}
