/*
 * Extends ScrollView to report scroll changes, to detect when a drag or fling has come to rest,
 * and to snap scrolling to a set "scroll break" position when a step would cross it. The touch
 * methods record whether a drag happened. On release, a delayed NotifyStopRunnable reports the
 * stop, unless fling() runs, which removes that callback and sets mFling so that onScrollChanged
 * reports the stop once the fling settles. Both paths end in onStopTrigger, which drops stops that
 * come too close together.
 */
package com.alsatia.encore.ui.views.header2actionbar;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HeaderScrollView extends ScrollView {

    private static final String TAG = HeaderScrollView.class.getSimpleName();

    /**
     * Milliseconds a released drag waits before reporting its stop, giving a fling started by the
     * same release time to remove the report.
     */
    private static final long DRAG_STOP_DELAY = 30L;
    /**
     * Minimum milliseconds between two delivered stop events; onStopTrigger discards any stop
     * inside this window.
     */
    private static final long STOP_THRESHOLD = 30L;


    public interface OnScrollChangedListener {
        public void onScrollChanged(ScrollView src, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    private boolean mDisableEdgeEffects = true;

    /**
     * Position the view snaps to when a scroll step would cross it; 0 until setScrollBreak is
     * called.
     */
    private int mScrollBreak = 0;
    /**
     * True while a fling started through fling() runs; onScrollChanged clears it once the fling
     * stops moving.
     */
    private boolean mFling = false;
    private boolean mDragging = false;
    private long mLastStopEvent = 0L;
    /**
     * One-shot flag: the next fling() call is skipped instead of started, and the flag is reset.
     */
    private boolean mCancelFling = false;

    /**
     * Armed flags for the scroll break: the down flag starts armed, each flag is disarmed when it
     * fires, and it is re-armed only once scrollY is seen strictly on the other side of the break.
     */
    private boolean mWaitingForUpBreak = false;
    private boolean mWaitingForDownBreak = true;

    /**
     * mScrollFocusable false stops intercepting touches from children and stops drag-stop reports;
     * mScrollEnabled false also stops intercepting and refuses ACTION_DOWN.
     */
    private boolean mScrollFocusable = true;
    private boolean mScrollEnabled = true;


    public interface OnScrollStopListener {
        void onScrollStop(int scrollY);
    }

    private OnScrollStopListener mOnScrollStopListener;
    private final NotifyStopRunnable mStopRunnable = new NotifyStopRunnable();

    public HeaderScrollView(Context context) {
        super(context);
    }

    public HeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A fling that is scrolling the view ends the drag state, so a later up or cancel does not
        // schedule a second, drag-based stop.
        if (mFling) {
            mDragging = false;
        }

        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }

        // Example: t=400 with oldt=380 is still moving, so nothing is reported; t=401 with
        // oldt=400, or t=0 at the top, counts as settled and reports a stop at t.
        if (mOnScrollStopListener != null && mFling) {
            /** check if there is the same scroll value. this is the case when you "overscroll" the bottom/top of the list **/
            if (Math.abs(t - oldt) > 1 && t > 0 && t < getMeasuredHeight()) {
                /** scrolling **/
                return;
            }

            mFling = false;
            onStopTrigger(t);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        boolean allowed = false;
        // With either flag off this returns false, leaving touches to the children.
        if (mScrollFocusable && mScrollEnabled) {
            /** allow super to decide on this **/
            if (allowed = super.onInterceptTouchEvent(ev)) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Set when super claims a move, so up or cancel knows a drag
                        // happened.
                        mDragging = true;
                        break;
                }
            }
        }
        return allowed;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for the down event when scrolling is disabled declines the whole
                // gesture.
                if (!mScrollEnabled) {
                    return handled;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves may arrive here without passing through onInterceptTouchEvent, so a drag
                // is also recorded when a move actually scrolls the view.
                int scrollYBefore = getScrollY();
                // This case returns directly, so super.onTouchEvent runs only once per move.
                handled = super.onTouchEvent(ev);
                if (getScrollY() != scrollYBefore) {
                    mDragging = true;
                }
                return handled;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The stop is scheduled before super handles the up; if super then starts a fling
                // through fling(), that pending callback is removed and the fling's own stop
                // report takes over.
                if (mDragging && mScrollFocusable) {
                    if (mOnScrollStopListener != null && !mFling) {
                        scheduleDragStopTrigger(getScrollY());
                    }
                    mDragging = false;
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Any pending drag stop is dropped, because a fling reports its stop through
        // onScrollChanged.
        removeCallbacks(mStopRunnable);

        // A requested cancel consumes exactly one fling: this call is skipped and mFling is left
        // unchanged.
        if (mCancelFling) {
            mCancelFling = false;
        } else {
            mFling = true;
            super.fling(velocityY);
        }
    }

    private synchronized void scheduleDragStopTrigger(int stopY) {
        removeCallbacks(mStopRunnable);
        mStopRunnable.setStopY(stopY);
        postDelayed(mStopRunnable, DRAG_STOP_DELAY);
    }

    /**
     * Example: a stop delivered at 1000 ms of elapsed time suppresses one at 1020 ms, while one at
     * 1031 ms is delivered and becomes the new reference.
     */
    private synchronized void onStopTrigger(int stopY) {
        if (mOnScrollStopListener != null) {
            long time = SystemClock.elapsedRealtime();
            if ((time - mLastStopEvent) > STOP_THRESHOLD) {
                mLastStopEvent = time;
                mOnScrollStopListener.onScrollStop(stopY);
            }
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    public void setOnScrollStopListener(OnScrollStopListener onScrollStopListener) {
        mOnScrollStopListener = onScrollStopListener;
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Before Honeycomb, with mDisableEdgeEffects set, the fading edge is drawn at zero
        // strength; otherwise the base strength is used.
        return (mDisableEdgeEffects && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 0 : super.getTopFadingEdgeStrength();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return (mDisableEdgeEffects && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 0 : super.getBottomFadingEdgeStrength();
    }

    /**
     * Has effect only while a fling is running; the next fling() call is then skipped.
     */
    public void requestCancelFling() {
        if (mFling)
            mCancelFling = true;
    }

    public void setScrollBreak(int y) {
        mScrollBreak = y;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        boolean overcapped = false;
        // A crossing step is replaced by an animated scroll to the break and reported as capped by
        // returning true; otherwise being above or below the break re-arms the crossing back
        // toward it before the base overscroll runs.
        if (willHitScrollBreak(scrollY, deltaY)) {
            smoothScrollTo(0, mScrollBreak);
            overcapped = true;
        } else {
            if (scrollY != mScrollBreak) {
                if (scrollY > mScrollBreak) {
                    mWaitingForUpBreak = true;
                } else if (scrollY < mScrollBreak) {
                    mWaitingForDownBreak = true;
                }
            }
            overcapped = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                    isTouchEvent);
        }

        return overcapped;
    }

    /**
     * Crossing must be strict: with break 300 and scrollY 280, deltaY 40 gives 320 and fires the
     * down break, disarming it, while deltaY 20 lands exactly on 300 and does not fire. A zero
     * delta takes the upward branch but cannot cross.
     */
    private boolean willHitScrollBreak(int scrollY, int deltaY) {
        int finalScrollY = scrollY + deltaY;
        if(deltaY > 0) {
            if(mWaitingForDownBreak && scrollY < mScrollBreak && finalScrollY > mScrollBreak) {
                mWaitingForDownBreak = false;
                return true;
            }
        } else {
            if(mWaitingForUpBreak && scrollY > mScrollBreak && finalScrollY < mScrollBreak) {
                mWaitingForUpBreak = false;
                return true;
            }
        }

        return false;
    }

    public void setScrollFocusable(boolean scrollFocusable) {
        mScrollFocusable = scrollFocusable;
    }

    private class NotifyStopRunnable implements Runnable {

        /**
         * -1 marks a stop position that was never set; scheduleDragStopTrigger always sets it
         * before posting, and run passes it to onStopTrigger after DRAG_STOP_DELAY.
         */
        int mStopY = -1;

        protected void setStopY(int stopY) {
            mStopY = stopY;
        }

        @Override
        public void run() {
            if (mStopY == -1) {
                throw new IllegalStateException("You must set stopY before running this runnable");
            }
            onStopTrigger(mStopY);
        }
    }
}
