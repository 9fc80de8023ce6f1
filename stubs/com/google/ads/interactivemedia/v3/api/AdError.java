// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdError (an ad service no registry serves):
// why loading or playing ads failed.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }
}
