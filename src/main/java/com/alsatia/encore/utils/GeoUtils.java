/*
 * Measures the distance between two Android locations along a sphere with the Earth's mean radius,
 * ignoring altitude.
 */
package com.alsatia.encore.utils;

import android.location.Location;

public class GeoUtils {

    private static final double EARTH_RADIUS_M = 6371000d;

    /**
     * Great-circle (haversine) distance in metres between two fixes.
     */
    public static double distanceM(Location from, Location to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // atan2 of sqrt(a) and sqrt(1 - a) gives half the central angle, and doubling it times the
        // radius gives metres. Example: two fixes one degree of latitude apart come out at about
        // 111 km.
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
