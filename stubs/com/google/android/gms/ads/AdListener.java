// Stands in for Google Mobile Ads' com.google.android.gms.ads.AdListener (an ad service no registry serves):
// callbacks of an ad's life, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
