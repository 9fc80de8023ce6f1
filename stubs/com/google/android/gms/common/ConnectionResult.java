// Stands in for Google Play services' com.google.android.gms.common.ConnectionResult (a host service no registry serves):
// the outcome of reaching Play services.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getErrorCode() {
        return mStatusCode;
    }
}
