/*
 * Sorts an Android NetworkInfo snapshot into a coarse speed bucket once, when the event is built.
 * The constructor stores the network's broad type, then for mobile networks maps the radio subtype
 * to 2G, 3G or 4G, while Wi-Fi, WiMAX and Ethernet count as fast. Both results sit in final
 * fields, whereas the two connected checks query the kept NetworkInfo again on each call.
 */
package com.alsatia.encore.core.bus.events;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionChangeEv {

    /**
     * Speed buckets returned by getConnectionType; UNKNOWN also covers no connection and any
     * unlisted type or subtype.
     */
    public static final int CONNECTION_TYPE_UNKNOWN = 0;
    public static final int CONNECTION_TYPE_FAST = 1;
    public static final int CONNECTION_TYPE_2G = 2;
    public static final int CONNECTION_TYPE_3G = 3;
    public static final int CONNECTION_TYPE_4G = 4;

    /**
     * Raw ConnectivityManager type of a connected network, or -1 when there is none, a value that
     * never equals TYPE_MOBILE.
     */
    private final int mBroadConnectionType;
    private final int mConnectionType;

    /**
     * May be null; every accessor checks for null before using it.
     */
    public final NetworkInfo networkInfo;

    public ConnectionChangeEv(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
        // A network that is still connecting counts here, so it is already classified before
        // isConnected turns true.
        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (connected) {
            mBroadConnectionType = networkInfo.getType();
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // Example: a mobile network with subtype LTE yields CONNECTION_TYPE_4G, while
                    // an unlisted subtype yields UNKNOWN even though isMobileConnection still
                    // returns true.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            mConnectionType = CONNECTION_TYPE_4G;
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            mConnectionType = CONNECTION_TYPE_3G;
                            break;

                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            mConnectionType = CONNECTION_TYPE_2G;
                            break;

                        default:
                            mConnectionType = CONNECTION_TYPE_UNKNOWN;
                            break;
                    }
                    break;

                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    mConnectionType = CONNECTION_TYPE_FAST;
                    break;

                default:
                    mConnectionType = CONNECTION_TYPE_UNKNOWN;
            }
        } else {
            // Null or disconnected info: no broad type and the speed bucket is UNKNOWN.
            mBroadConnectionType = -1;
            mConnectionType = CONNECTION_TYPE_UNKNOWN;
        }
    }

    /**
     * Stricter than isConnectedOrConnecting: this returns false while the network is still
     * connecting, even though getConnectionType may already report a bucket.
     */
    public boolean isConnected() {
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isConnectedOrConnecting() {
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    public boolean isMobileConnection() {
        return mBroadConnectionType == ConnectivityManager.TYPE_MOBILE;
    }
}
