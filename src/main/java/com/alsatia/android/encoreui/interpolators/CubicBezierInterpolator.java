package com.alsatia.android.encoreui.interpolators;

import android.view.animation.Interpolator;

/**
 * Interpolator following a cubic Bézier curve from (0,0) to (1,1) with the control points
 * (x1,y1) and (x2,y2), as CSS timing functions are given.
 */
public class CubicBezierInterpolator implements Interpolator {

    private static final int NEWTON_ITERATIONS = 8;
    private static final double EPSILON = 1e-6;

    private final double mX1, mY1, mX2, mY2;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return (float) bezier(solveCurveX(input), mY1, mY2);
    }

    /** Coordinate at t of the curve with the given control coordinates. */
    private static double bezier(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    private static double bezierDerivative(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * p1 + 6 * u * t * (p2 - p1) + 3 * t * t * (1 - p2);
    }

    /** Finds t where the curve's x is the given x: Newton's method, then bisection if needed. */
    private double solveCurveX(double x) {
        double t = x;
        for (int i = 0; i < NEWTON_ITERATIONS; i++) {
            double error = bezier(t, mX1, mX2) - x;
            if (Math.abs(error) < EPSILON) {
                return t;
            }
            double slope = bezierDerivative(t, mX1, mX2);
            if (Math.abs(slope) < EPSILON) {
                break;
            }
            t -= error / slope;
        }

        double low = 0, high = 1;
        t = x;
        while (high - low > EPSILON) {
            if (bezier(t, mX1, mX2) < x) {
                low = t;
            } else {
                high = t;
            }
            t = (low + high) / 2;
        }
        return t;
    }
}
