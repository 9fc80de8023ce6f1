package com.alsatia.encore.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;

/**
 * Swaps a content view with a placeholder (loading, empty, error or no network). The content is
 * shown only when it has items; otherwise the empty placeholder takes its place. With a header,
 * the header is told whether the content scrolls (only by the active tab when tabs share it).
 */
public class ContentSwitcher {

    public interface ContentInfoProvider {
        int getContentItemCount();
    }

    public interface TabVisibilityProvider {
        boolean isActiveTab();
    }

    public interface ContentVisibilityListener {
        void onContentVisibilityChange(boolean isShowing);
    }

    private final String mTag;
    @Nullable
    private final HeaderFragment mHeader;
    private final EncorePlaceholderView mPlaceholderView;
    private final View mContentView;
    private final ContentInfoProvider mContentInfoProvider;
    @Nullable
    private final TabVisibilityProvider mTabVisibilityProvider;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private ContentVisibilityListener mContentVisibilityListener;
    private boolean mAnimateTransitions = true;
    private long mEnterViewAnimDuration = EncorePlaceholderView.DEFAULT_ANIM_TRANSITION_DURATION;

    /** The placeholder starts as a loading wheel, so a new switcher counts as loading. */
    private boolean mLoading = true;
    private boolean mError;
    private boolean mShowingContent;

    public ContentSwitcher(String tag, @Nullable HeaderFragment header, EncorePlaceholderView placeholderView,
                           View contentView, ContentInfoProvider contentInfoProvider,
                           @Nullable TabVisibilityProvider tabVisibilityProvider) {
        mTag = tag;
        mHeader = header;
        mPlaceholderView = placeholderView;
        mContentView = contentView;
        mContentInfoProvider = contentInfoProvider;
        mTabVisibilityProvider = tabVisibilityProvider;
    }

    public void setContentVisibilityListener(ContentVisibilityListener listener) {
        mContentVisibilityListener = listener;
    }

    public void setAnimateTransitions(boolean animate) {
        mAnimateTransitions = animate;
    }

    /** Length (ms) of the fade-in of the view that appears. */
    public void setEnterViewAnimDuration(long durationMs) {
        mEnterViewAnimDuration = durationMs;
    }

    /** Places the placeholder below a header of the given height. */
    public void bindPhWithHeader(int headerHeight) {
        ViewGroup.LayoutParams lp = mPlaceholderView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = headerHeight;
            mPlaceholderView.setLayoutParams(lp);
        }
    }

    public synchronized void requestLoadingUi() {
        mLoading = true;
        mError = false;
        showPlaceholder(EncorePlaceholderView.MODE_LOADING);
    }

    /** Ends a loading state (if any) by showing the content or the empty placeholder. */
    public synchronized void dismissLoadingUi() {
        if (mLoading) {
            mLoading = false;
            checkContent();
        }
    }

    public synchronized void requestErrorUi() {
        mLoading = false;
        mError = true;
        showPlaceholder(ConnectivityWire.getInstance().isNetworkConnected()
                ? EncorePlaceholderView.MODE_ERROR : EncorePlaceholderView.MODE_NO_NETWORK);
    }

    /**
     * Leaves loading and error states.
     * @return true if there was content to show, false if the empty placeholder is shown instead
     */
    public synchronized boolean showContent() {
        mLoading = false;
        mError = false;
        return checkContent();
    }

    /** Re-checks the item count, unless loading or an error is being shown. */
    public synchronized void forceContentCheck() {
        if (!mLoading && !mError) {
            checkContent();
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isInErrorState() {
        return mError;
    }

    /**
     * @param checkViews also require the content view to be visible right now
     */
    public boolean isShowingContent(boolean checkViews) {
        return mShowingContent && (!checkViews || mContentView.getVisibility() == View.VISIBLE);
    }

    private boolean checkContent() {
        boolean hasContent = mContentInfoProvider.getContentItemCount() > 0;
        if (hasContent) {
            showContentView();
        } else {
            showPlaceholder(EncorePlaceholderView.MODE_EMPTY);
        }
        return hasContent;
    }

    private void showContentView() {
        final boolean changed = !mShowingContent;
        mShowingContent = true;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mPlaceholderView.setVisibility(View.GONE);
                showAnimated(mContentView, changed);
                onContentVisibilityChanged(changed, true);
            }
        });
    }

    private void showPlaceholder(final int mode) {
        final boolean changed = mShowingContent;
        mShowingContent = false;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                boolean wasVisible = mPlaceholderView.getVisibility() == View.VISIBLE;
                mContentView.setVisibility(View.GONE);
                mPlaceholderView.switchToMode(mode, true);
                if (!wasVisible) showAnimated(mPlaceholderView, true);
                onContentVisibilityChanged(changed, false);
            }
        });
    }

    private void showAnimated(View view, boolean animate) {
        view.setVisibility(View.VISIBLE);
        if (animate && mAnimateTransitions && mEnterViewAnimDuration > 0) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(mEnterViewAnimDuration);
        } else {
            view.setAlpha(1f);
        }
    }

    private void onContentVisibilityChanged(boolean changed, boolean isShowing) {
        // Only the active tab (or a lone list) decides whether the shared header's content scrolls.
        if (mHeader != null && (mTabVisibilityProvider == null || mTabVisibilityProvider.isActiveTab())) {
            mHeader.setContentScrolls(mTag, isShowing);
        }
        if (changed) {
            Logger.d(mTag, "ContentSwitcher: showing " + (isShowing ? "content" : "placeholder"));
            if (mContentVisibilityListener != null) mContentVisibilityListener.onContentVisibilityChange(isShowing);
        }
    }

    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }
}
