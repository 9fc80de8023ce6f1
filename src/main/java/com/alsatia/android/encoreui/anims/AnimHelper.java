package com.alsatia.android.encoreui.anims;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.views.EncoreTransitionDrawable;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small view animations used across the UI: fades that end in a visibility, crossfaded image
 * changes and animated colour changes.
 * <p/>
 * Each view has at most one fade running: a new fade on the same view cancels the old one, whose
 * end visibility is then not applied. Use from the UI thread only.
 */
public class AnimHelper {

    private static final Map<View, Animator> sRunningFades = new WeakHashMap<>();

    public static void fadeIn(View view, long duration) {
        fadeIn(view, duration, null);
    }

    /**
     * Shows the view and fades it to full alpha, starting from 0 when it was not visible.
     */
    public static void fadeIn(View view, long duration, TimeInterpolator interpolator) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
        }
        fadeToState(view, 1f, duration, View.VISIBLE, interpolator);
    }

    public static void fadeOut(View view, long duration) {
        fadeOut(view, duration, null);
    }

    /**
     * Fades the view out and sets it GONE at the end.
     */
    public static void fadeOut(View view, long duration, TimeInterpolator interpolator) {
        fadeToState(view, 0f, duration, View.GONE, interpolator);
    }

    /**
     * Animates the alpha to the given value. A VISIBLE end state is applied at the start, so the
     * fade can be seen; any other state is applied once the fade ends.
     */
    public static void fadeToState(View view, float alpha, long duration, int endVisibility) {
        fadeToState(view, alpha, duration, endVisibility, null);
    }

    private static void fadeToState(final View view, float alpha, long duration, final int endVisibility,
                                    TimeInterpolator interpolator) {
        Animator previous = sRunningFades.remove(view);
        if (previous != null) {
            previous.cancel();
        }

        if (endVisibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), alpha);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (sRunningFades.get(view) == animation) {
                    sRunningFades.remove(view);
                }
                if (!mCanceled) {
                    view.setVisibility(endVisibility);
                }
            }
        });
        sRunningFades.put(view, animator);
        animator.start();
    }

    public static void setImageDrawableFaded(ImageView view, int drawableResId, long duration) {
        setImageDrawableFaded(view, ContextCompat.getDrawable(view.getContext(), drawableResId), duration, false);
    }

    /**
     * Crossfades from the image shown to the given drawable. If a crossfade is still running, it
     * starts from the layer that is showing most. With useCustomTransition the
     * {@link EncoreTransitionDrawable} is used; otherwise the platform TransitionDrawable.
     */
    public static void setImageDrawableFaded(final ImageView view, Drawable drawable, long duration,
                                             boolean useCustomTransition) {
        Drawable current = view.getDrawable();
        if (current instanceof EncoreTransitionDrawable) {
            EncoreTransitionDrawable transition = (EncoreTransitionDrawable) current;
            current = transition.getDrawable(!transition.isInProgress() || transition.isCloserToFinish() ? 1 : 0);
        } else if (current instanceof TransitionDrawable) {
            current = ((TransitionDrawable) current).getDrawable(1);
        }
        if (current == null) {
            current = new ColorDrawable(Color.TRANSPARENT);
        }

        if (useCustomTransition) {
            EncoreTransitionDrawable transition = new EncoreTransitionDrawable(new Drawable[]{current, drawable});
            view.setImageDrawable(transition);
            transition.startTransition((int) duration);
            // The drawable does not schedule its own frames, so the view is redrawn while it runs.
            ValueAnimator ticker = ValueAnimator.ofFloat(0f, 1f);
            ticker.setDuration(duration);
            ticker.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.invalidate();
                }
            });
            ticker.start();
        } else {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{current, drawable});
            transition.setCrossFadeEnabled(true);
            view.setImageDrawable(transition);
            transition.startTransition((int) duration);
        }
    }

    public static void setViewBackgroundColorAnimated(View view, int fromColor, int toColor, long duration) {
        setViewBackgroundColorAnimated(view, fromColor, toColor, duration, null);
    }

    public static void setViewBackgroundColorAnimated(final View view, int fromColor, int toColor, long duration,
                                                      TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Animates the colour filter of the image from one colour to the other.
     */
    public static void setTintColorAnimated(final ImageView view, int fromColor, int toColor, long duration) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setColorFilter((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public static void setViewTextColorAnimated(final TextView view, int fromColor, int toColor, long duration) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
