/*
 * Quintic ease-out: f(v) = (v-1)^5 + 1 maps 0 to 0 and 1 to 1; at v = 0.5 it gives 0.96875, so
 * most motion comes early.
 */
package com.alsatia.android.encoreui.interpolators;

import android.view.animation.Interpolator;

public class SmoothInterpolator implements Interpolator {
    public SmoothInterpolator() {
    }

    @Override
    public float getInterpolation(float v) {
        v-=1f;
        return v*v*v*v*v + 1f;
    }
}
