/*
 * Self-contained banner fragment that inflates and owns its own ad view rather than sharing
 * BannerAdMgr's. It asks for a medium-rectangle ad 3 s after its activity is created. It reveals
 * its root when the ad loads and hides it again when the close button is tapped. The view's pause,
 * resume and destroy calls follow the fragment lifecycle.
 */
package com.alsatia.encore.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BannerAdFragment extends Fragment {

    private static final String TAG = "ADS_" + BannerAdFragment.class.getSimpleName();

    private View mRoot;
    private PublisherAdView mAdView;
    private Runnable mRequestAdRunnable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.fragment_ad_banner, container, false);

        mAdView = (PublisherAdView) mRoot.findViewById(R.id.adView);
        mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdListener(mAdListener);

        mRoot.findViewById(R.id.close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        mRoot.findViewById(R.id.footer_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWebPage(getActivity(), "https://musicservice.example/account/subscriptions", true);
            }
        });

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Request the ad after a short delay
        mRequestAdRunnable = new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        };
        // The runnable is kept in a field so onDestroyView can cancel it if the view goes away
        // before the 3000 ms pass.
        mRoot.postDelayed(mRequestAdRunnable, 3000);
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
    public void onDestroyView() {
        // The view is still attached here, so the delayed request is taken off its window's queue.
        if (mRoot != null) mRoot.removeCallbacks(mRequestAdRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Destroyed only here, after onDestroyView; between resume and destroy the view is only
        // paused and resumed.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }



    /**
     * Initialized as a field, so it exists before onCreateView registers it. Only a successful
     * load changes anything; a failure is just logged, with no retry, unlike BannerAdMgr.
     */
    private final AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            Logger.d(TAG, "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(int error) {
            Logger.d(TAG, "onAdFailedToLoad: " + error);
        }

        @Override
        public void onAdLeftApplication() {
            Logger.d(TAG, "onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            Logger.d(TAG, "onAdOpened");
        }

        @Override
        public void onAdLoaded() {
            Logger.d(TAG, "onAdLoaded");
            showAd();
        }
    };

    /**
     * Resumes the view in case closeAd paused it, then fades the root back in through AnimHelper.
     */
    private void showAd() {
        if (mAdView != null) mAdView.resume();
        AnimHelper.fadeToState(mRoot, 1f, 350, View.VISIBLE);
    }

    /**
     * Pauses rather than destroys, so a later load can show the root again through showAd.
     */
    private void closeAd() {
        if (mAdView != null) mAdView.pause();
        AnimHelper.fadeToState(mRoot, 0f, 350, View.GONE);
    }


    /**
     * Needs mAdView from onCreateView, since it is null before that. Each call builds a fresh
     * request with the test device registered and loads it.
     */
    public void requestAd() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);
    }
}
