// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent (an ad service no
// registry serves): hands over the manager of loaded ads.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {

    AdsManager getAdsManager();
}
