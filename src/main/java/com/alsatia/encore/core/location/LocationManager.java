/*
 * Supplies the device's last known position as an EncoreLocation, attaching a cached
 * reverse-geocoded address when that address was resolved close enough to the position. The
 * constructor starts a GoogleApiClient connection, and its callbacks set mPlayServicesConnected,
 * which decides whether reads use the fused provider or the platform network provider. Each read
 * may start a background geocode on the executor. The result is stored under the instance lock and
 * read by getLastAddressForLocation, so a call returns the address from an earlier geocode, never
 * the one it has just started.
 */
package com.alsatia.encore.core.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alsatia.android.sdk.utils.location.EncoreLocation;
import com.alsatia.encore.utils.ExecutorMgr;
import com.alsatia.encore.utils.GeoUtils;
import com.alsatia.encore.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class LocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = LocationManager.class.getSimpleName();

    /**
     * A new geocode is requested only when GeoUtils.distanceM from the last geocoded location
     * exceeds this value; e.g. 25000 triggers one and 15000 does not.
     */
    private static final int REVERSE_GEOCODE_THRESHOLD = 20000;
    /**
     * A cached address stays attached while the position is within this distance of where it was
     * resolved; e.g. 25000 away starts a new geocode but still returns the old address, while
     * 35000 away returns none.
     */
    private static final int MAX_VALID_ADDRESS_THRESHOLD = 30000;

    private final Geocoder mGeocoder;
    private final ExecutorService mGeocodingExecutor;

    private GoogleApiClient mGoogleApiClient;
    private boolean mPlayServicesConnected;
    private android.location.LocationManager mFallbackLocationManager;
    /**
     * Volatile because it is written on the executor thread and read on the caller's thread.
     */
    private volatile boolean mReverseGeocodingInProgress = false;

    private Location mLastReversedLocation;
    private Address mLastAddress;

    /**
     * connect() comes last so that the geocoder and executor reached from the connection callbacks
     * are already assigned.
     */
    public LocationManager(Context context) {
        initFallbackLocationManager(context);
        buildGoogleApiClient(context);
        mGeocoder = new Geocoder(context);
        mGeocodingExecutor = ExecutorMgr.getThreadPoolExecutor();
        mGoogleApiClient.connect();
    }

    public void stopAndCleanUp() {
        // Clearing the flag sends later reads to the fallback provider.
        mGoogleApiClient.disconnect();
        mPlayServicesConnected = false;
    }

    protected synchronized void buildGoogleApiClient(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void initFallbackLocationManager(Context context) {
        mFallbackLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /* PLAY SERVICES CALLBACKS */

    @Override
    public void onConnected(Bundle bundle) {
        mPlayServicesConnected = true;
        Logger.i(TAG, "GooglePlayServices connected");
        // Primes the address cache with an initial read as soon as the fused provider is usable.
        onInitialConnectionResult();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reads use the fallback provider until onConnected sets the flag again.
        mPlayServicesConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.i(TAG, "GooglePlayServices failed to connect. Using fallback instead.");
        mPlayServicesConnected = false;
        // The initial read still runs, through the fallback provider, so the address cache is
        // primed either way.
        onInitialConnectionResult();
    }

    private void onInitialConnectionResult() {
        getLastKnownLocation();
    }

    @Nullable
    public EncoreLocation getLastKnownLocation() {
        EncoreLocation encoreLocation;

        // Returns null when neither provider is available, or when the chosen provider has no fix
        // yet.
        if (mPlayServicesConnected) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            onNewLocationProvided(location);
            encoreLocation = getEncoreLocation(location);
        } else if (mFallbackLocationManager != null) {
            Location location = mFallbackLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            onNewLocationProvided(location);
            encoreLocation = getEncoreLocation(location);
        } else {
            encoreLocation = null;
        }

        return encoreLocation;
    }

    private void onNewLocationProvided(Location location) {
        if (shouldRequestReverseGeocode(mLastReversedLocation, location)) {
            runReverseGeocoder(location);
        }
    }

    private void runReverseGeocoder(final Location location) {
        // The flag is set before submitting, so calls made while a geocode is running skip the
        // request instead of queueing another one.
        if (!mReverseGeocodingInProgress) {

            mReverseGeocodingInProgress = true;
            Logger.d(TAG, "Requesting a new address..");

            mGeocodingExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Address> adds = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                        Address address = null;
                        if (adds != null && adds.size() > 0) {
                            // At most one result is asked for, and only the first is used.
                            address = adds.get(0);
                        }

                        if (address != null) {
                            // The location and address are replaced together under the lock, so
                            // getLastAddressForLocation never pairs an address with the wrong
                            // location; when no address is found the old pair stays, and the next
                            // read retries.
                            synchronized (LocationManager.this) {
                                mLastReversedLocation = location;
                                mLastAddress = address;
                            }
                            Logger.d(TAG, "Updated address to: " + address);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared in finally, so a failed lookup does not block later requests.
                        mReverseGeocodingInProgress = false;
                    }
                }
            });
        }
    }

    private boolean shouldRequestReverseGeocode(Location lastReversedLocation, Location newLocation) {
        return !mReverseGeocodingInProgress && newLocation != null &&
                (lastReversedLocation == null || GeoUtils.distanceM(lastReversedLocation, newLocation) > REVERSE_GEOCODE_THRESHOLD);
    }

    private EncoreLocation getEncoreLocation(Location location) {
        return location == null ? null : new EncoreLocation(location.getLatitude(), location.getLongitude(), getLastAddressForLocation(location));
    }

    /**
     * Synchronized to match the worker's block, so the location and address read belong to the
     * same geocode.
     */
    private synchronized Address getLastAddressForLocation(Location location) {
        return location != null && mLastReversedLocation != null && GeoUtils.distanceM(mLastReversedLocation, location) <= MAX_VALID_ADDRESS_THRESHOLD ? mLastAddress : null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Exceptions are swallowed so that super.finalize always runs.
        try {
            if (mPlayServicesConnected) {
                Logger.w(TAG, "LocationManager being GCed without disconnecting play services..attempting to clean up");
                mGoogleApiClient.disconnect();
            }

            mGeocodingExecutor.shutdownNow();
        } catch (Exception ignored) {}

        super.finalize();
    }
}
