package com.alsatia.android.encoreui.anims;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Short animations that draw the eye to a view. forgotMe and lookAtMe return the animator for the
 * caller to start; touchFeedback starts at once.
 */
public class AttentionSeekers {

    private static final float DEFAULT_TOUCH_SCALE = 1.03f;
    private static final long DEFAULT_TOUCH_UP_DURATION = 80;
    private static final long DEFAULT_TOUCH_DOWN_DURATION = 350;

    /**
     * A short sideways shake, as for a field that was left wrong.
     */
    public static Animator forgotMe(View view) {
        float d = view.getResources().getDisplayMetrics().density;
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                0, -10 * d, 10 * d, -8 * d, 8 * d, -4 * d, 4 * d, 0);
        shake.setDuration(500);
        return shake;
    }

    /**
     * A pulse: the view grows by 20% and back, repeated the given number of times (1 pulses once).
     */
    public static Animator lookAtMe(View view, int times) {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f));
        pulse.setDuration(400);
        pulse.setRepeatCount(Math.max(0, times - 1));
        pulse.setRepeatMode(ValueAnimator.RESTART);
        return pulse;
    }

    public static void touchFeedback(View view) {
        touchFeedback(view, DEFAULT_TOUCH_SCALE, DEFAULT_TOUCH_UP_DURATION, DEFAULT_TOUCH_DOWN_DURATION);
    }

    /**
     * Scales the view up to the given scale, then back to its size.
     *
     * @param upDuration   ms to grow
     * @param downDuration ms to shrink back
     */
    public static void touchFeedback(View view, float scale, long upDuration, long downDuration) {
        ObjectAnimator up = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale));
        up.setDuration(upDuration);
        up.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator down = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1f));
        down.setDuration(downDuration);
        down.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(up, down);
        set.start();
    }
}
