// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdEvent (an ad service no registry serves):
// an ad playback event, its types and its listener.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    enum AdEventType { LOADED, CONTENT_PAUSE_REQUESTED, STARTED, SKIPPED, ALL_ADS_COMPLETED }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();
}
