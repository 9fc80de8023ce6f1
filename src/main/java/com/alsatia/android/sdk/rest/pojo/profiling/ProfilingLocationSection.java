package com.alsatia.android.sdk.rest.pojo.profiling;

/**
 * Model class to hold information on a location.
 */
public class ProfilingLocationSection {
    /**
     * The most recent known user's location.
     */
    ProfilingLocation recent;

    /**
     * The user's home location.
     */
    ProfilingLocation home;

    /**
     * Empty constructor for GSON.
     */
    public ProfilingLocationSection() { }

    /**
     * Initializes the location POJO with the given locations.
     * @param recent Most recent known user's location. Optional, can be null
     * @param home   The User's home location. Optional, can be null
     */
    public ProfilingLocationSection(ProfilingLocation recent, ProfilingLocation home) {
        // Both references are stored as given, without copying, and either may be null.
        this.recent = recent;
        this.home = home;
    }
}
