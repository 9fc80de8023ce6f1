/*
 * Shows one URL, passed in the EXTRA_URL intent extra, inside an in-app WebView with JavaScript
 * and an app cache enabled. onCreate sets the layout and then initWebView reads the extra; if it
 * is missing or empty, the problem is logged and the activity finishes without setting up the web
 * view, which is why onDestroy checks it for null. A WebViewClient fades the progress bar in when
 * a page starts and out when it finishes. On a load error it always shows a toast, and it reloads
 * the starting URL only when some other URL failed. The back key walks the web view history before
 * closing the activity.
 */
package com.alsatia.encore.ui.web_view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ToastHelper;

public class WebViewActivity extends EncoreActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Built from the simple class name, so the key is "WebViewActivity.extra_url".
     */
    public static final String EXTRA_URL = TAG + ".extra_url";

    private WebView mWebView;
    private ProgressBar mLoadingView;

    /**
     * The URL from the launching intent, kept so the error callback can compare a failing URL with
     * it and reload it.
     */
    private String mDefaultUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Must follow setContentView, since initWebView looks up the web view and progress bar in
        // that layout.
        initWebView(getIntent());
    }

    @Override
    protected void onDestroy() {
        // the web view is not set up when the url extra was missing
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        super.onDestroy();
    }

    @Override
    protected boolean requiresViewTreeObserverEvents() {
        return false;
    }

    @Override
    protected boolean setMusicAsVolumeStream() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        mDefaultUrl = url;

        if (TextUtils.isEmpty(url)) {
            AppUtils.throwOrLog(TAG, "missing url extra");
            // finish() does not stop this method, so the else branch is what keeps setup from
            // running with an empty URL.
            finish();
        } else {
            mWebView = (WebView) findViewById(R.id.web_view);
            mLoadingView = (ProgressBar) findViewById(R.id.loading);

            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    updateLoadingVisibility(true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    updateLoadingVisibility(false);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    ToastHelper.showConnectivityAwareError(0);

                    // A failure of the starting URL itself is not retried, so a broken start page
                    // does not reload in a loop. A failure on any other page, e.g. a link followed
                    // from the start page, sends the view back to the starting URL.
                    if (failingUrl != null && !failingUrl.equalsIgnoreCase(mDefaultUrl)) {
                        mWebView.loadUrl("about:blank");
                        mWebView.loadUrl(mDefaultUrl);
                    }
                }
            });

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // The app cache lives in the app's cache directory and is capped at 8 * 1024 * 1024 =
            // 8,388,608 bytes.
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(this.getCacheDir().getAbsolutePath());
            settings.setAppCacheMaxSize(8 * 1024 * 1024 /*8MB max*/);

            mWebView.loadUrl(mDefaultUrl);
        }
    }

    private void updateLoadingVisibility(boolean show) {
        // Only alpha is animated, so the bar keeps its place in the layout and just fades between
        // fully visible and transparent.
        mLoadingView.animate().alpha(show ? 1f : 0f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. It goes one step back in the web view history when possible and
        // otherwise closes the activity; every other key falls through to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
