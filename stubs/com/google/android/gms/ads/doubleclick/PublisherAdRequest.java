// Stands in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherAdRequest (an ad service no
// registry serves): an ad request and the test devices it names.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {

    public static final class Builder {
        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(mTestDevices);
        }
    }

    private final List<String> mTestDevices;

    private PublisherAdRequest(List<String> testDevices) {
        mTestDevices = new ArrayList<>(testDevices);
    }

    public List<String> getTestDevices() {
        return mTestDevices;
    }
}
