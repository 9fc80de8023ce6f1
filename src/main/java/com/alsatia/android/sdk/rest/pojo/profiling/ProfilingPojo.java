package com.alsatia.android.sdk.rest.pojo.profiling;

import com.alsatia.android.sdk.utils.location.EncoreLocation;

/**
 * Model class to hold profiling information.
 */
public class ProfilingPojo {
    /**
     * The user's location info (optional). Can be null
     */
    ProfilingLocationSection location;

    /**
     * Empty constructor for GSON.
     */
    public ProfilingPojo() { }

    /**
     * Initializes the profiling POJO with the user's location optionally.
     * @param recent Most recent known user's location. Optional, can be null
     */
    public ProfilingPojo(EncoreLocation recent) {
        // With no recent location the whole location section is null, not a section with two null
        // entries.
        if (recent == null) {
            location = null;
        } else {
            // This constructor fills only the recent location. Home is always null here.
            location = new ProfilingLocationSection(new ProfilingLocation(recent), null);
        }
    }
}
