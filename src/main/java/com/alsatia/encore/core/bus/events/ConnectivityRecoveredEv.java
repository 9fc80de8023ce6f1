package com.alsatia.encore.core.bus.events;

/**
 * Tells UI that the networking capabilities of the app have been recovered for sure
 */
public class ConnectivityRecoveredEv {
}
