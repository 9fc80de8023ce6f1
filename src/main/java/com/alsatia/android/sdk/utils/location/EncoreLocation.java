/*
 * Holds a coordinate pair and an optional Android Address, and turns them into readable text. The
 * getters that read the address return null when it is absent. toString combines six-decimal
 * coordinates with the city and country code, filling a null value with "unknown".
 */
package com.alsatia.android.sdk.utils.location;

import android.location.Address;
import android.text.TextUtils;

import org.jetbrains.annotations.Nullable;

public class EncoreLocation {

    private double mLatitude = 0d;
    private double mLongitude = 0d;
    private Address mAddress;


    public EncoreLocation(double lat, double lon, Address address) {
        mLatitude = lat;
        mLongitude = lon;
        mAddress = address;
    }

    public double getLat() {
        return mLatitude;
    }

    public double getLon() {
        return mLongitude;
    }

    @Nullable
    public String getCity() {
        String city;
        // Falls back from locality to sub-admin area to admin area, taking the first that is
        // neither null nor empty; if all three are empty the result can still be null or empty.
        if (mAddress == null)
            city = null;
        else {
            city = mAddress.getLocality();
            if (TextUtils.isEmpty(city))
                city = mAddress.getSubAdminArea();

            if (TextUtils.isEmpty(city))
                city = mAddress.getAdminArea();
        }

        return city;
    }

    @Nullable
    public String getCountry() {
        return mAddress == null ? null : mAddress.getCountryName();
    }

    @Nullable
    public String getCountryCode() {
        return mAddress == null ? null : mAddress.getCountryCode();
    }

    private String getReadableCityCountry() {
        String city = getCity();
        String countryCode = getCountryCode();
        return ((city == null ? "unknown" :  city) + ", " + (countryCode == null ? "unknown" : countryCode));
    }

    @Override
    public String toString() {
        // Example: 48.5, 7.75 with no address gives "48.500000,7.750000 (unknown, unknown)";
        // String.format without a locale uses the default locale, so the decimal separator follows
        // it.
        return String.format("%.6f,%.6f", mLatitude, mLongitude) + " (" + getReadableCityCountry() + ")";
    }
}
