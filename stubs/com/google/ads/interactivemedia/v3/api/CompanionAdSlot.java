// Stands in for the IMA SDK's com.google.ads.interactivemedia.v3.api.CompanionAdSlot (an ad service no registry
// serves): a view and size for a companion ad.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class CompanionAdSlot {

    private ViewGroup mContainer;
    private int mWidth;
    private int mHeight;

    CompanionAdSlot() {
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
