// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsRequest (an ad service no registry serves):
// what to load ads from and where to show them.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    private String mAdTagUrl;
    private AdDisplayContainer mContainer;
    private ContentProgressProvider mProgressProvider;

    AdsRequest() {
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        mContainer = container;
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
        mProgressProvider = provider;
    }
}
