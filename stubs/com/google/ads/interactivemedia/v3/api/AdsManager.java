// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsManager (an ad service no registry serves):
// plays loaded ads; the stand-in loader never loads any, so nothing implements it.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    /** Plays the loaded ads (after init). */
    void start();

    void destroy();
}
