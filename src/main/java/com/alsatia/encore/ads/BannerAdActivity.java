/*
 * Full-screen host for the single banner view owned by BannerAdMgr. It borrows that view through
 * AdsManager, fades it in and records the impression by hand. When destroyed it hands the view
 * back by detaching it. Creation and destruction are reported to AdsManager, so the other ad types
 * stay blocked while it shows and a fresh banner is loaded afterwards.
 */
package com.alsatia.encore.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Activity on which we show the banner AdView.
 * Records a manual impression on the view once it's shown.
 */
public class BannerAdActivity extends EncoreActivity {

    private static final String TAG = "ADS_" + BannerAdActivity.class.getSimpleName();

    private LinearLayout mLinear;
    private PublisherAdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdView = AdsManager.getInstance().getBannerView();

        // Ends before onBannerAdsActivityCreated, so the manager is never marked as showing;
        // onDestroy still runs and reports a destroy.
        if (mAdView == null) {
            FabricHelper.log("BannerAdActivity invoked while AdsManager > banner ad view is null");
            Logger.wtf(TAG, "Banner ad view is null");
            finish();
            return;
        }

        AdsManager.getInstance().onBannerAdsActivityCreated();

        setContentView(R.layout.activity_ad_banner);

        mLinear = (LinearLayout) findViewById(R.id.ad_layout);

        // Starts transparent; the posted runnable fades it in over 1000 ms.
        mAdView.setAlpha(0f);
        mLinear.addView(mAdView, 0);

        findViewById(R.id.close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.footer_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWebPage(BannerAdActivity.this, "https://musicservice.example/account/subscriptions", true);
            }
        });

        // Posted so it runs after the view is attached to this layout.
        mAdView.post(new Runnable() {
            @Override
            public void run() {
                mAdView.animate().setDuration(1000).alpha(1f);
                // For tracking purposes
                mAdView.recordManualImpression();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) mAdView.resume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The same view object is reused on every launch, and a view that already has a parent
        // cannot be added to another, so it must be detached here before the next BannerAdActivity
        // adds it.
        if (mLinear != null) mLinear.removeView(mAdView);
        AdsManager.getInstance().onBannerAdsActivityDestroyed();
        super.onDestroy();
    }
}
