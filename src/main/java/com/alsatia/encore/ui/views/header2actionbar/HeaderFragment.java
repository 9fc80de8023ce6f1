/*
 * Puts a subclass's header over its content and slides the header up as the content scrolls.
 * onCreateView wraps the content in a vertical column inside a HeaderScrollView, topped by an
 * empty Space as tall as the header. Each scroll change calls scrollHeaderTo, which clamps the
 * offset to between 0 and -(header height - top margin) and translates the header. It also moves
 * the optional title and background views by their scroll modes, updates the open and closed
 * flags, and notifies listeners. Those flags decide whether the header's scroll view or the
 * content holds scroll focus. A scroll stop snaps a half-open header fully open or closed.
 */
package com.alsatia.encore.ui.views.header2actionbar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreFragment;
import com.alsatia.encore.utils.Logger;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class HeaderFragment extends EncoreFragment {
    private static final String TAG = "HeaderFragment";

    private static final String KEY_HEADER_OPEN = "key_was_open";
    private static final String KEY_HEADER_CLOSED = "key_was_closed";
    private static final String KEY_HAD_SCROLL_FOCUS = "key_had_scroll_focus";
    private static final String KEY_CONTENT_SCROLLS = "key_content_scrolls";
    private static final String KEY_HEADER_SCROLL_ENABLED = "key_header_scroll_enabled";

    public static final int SCROLL_NORMAL = 0;
    public static final int SCROLL_PARALLAX = 1;
    public static final int SCROLL_STATIC = 2;

    public static final String SCROLL_BUG_TAG = "ScrollTAG";

    private static final boolean SUPPORT_SCROLL_FOCUS_CHANGE = true;
    private static final boolean FEATURE_SCROLL_BREAK = false;

    private static final boolean SCROLL_DEBUG = false;

    /**
     * These scroll modes and factors are read on every scrollHeaderTo call, so a change takes
     * effect at the next scroll.
     */
    private int mHeaderBackgroundScrollMode = SCROLL_NORMAL;
    private int mHeaderTitleScrollMode = SCROLL_STATIC;
    private float mHeaderBackgroundParallaxFactor = 1.6f;
    private float mHeaderTitleParallaxFactor = 1.6f;

    private HeaderScrollView mScrollView;
    private View mHeader;
    private View mHeaderHeader;
    private View mHeaderBackground;
    private boolean mBgAspectToFill;
    private int mHeaderHeight;
    private int mTopMargin = 0;
    private Space mFakeHeader;

    /**
     * This is the header's current translation. It is always 0 or negative, down to
     * -(mHeaderHeight - mTopMargin).
     */
    private int mHeaderScroll;
    private int mLastScroll = 0;

    private boolean mContentScrolls = false;
    protected volatile boolean mHeaderClosed = false;
    protected volatile boolean mHeaderOpen = true;
    private boolean mSnapHeader = true;
    /**
     * This is the fraction of the header height that must still be visible to snap it open rather
     * than closed. It is 0.8 after the header was last fully open and 0.45 after it was last fully
     * closed.
     */
    private float mHeaderForceCloseRatio = .8f;

    private boolean mHeaderHasScrollFocus = true;
    private boolean mHeaderScrollEnabled = true;

    private Set<OnHeaderScrollChangedListener> mOnHeaderScrollListeners = new HashSet<>();

    private final Object mLock = new Object();

    //region Abstract Methods
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    public abstract View onCreateHeaderView(LayoutInflater inflater, ViewGroup container);
    //endregion

    public void setHeaderBackgroundScrollMode(int scrollMode) {
        mHeaderBackgroundScrollMode = scrollMode;
    }

    public void setHeaderBackgroundParallaxFactor(float factor) {
        mHeaderBackgroundParallaxFactor = factor;
    }

    public void setHeaderTitleScrollMode(int scrollMode) {
        mHeaderTitleScrollMode = scrollMode;
    }

    public void setHeaderTitleParallaxFactor(float factor) {
        mHeaderTitleParallaxFactor = factor;
    }

    public void setBackgroundAspectToFill(boolean bgAspectToFill) {
        mBgAspectToFill = bgAspectToFill;
    }

    /**
     * This dereferences mScrollView, so it may only run after onCreateView has built it. When
     * disabling, the flag is set to false before the focus call, so the guard in
     * setScrollFocusableInternal that protects an open header lets the release through.
     */
    public void setHeaderScrollEnabled(boolean enabled) {
        if (mHeaderScrollEnabled != enabled) {
            mHeaderScrollEnabled = enabled;
            mScrollView.setScrollEnabled(mHeaderScrollEnabled);
            if (!enabled) {
                this.setHeaderScrollFocus("setHeaderScrollEnabled(false)", false);
            } else {
                if (isHeaderFullyOpen()) {
                    this.setHeaderScrollFocus("setHeaderScrollEnabled(true)", true);
                }
            }
        }
    }

    //HEADER_SCROLL_FUN_START

    /**
     * Is this header scroll enabled?
     */
    public boolean isHeaderScrollEnabled() {
        return mHeaderScrollEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, and the fragment gets no view. The
        // scroll view is not created, so methods that use mScrollView cannot run.
        if (container == null) {
            Logger.d(TAG, "onCreateView returned null because container is null");
            return null;
        }

        Activity a = getActivity(); assert a != null;
        FrameLayout frameLayout = new FrameLayout(a);

        // The title and background are looked up by the platform ids android.R.id.title and
        // android.R.id.background and may be null. Translation skips null views, but background
        // aspect-to-fill mode uses the background directly.
        mHeader = onCreateHeaderView(inflater, frameLayout);
        mHeaderHeader = mHeader.findViewById(android.R.id.title);
        mHeaderBackground = mHeader.findViewById(android.R.id.background);

        assert mHeader.getLayoutParams() != null;
        // The header height comes from its layout params, not from measuring, so the header view
        // must declare an exact pixel height.
        mHeaderHeight = mHeader.getLayoutParams().height;

        mFakeHeader = new Space(a);
        // The Space at the top of the scrolled column is as tall as the header, so the content
        // starts just below the overlaid header.
        mFakeHeader.setLayoutParams(new AbsListView.LayoutParams(0, mHeaderHeight));

        View content = onCreateContentView(inflater, frameLayout);

        View processedContent = processContent(content, a);
        // The content is added before the header, so the FrameLayout draws the header on top of
        // it.
        frameLayout.addView(processedContent);
        frameLayout.addView(mHeader);

        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                // After the first layout pass, this aligns the header with wherever the scroll
                // view already is. The scroll Y is negated because a scroll down of t pixels moves
                // the header up by t.
                int offset = mScrollView != null ? -mScrollView.getScrollY() : getDefaultHeaderScrollYPosition();
                scrollHeaderTo(offset, true);
            }
        });

        return frameLayout;
    }

    @Override
    protected boolean onPreDraw(Bundle savedInstanceState) {
        // On a fresh start, the scroll view goes to the default position and the header is forced
        // to match it. After a restore, the header follows the scroll position the scroll view
        // brought back.
        if (savedInstanceState == null) {
            mScrollView.scrollTo(0, getDefaultHeaderScrollYPosition());
            scrollHeaderTo(-getDefaultHeaderScrollYPosition(), true);
        } else {
            scrollHeaderTo(-mScrollView.getScrollY(), true);
        }
        return false;
    }

    /**
     * Restores the header state flags and the scroll focus saved in {@link #onSaveInstanceState(Bundle)}.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The flags are restored before the focus call, so that call sees the saved open, closed
        // and content-scrolls state.
        if (savedInstanceState != null) {
            mHeaderOpen = savedInstanceState.getBoolean(KEY_HEADER_OPEN, true);
            mHeaderClosed = savedInstanceState.getBoolean(KEY_HEADER_CLOSED, false);
            mContentScrolls = savedInstanceState.getBoolean(KEY_CONTENT_SCROLLS, false);
            mHeaderScrollEnabled = savedInstanceState.getBoolean(KEY_HEADER_SCROLL_ENABLED, true);
            mScrollView.setScrollEnabled(mHeaderScrollEnabled);
            setHeaderScrollFocus("onViewStateRestore", savedInstanceState.getBoolean(KEY_HAD_SCROLL_FOCUS, true));
        }
    }

    /**
     * Subclasses may return a start scroll Y. onPreDraw scrolls there when there is no saved
     * state.
     */
    protected int getDefaultHeaderScrollYPosition() {
        return 0;
    }

    private View processContent(View view, Activity context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(mFakeHeader);
        ll.addView(view);

        mScrollView = new HeaderScrollView(context);
        mScrollView.setId(R.id.header_scroll_id);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setFillViewport(true);
        mScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.addView(ll);

        mScrollView.setOnScrollChangedListener(new HeaderScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // This maps scroll Y to a header offset. For example, scrolling 100 px down gives
                // scrollHeaderTo(-100), which moves the header 100 px up, clamped at the closed
                // position.
                scrollHeaderTo(-t);
            }
        });

        // The stop listener is attached only if snapping is on when the view is created. Its body
        // re-checks mSnapHeader on each stop.
        if (mSnapHeader) {
            mScrollView.setOnScrollStopListener(new HeaderScrollView.OnScrollStopListener() {
                @Override
                public void onScrollStop(int stopY) {
                    if (!mSnapHeader) return;
                    boolean closed = isHeaderFullyClosed();
                    boolean open = isHeaderFullyOpen();
                    if (closed || open) return;

                    // snap closed or open depending on how much of the header is still visible
                    float refY = mHeaderHeight + mHeader.getTranslationY();
                    // This is the visible fraction of the header. For example, with a height of
                    // 300 and a translation of -100, it is 200/300 ≈ 0.67. Coming from open, with
                    // a ratio of 0.8, it snaps closed. Coming from closed, with a ratio of 0.45,
                    // it snaps open.
                    float condition = refY / mHeaderHeight;
                    if (condition <= mHeaderForceCloseRatio)
                        fullyCloseHeader(true);
                    else
                        fullyOpenHeader(true);
                }
            });
        }

        // At creation the header counts as open. A request to give up focus, made when content
        // scrolls, is therefore ignored while header scrolling is enabled.
        setScrollFocusableInternal("processContent", !mContentScrolls);
        return mScrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes scroll focus back if the header is still fully open when the fragment returns.
        if (isHeaderFullyOpen()) {
            this.setHeaderScrollFocus("HeaderFragment > onResume", true);
        }
    }

    private void scrollHeaderTo(final int scrollTo) {
        scrollHeaderTo(scrollTo, false);
    }

    /**
     * This clamps the value into [min, 0]. For example, with a height of 300 and a margin of 60,
     * min is -240, so -500 becomes -240, which is fully closed. Unless forceChange is set, an
     * unchanged clamped value returns early, and listeners and flags see nothing.
     */
    private void scrollHeaderTo(final int scrollTo, final boolean forceChange) {
        int min = -mHeaderHeight + mTopMargin;
        int grabbableRange = Math.max(scrollTo, min);
        int max = 0;
        int rawNewScroll = Math.min(grabbableRange, max);

        int prevScroll = mHeaderScroll;
        mHeaderScroll = rawNewScroll;
        if (!forceChange && prevScroll == mHeaderScroll) {
            return;
        }
        float delta = -mHeaderScroll;
        float visibleHeaderHeight = (float) mHeaderHeight - (float) mTopMargin;
        // This runs from 0 when open to 1 when closed, measured over the scrollable part of the
        // header, which excludes the top margin.
        float totalScrollProgress = delta / visibleHeaderHeight;

        updateHeaderStateFlags(mHeaderScroll, min);

        if (mBgAspectToFill) {
            float fullScrollProgress = delta / (float) mHeaderHeight;
            // full progress is how to fully shrink the header so the background appears in it's
            // aspect ratio without any margins using centered crop.
            //totalScrollProgress is used to limit this action so it is relative to when the header has top
            //margins -- centered crop will appear to start at those margins and not break them when they exist.
            //SystemBar should NOT break it.
            int fullScrollDelta = (int) ((1.0f - fullScrollProgress) * mHeaderHeight + 0.5);
            fullScrollDelta = Math.max(mTopMargin, fullScrollDelta);
            mHeaderBackground.getLayoutParams().height = fullScrollDelta;
            mHeaderBackground.requestLayout();
        }

        setViewTranslationY(mHeader, rawNewScroll);
        switch (mHeaderBackgroundScrollMode) {
            case SCROLL_NORMAL:
                setViewTranslationY(mHeaderBackground, 0);
                break;
            case SCROLL_PARALLAX:
                // The background is a descendant of the translated header, so translating it by
                // -rawNewScroll moves it back down. With a header offset of -240, parallax with
                // factor 1.6 shifts it down by 150, and static mode shifts it down by the full
                // 240.
                setViewTranslationY(mHeaderBackground, -rawNewScroll / mHeaderBackgroundParallaxFactor);
                break;
            case SCROLL_STATIC:
                setViewTranslationY(mHeaderBackground, -rawNewScroll);
                break;
        }

        if (mHeaderHeader != null) {
            // This first translation is always replaced by the switch below when the title mode is
            // one of the three constants.
            setViewTranslationY(mHeaderHeader, rawNewScroll);
            switch (mHeaderTitleScrollMode) {
                case SCROLL_NORMAL:
                    setViewTranslationY(mHeaderHeader, 0);
                    break;
                case SCROLL_PARALLAX:
                    setViewTranslationY(mHeaderHeader, -rawNewScroll / mHeaderTitleParallaxFactor);
                    break;
                case SCROLL_STATIC:
                    setViewTranslationY(mHeaderHeader, -rawNewScroll);
                    break;
            }
        }

        notifyOnHeaderScrollChangeListener(totalScrollProgress, mHeaderHeight - mTopMargin, -mHeaderScroll);
    }

    private void setViewTranslationY(final View view, final float rawTranslation) {
        if (view != null) view.setTranslationY(rawTranslation);
    }

    private void notifyOnHeaderScrollChangeListener(final float progress, final int headerHeight, final int surplus) {
        // A surplus equal to the scrollable height means the header has just reached fully closed,
        // and a surplus of 0 means fully open. These hooks change the snap ratio.
        if (surplus == headerHeight) {
            onHeaderClosed();
        } else if (surplus == 0) {
            onHeaderOpened();
        }

        // Listeners are called while mLock is held, so one that registers or unregisters on
        // another thread waits until this loop ends.
        synchronized (mLock) {
            for (OnHeaderScrollChangedListener listener : mOnHeaderScrollListeners) {
                if (listener != null) {
                    listener.onHeaderScrollChanged(progress, headerHeight, surplus, surplus - mLastScroll);
                }
            }
        }

        // The delta passed to listeners is the change from the surplus at the previous
        // notification.
        mLastScroll = surplus;
    }

    /**
     * Sets whether the content scrolls on its own; when it does, the header gives up the scroll focus
     * once it is fully closed.
     *
     * @param focusable whether the scroll content should handle its own scrolling or not in relation to the header when it is closed
     */
    public void setContentScrolls(String msg, boolean focusable) {
        mContentScrolls = focusable;
        // When content does not scroll on its own, the header always keeps focus. When it does,
        // focus goes to the content only once the header is fully closed and comes back once it is
        // fully open. A header in between is left as it is.
        if (!mContentScrolls && mScrollView != null) {
            this.setScrollFocusableInternal(msg, true);
        } else if (mContentScrolls && mScrollView != null) {
            if (mHeaderClosed) this.setScrollFocusableInternal(msg, false);
            else if (mHeaderOpen) this.setScrollFocusableInternal(msg, true);
        }
    }

    /**
     * See {@link #setContentScrolls(String, boolean)}
     */
    private void setScrollFocusableInternal(String msg, boolean focusable) {
        // An open header keeps scroll focus while header scrolling is enabled, so a request to
        // drop it is ignored.
        if (!focusable && mHeaderOpen && mHeaderScrollEnabled) {
            Logger.w(TAG, ">>> header was requested to give up focus even though it is open! ignored");
            return;
        }
        boolean val = (SUPPORT_SCROLL_FOCUS_CHANGE? focusable : true);
        boolean headerClosed = mHeaderClosed;
        boolean headerOpen = mHeaderOpen;
        // The scroll view is told again when the state already matches, if the header is closed
        // and losing focus or open and gaining focus. Otherwise it is told only when the value
        // changes.
        boolean trigger = headerClosed && !val || headerOpen && val;
        if (mHeaderHasScrollFocus != val || trigger) {
            mHeaderHasScrollFocus = val;
            mScrollView.setScrollFocusable(val);
        }
    }

    public boolean hasScrollFocus() {
        return mHeaderHasScrollFocus;
    }

    /**
     * This margin is the part of the header that stays on screen when closed. It is read on each
     * scroll and each open or close, so set it before the first layout to avoid a jump.
     */
    public void setTopScrollMargin(int px) {
        mTopMargin = px;
    }

    public void fullyOpenHeader(boolean smooth) {
        if (smooth) {
            mScrollView.smoothScrollTo(0, 0);
        } else {
            mScrollView.scrollTo(0, 0);
        }
    }

    public void fullyCloseHeader(boolean smooth) {
        if (smooth) {
            // Scrolling to Y = height - margin makes the scroll listener call
            // scrollHeaderTo(-(height - margin)), which is exactly the closed offset min.
            mScrollView.smoothScrollTo(0, mHeaderHeight - mTopMargin);
        } else {
            mScrollView.scrollTo(0, mHeaderHeight - mTopMargin);
        }
    }

    /**
     * Scrolls the header fully closed if it is scrolled past 60% of its range, otherwise fully open.
     */
    public void snapHeader(boolean smooth) {
        // With a height of 300 and a margin of 60, min is -240 and the threshold is -144. An
        // offset of -150 closes the header, and -100 opens it.
        int min = -mHeaderHeight + mTopMargin;
        if (mHeaderScroll < min * 0.6) fullyCloseHeader(smooth);
        else fullyOpenHeader(smooth);
    }

    private void updateHeaderStateFlags(int scroll, int min) {
        boolean previouslyOpen = mHeaderOpen;
        // If the top margin equals the header height, min is 0 and the header counts as both open
        // and closed. The closed branch then runs first when content scrolls.
        boolean nowOpen = scroll == 0;
        mHeaderOpen = nowOpen;

        boolean previouslyClosed = mHeaderClosed;
        boolean nowClosed = scroll == min;
        mHeaderClosed = nowClosed;

        // Focus changes only on a transition into closed or into open, not on every scroll step.
        // That keeps the scroll view from being reconfigured many times per frame.
        if (mContentScrolls && !previouslyClosed && nowClosed) {
            this.setScrollFocusableInternal("updateHeaderStateFlags (header is now closed)", false);
        } else if (!previouslyOpen && mHeaderOpen) {
            this.setScrollFocusableInternal("updateHeaderStateFlags (header is now open)", true);
        }
    }

    public void setHeaderScrollFocus(String from, boolean focus) {
        if (focus) {
            // When content scrolls and the header is fully closed, the content keeps focus, so a
            // request to give it to the header is ignored.
            if (mContentScrolls && this.isHeaderFullyClosed()) {
                Logger.w(SCROLL_BUG_TAG, "ignored setHeaderScrollFocus true because header is fully closed");
            } else {
                this.setScrollFocusableInternal("setHeaderScrollFocus", true);
            }
        } else {
            this.setScrollFocusableInternal("setHeaderScrollFocus", false);
        }
    }

    /**
     * Note that these Listeners must be unregistered on view destruction to avoid leaks.
     */
    public void registerHeaderScrollListener(@NotNull OnHeaderScrollChangedListener listener) {
        // The set ignores a listener that is already registered, so one listener is called at most
        // once per change.
        synchronized (mLock) {
        	mOnHeaderScrollListeners.add(listener);
        }
    }

    /**
     * Note that these Listeners must be unregistered on view destruction to avoid leaks.
     */
    public void unregisterHeaderScrollListener(@NotNull OnHeaderScrollChangedListener listener) {
        synchronized (mLock) {
        	mOnHeaderScrollListeners.remove(listener);
        }
    }

    protected void onHeaderOpened() {
        mHeaderForceCloseRatio = .8f;
    }

    protected void onHeaderClosed() {
        mHeaderForceCloseRatio = .45f;
    }

    public View getHeaderView() {
        return mHeader;
    }
    //HEADER_SCROLL_FUN_END

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public View getHeaderHeaderView() {
        return mHeaderHeader;
    }

    public View getHeaderBackgroundView() {
        return mHeaderBackground;
    }

    public int getHeaderBackgroundScrollMode() {
        return mHeaderBackgroundScrollMode;
    }

    public HeaderScrollView getScrollView() {
        return mScrollView;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    protected int getHeaderClosedYScrollPos() {
        return mHeaderHeight - mTopMargin;
    }

    public boolean isHeaderFullyClosed() {
        return mHeaderClosed;
    }

    /**
     * True whenever the header is not fully open, including any offset part way.
     */
    public boolean isHeaderClosedOrClosing() {
        return mHeaderClosed || !mHeaderOpen;
    }

    public boolean isHeaderFullyOpen() {
        return mHeaderOpen;
    }

    /**
     * True whenever the header is not fully closed, including any offset part way.
     */
    public boolean isHeaderOpenOrOpening() {
        return mHeaderOpen || !mHeaderClosed;
    }


    public interface OnHeaderScrollChangedListener {
        /**
         * progress runs from 0 (open) to 1 (closed). headerHeight excludes the top margin. surplus
         * is how far the header has moved up in pixels, and delta is its change since the last
         * call.
         */
        void onHeaderScrollChanged(float progress, int headerHeight, int surplus, int delta);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onViewStateRestored reads. A key that is missing falls
        // back to the open, enabled, has-focus defaults.
        outState.putBoolean(KEY_HEADER_OPEN, mHeaderOpen);
        outState.putBoolean(KEY_HEADER_CLOSED, this.mHeaderClosed);
        outState.putBoolean(KEY_HAD_SCROLL_FOCUS, this.mHeaderHasScrollFocus);
        outState.putBoolean(KEY_CONTENT_SCROLLS, mContentScrolls);
        outState.putBoolean(KEY_HEADER_SCROLL_ENABLED, mHeaderScrollEnabled);
    }

}
