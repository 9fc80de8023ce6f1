package com.alsatia.android.encoreui.interpolators;

import android.view.animation.Interpolator;

/**
 * Every getter allocates a new CubicBezierInterpolator rather than returning a shared instance.
 */
public class InterpolatorsHelper {

    /**
     * Create the interpolator for the FastInSlowOut curve. This is equivalent to FAST_OUT_SLOW_IN
     * pre lollipop.
     *
     * @return FastInSlowOut Interpolator.
     */
    public static Interpolator getFastInSlowOutInterpolator() {
        return new CubicBezierInterpolator(0.4, 0.0, 0.2, 1);
    }

    /**
     * Create the interpolator for the LinearOutSlowIn curve. This is equivalent to LINEAR_OUT_SLOW_IN
     * pre lollipop.
     *
     * @return LinearOutSlowIn Interpolator.
     */
    public static Interpolator getLinearOutSlowInInterpolator() {
        return new CubicBezierInterpolator(0.0, 0.0, 0.2, 1);
    }

    /**
     * Create the interpolator for the FastOutLinearIn curve. This is equivalent to FAST_OUT_LINEAR_IN
     * pre lollipop.
     *
     * @return FastOutLinearIn Interpolator.
     */
    public static Interpolator getFastOutLinearInInterpolator() {
        return new CubicBezierInterpolator(0.4, 0.0, 1, 1);
    }
}
