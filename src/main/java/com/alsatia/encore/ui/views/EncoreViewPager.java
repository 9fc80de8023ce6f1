/*
 * Wraps the support ViewPager so that swipe paging can be switched off at runtime, and so that an
 * IllegalArgumentException from its touch handling is caught instead of reaching the caller.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EncoreViewPager extends ViewPager {

    private boolean mSwipeEnabled = true;

    public EncoreViewPager(Context context) {
        this(context, null);
    }

    public EncoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When false, both touch overrides return false without calling super, so the pager neither
     * intercepts nor consumes touches and its children still get them.
     */
    public void setSwipeEnabled(boolean val) {
        mSwipeEnabled = val;
    }

    /*
     * IllegalArgumentException thrown by the ViewPager touch handling is swallowed
     * and the event is reported as handled
     */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // The short-circuit skips super entirely when swiping is disabled, so the pager's own
            // drag tracking never sees the event.
            return mSwipeEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return mSwipeEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
