/*
 * Draws one dot per page of a bound ViewPager and slides a filled dot along as the pager scrolls.
 * Binding registers the view as a page-change listener. The scroll and selection callbacks store
 * the page and offset, trigger a redraw, then pass the event on to an optional outside listener.
 * Measuring and drawing both read the page count from the pager's adapter, so with no pager or
 * adapter nothing is drawn.
 */
package com.alsatia.android.encoreui.pagers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound ViewPager, centred in the view. The current page's dot
 * is drawn in the fill colour and follows the pager while it scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Colours are ARGB: plain dots are white with partial alpha and the current dot is opaque
     * white; only the fill colour has a setter.
     */
    private static final int DEFAULT_PAGE_COLOR = 0x66FFFFFF;
    private static final int DEFAULT_FILL_COLOR = 0xFFFFFFFF;

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four dp in pixels: at density 2.0 the radius is 8px, which puts dot centres 24px apart.
     */
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(DEFAULT_PAGE_COLOR);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(DEFAULT_FILL_COLOR);
    }

    public void setFillColor(int fillColor) {
        mFillPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the listener is never added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // The view starts from the pager's own page, so the first draw matches it before any
        // callback arrives.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the scroll and positionOffset (0 to 1) is how far it
        // has moved toward the next one, so onDraw can place the fill dot between two dots.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        mCurrentPage = position;
        // A selected page sits exactly on its dot, so any leftover offset is cleared.
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        // Zero when unbound or without an adapter, which makes onMeasure ask for padding only and
        // onDraw return early.
        return (mViewPager != null && mViewPager.getAdapter() != null) ? mViewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets three radii of width, plus one pixel: 5 pages at r = 8px want 5 * 24 + 1 =
        // 121px plus padding, while the row drawn spans 4 * 24 + 16 = 112px.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * mRadius * 3 + 1);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 1);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }

        // Dots are one radius apart.
        float spacing = mRadius * 3;
        float rowWidth = (count - 1) * spacing;
        // startX is the first dot's centre, chosen to centre the row within the padded area: width
        // 200, no padding and 5 pages at r = 8 give (200 - 96) / 2 = 52.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, mRadius, mPagePaint);
        }
        // Drawn last, so it covers the plain dot beneath it; page 1 scrolled halfway (offset 0.5)
        // lands 1.5 * 24 = 36px right of the first centre.
        canvas.drawCircle(startX + (mCurrentPage + mPageOffset) * spacing, cy, mRadius, mFillPaint);
    }
}
