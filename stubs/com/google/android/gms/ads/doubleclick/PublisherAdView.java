// Stands in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherAdView (an ad service no registry
// serves): an empty banner view; no ad is ever served, so each load ends in the listener's onAdFailedToLoad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    /** Also reports to views that are not attached to a window. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize[] mAdSizes;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mManualImpressions;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setManualImpressionsEnabled(boolean enabled) {
        mManualImpressions = enabled;
    }

    public void loadAd(PublisherAdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** No ad is shown, so there is no impression to count. */
    public void recordManualImpression() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mAdListener = null;
    }
}
