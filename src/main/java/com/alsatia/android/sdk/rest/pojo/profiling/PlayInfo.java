package com.alsatia.android.sdk.rest.pojo.profiling;

import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.android.sdk.utils.location.EncoreLocation;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Model class to hold information on a playable's playback.
 */
public class PlayInfo {
    /**
     * ID of the track being played.
     */
    @SerializedName("id")
    String playableId;

    /**
     * ISO8601 date of the time the track started playing.
     */
    @SerializedName("date")
    String isoDate;

    /**
     * Profiling information.
     */
    ProfilingPojo profiling;

    /**
     * Stream information.
     */
    ProfilingStreamPojo stream;

    /**
     * Empty constructor for GSON.
     */
    public PlayInfo() { }

    /**
     * Creates the play info POJO with the given data.
     * @param playId        ID of the playable being played.
     * @param streamType    The type of stream the playable was played within (if any). Can be null
     * @param streamTag     The name of the stream the playable was played within (if any). Can be null
     * @param date          The time at which the playable started playing.
     * @param location      The user's most recent known location. Optional, can be null.
     */
    public PlayInfo(String playId, SdkConstants.StreamType streamType, String streamTag, DateTime date,
            EncoreLocation location) {
        // The profiling section is always created. With a null location, its inner location is
        // null.
        playableId = playId;
        isoDate = DateUtils.getStringFromIso8601(date);
        profiling = new ProfilingPojo(location);

        // Stream info is attached only when there is a type or a tag. Otherwise stream stays null
        // instead of holding an object with two null fields.
        if ((streamType != null) || (streamTag != null)) {
            stream = new ProfilingStreamPojo(streamType, streamTag);
        }
    }
}
