/*
 * Builds one tab view per adapter page and repaints an indicator from two pieces of pager state.
 * Scroll callbacks set the current position and offset, then onDraw blends the indicator between
 * that tab and the next. Selection callbacks set the selected position, which drives each tab's
 * selected flag, alpha and scale. setViewPager must come first: it attaches the listener and calls
 * notifyDataSetChanged, which reads the pager's adapter. Every pager event is handled here before
 * it is passed on to the delegate listener.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;

/**
 * A horizontal strip of tabs bound to a ViewPager: one tab per page, sharing the width equally, with
 * an indicator under the current tab that follows the pager's scrolling and a thin underline along
 * the whole strip. Tabs show the page title, or the page icon when the pager's adapter is an
 * IconTabProvider (icons are expected to be selectors on the selected state).
 *
 * A click on a tab selects its page; a click on the tab already selected posts SelectedTabClicked.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Implemented by pager adapters whose tabs show an icon instead of the page title.
     */
    public interface IconTabProvider {
        /**
         * Returns a drawable resource id; notifyDataSetChanged calls it once per page when
         * building the tabs.
         */
        int getPageIconResId(int position);
    }

    /**
     * Scale of the selected tab when scale animation is on. Other tabs stay at 1.
     */
    private static final float SELECTED_TAB_SCALE = 1.15f;
    private static final long SCALE_ANIM_DURATION = 200;

    private final LinearLayout mTabsContainer;
    /**
     * Kept as one instance so setViewPager can remove exactly this listener from a previous pager.
     */
    private final PageListener mPageListener = new PageListener();
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private ViewPager mPager;

    private int mTabCount;
    /**
     * Left page of the pair being scrolled. During a swipe it can differ from mSelectedPosition,
     * which changes only on selection.
     */
    private int mCurrentPosition;
    /**
     * Fraction from 0 to 1 of the way from mCurrentPosition towards the next tab. onDraw uses it
     * to place the indicator.
     */
    private float mCurrentPositionOffset;
    private int mSelectedPosition;

    private final Paint mRectPaint;
    private int mIndicatorColor = Color.WHITE;
    /**
     * Translucent black in ARGB.
     */
    private int mUnderlineColor = 0x1A000000;
    private final int mIndicatorHeight;
    private final int mUnderlineHeight;
    private final int mTabPadding;
    private final float mTextSizePx;

    private boolean mScaleAnimationOnSelection;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to the strip's width so the weighted tabs can share it.
        // Without it the container would wrap its content inside the scroll view.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; the underline and indicator are painted there, so
        // drawing must be enabled.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        // Converted once to whole pixels; the cast truncates, for example 1 dp at density 1.5
        // becomes 1 px.
        mIndicatorHeight = dpToPx(3);
        mUnderlineHeight = dpToPx(1);
        mTabPadding = dpToPx(12);
        // Computed in sp so it follows the user's font scale. It is later applied as pixels so it
        // is not scaled a second time.
        mTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // =============================================================================================
    // Public interface
    // =============================================================================================

    /**
     * The pager must already hold its adapter.
     */
    public void setViewPager(ViewPager pager) {
        // notifyDataSetChanged reads the adapter's count right away, so an adapter-less pager is
        // rejected here.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mPager != null) {
            // Detaching from the previous pager stops its events from moving this strip.
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page events after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * When on, the selected tab grows slightly, animated on each selection change.
     */
    public void setScaleAnimationOnSelection(boolean enabled) {
        mScaleAnimationOnSelection = enabled;
        // Applies the new scale at once, without animation.
        updateTabStyles(false);
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        mUnderlineColor = color;
        invalidate();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Requires setViewPager to have run, since mPager is used directly. The tabs are rebuilt
        // from scratch, and each click listener captures its own index.
        mTabsContainer.removeAllViews();
        final PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();

        for (int i = 0; i < mTabCount; i++) {
            final View tab;
            if (adapter instanceof IconTabProvider) {
                final ImageView icon = new ImageView(getContext());
                icon.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                icon.setScaleType(ImageView.ScaleType.CENTER);
                // Icon tabs have no visible text, so the page title becomes their accessibility
                // description.
                icon.setContentDescription(adapter.getPageTitle(i));
                tab = icon;
            } else {
                final TextView text = new TextView(getContext());
                final CharSequence title = adapter.getPageTitle(i);
                // A null title leaves the tab with no text instead of failing on toUpperCase.
                text.setText(title != null ? title.toString().toUpperCase() : null);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
                tab = text;
            }
            addTab(i, tab);
        }

        // Both positions jump to the pager's page, and the offset is cleared so the indicator sits
        // wholly under that tab.
        mCurrentPosition = mSelectedPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateTabStyles(false);
        // Posted so the scroll runs after layout, when the tabs have real left edges and widths.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0);
            }
        });
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the pager itself rather than mSelectedPosition, so a tap
                // reflects the page actually shown.
                if (mPager.getCurrentItem() == position) {
                    EventBus.get().post(new SelectedTabClicked(position));
                } else {
                    mPager.setCurrentItem(position);
                }
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the container.
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    // =============================================================================================
    // Internals
    // =============================================================================================

    private void updateTabStyles(boolean animate) {
        // Walks the actual children rather than mTabCount, so this is harmless before any tabs
        // exist.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            final View tab = mTabsContainer.getChildAt(i);
            final boolean selected = (i == mSelectedPosition);
            tab.setSelected(selected);
            // Unselected text tabs are dimmed; icon tabs rely on their selector drawables.
            if (tab instanceof TextView) {
                tab.setAlpha(selected ? 1f : 0.6f);
            }
            final float scale = (mScaleAnimationOnSelection && selected) ? SELECTED_TAB_SCALE : 1f;
            if (animate) {
                // Selection changes from the pager animate; a rebuild or a setting change jumps
                // straight to the final scale.
                tab.animate().scaleX(scale).scaleY(scale).setDuration(SCALE_ANIM_DURATION);
            } else {
                tab.setScaleX(scale);
                tab.setScaleY(scale);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Nothing to scroll to before the tabs are built, or for an index outside them.
        if (mTabCount == 0 || position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        // Keeps the current tab roughly centred when the tabs are wider than the strip.
        final View child = mTabsContainer.getChildAt(position);
        // Example: with a strip 360 wide and a tab at left 240, width 120, the scroll becomes 240
        // - (360 - 120) / 2 = 120. That puts the tab at 120 to 240 on screen, its middle.
        final int newScrollX = child.getLeft() + offset - (getWidth() - child.getWidth()) / 2;
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout editor gets no indicator, and nothing is drawn before tabs exist.
        if (isInEditMode() || mTabCount == 0) {
            return;
        }
        final int height = getHeight();

        // underline, along the whole strip
        mRectPaint.setColor(mUnderlineColor);
        // Spans the container's width, which can exceed the visible strip when it scrolls.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        // indicator, moving from the current tab towards the next one as the pager scrolls
        final View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        // Guards against a position left over from before a rebuild with fewer pages.
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Example: current tab spans 0 to 120, next spans 120 to 240, offset 0.25. That gives left
        // 0.25·120 + 0.75·0 = 30 and right 0.25·240 + 0.75·120 = 150.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            final View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the leftmost visible page here, which may be one before the page
            // being swiped to.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            final View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // Adds the same fraction of the tab's width to the scroll so centring follows the
                // swipe smoothly.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();

            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling settles, the strip re-centres on the page the pager actually
                // landed on.
                scrollToChild(mPager.getCurrentItem(), 0);
            }

            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Tab styles change only here, on selection, and animate, unlike the indicator, which
            // follows every scroll step.
            mSelectedPosition = position;
            updateTabStyles(true);

            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }
}
