package com.alsatia.android.sdk.rest.pojo.profiling;

import com.alsatia.android.sdk.rest.pojo.CoordsPojo;
import com.alsatia.android.sdk.utils.location.EncoreLocation;
import com.google.gson.annotations.SerializedName;

/**
 * Model class to hold information on a location.
 */
public class ProfilingLocation {
    /**
     * Code of the country.
     */
    @SerializedName("country")
    String countryCode;

    /**
     * The name of the city (optional).
     */
    @SerializedName("location")
    String     city;

    /**
     * The coordinates in combo.
     */
    CoordsPojo geoPoint;

    /**
     * Empty constructor for GSON.
     */
    public ProfilingLocation() { }

    /**
     * Builds a simple location POJO with the given location (optional).
     * @param location Location to wrap.
     */
    public ProfilingLocation (EncoreLocation location) {
        // A null location leaves country, city and coordinates all null, so callers can pass an
        // unknown location straight through.
        if (location != null) {
            countryCode = location.getCountryCode();
            city = location.getCity();
            // Coordinates are passed latitude first, then longitude.
            geoPoint = new CoordsPojo(location.getLat(), location.getLon());
        }
    }
}
