package com.alsatia.android.sdk.rest.pojo.profiling;

import com.alsatia.android.sdk.rest.constants.SdkConstants;

/**
 * Model class to hold stream information.
 */
public class ProfilingStreamPojo {
    /**
     * Type of the source from which the playable was played.
     */
    String type;

    /**
     * Name of the source from which the playable was played.
     */
    String tag;

    /**
     * Empty constructor for GSON.
     */
    public ProfilingStreamPojo() { }

    /**
     * Initializes the stream POJO with the given stream type and tag.
     * @param type The type of stream the playable was played within (if any). Can be null
     * @param tag  The name of the stream the playable was played within (if any). Can be null
     */
    public ProfilingStreamPojo(SdkConstants.StreamType type, String tag) {
        // The type is stored in its toLowerCase() form, and a null type stays null. The tag is
        // kept exactly as given.
        this.type = (type != null) ? type.toLowerCase() : null;
        this.tag = tag;
    }
}
