// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdErrorEvent (an ad service no registry serves):
// an ad error and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final AdError mError;

    public AdErrorEvent(AdError error) {
        mError = error;
    }

    public AdError getError() {
        return mError;
    }
}
