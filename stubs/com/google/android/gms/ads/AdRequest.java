// Stands in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (an ad service no registry serves):
// the error code the stand-in ad views report, since no ad is ever served.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
