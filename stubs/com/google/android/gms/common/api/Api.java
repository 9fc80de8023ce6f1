// Stands in for Google Play services' com.google.android.gms.common.api.Api (a host service no registry serves):
// names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
