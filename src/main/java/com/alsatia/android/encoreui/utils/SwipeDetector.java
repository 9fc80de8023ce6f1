package com.alsatia.android.encoreui.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Class extending from GestureListener that can be used to get swipes. "Simple" version.
 * If your goal is more complex swipe detection (for example to pull a row Deezer style), consider using a much more complex swipe detection class.
 */
public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

    final int mSwipeMinDistance;
    final int mSwipeThresholdVelocity;
    final int mSwipeMaxOffPath;

    public SwipeDetector(Context context) {

        final ViewConfiguration vc = ViewConfiguration.get(context);
        // Scaled values from ViewConfiguration, in pixels for this device's density.
        mSwipeMinDistance = vc.getScaledPagingTouchSlop();
        mSwipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
        mSwipeMaxOffPath = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any exception, such as one from a null start event, is printed and the fling reported as
        // not handled.
        try {
            float diffAbsY = e2.getY() - e1.getY();
            float diffAbsX = e2.getX() - e1.getX();
            // The larger axis decides the direction; a move of dx 120, dy 80 counts as horizontal.
            // Distance and velocity must both pass their thresholds on that axis.
            if (Math.abs(diffAbsX) > Math.abs(diffAbsY)) {
                if (Math.abs(diffAbsX) > mSwipeMinDistance && Math.abs(velocityX) > mSwipeThresholdVelocity) {
                    if (diffAbsX > 0) return onSwipeRight();
                    return onSwipeLeft();
                }
            } else {
                if (Math.abs(diffAbsY) > mSwipeMinDistance && Math.abs(velocityY) > mSwipeThresholdVelocity) {
                    // Screen y grows downward, so a positive y difference is a swipe down.
                    if (diffAbsY > 0) return onSwipeDown();
                    return onSwipeUp();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Subclasses override the directions they need. Returning true marks the fling as handled.
     */
    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }

    public boolean onSwipeUp() {
        return false;
    }
}
