/*
 * startTransition records a start time and sets the animating flag, and each draw call derives
 * progress from the uptime elapsed since then. While animating, layer 0 is drawn fully and layer 1
 * over it at a matching alpha. Once progress reaches 1, or when no transition runs, only layer 1
 * is drawn. The normalized progress stored by draw is what isCloserToFinish reads.
 */
package com.alsatia.android.encoreui.views;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.SystemClock;

/**
 * A LayerDrawable that crossfades from its first layer to its second with a linear alpha ramp.
 * Exposes whether the crossfade is in progress and whether it is more than 50% completed.
 *
 * @see android.graphics.drawable.TransitionDrawable
 */
public class EncoreTransitionDrawable extends LayerDrawable implements Drawable.Callback {

    protected int mFrom;
    protected int mTo;
    protected float mDuration;
    protected long mStartTimeMillis;

    boolean mAnimating = false;

    public EncoreTransitionDrawable(Drawable[] layers) {
        super(layers);
    }

    public void startTransition(int durationMillis) {
        mFrom = 0;
        mTo = 255;
        mDuration = durationMillis;

        partialAlpha = 0;
        normalized = 0f;
        mStartTimeMillis = SystemClock.uptimeMillis();
        mAnimating = true;

        invalidateSelf();
    }

    int partialAlpha = 0;
    float normalized = 0;
    @Override
    public void draw(Canvas canvas) {
        if (!mAnimating) {
            getDrawable(1).draw(canvas);
            return;
        }

        // Example: duration 400 and 100 ms elapsed give 0.25, so layer 1 gets alpha (int)(255 *
        // 0.25) = 63.
        normalized = ((float) (SystemClock.uptimeMillis() - mStartTimeMillis)) / mDuration;
        final boolean done = normalized >= 1.0f;
        if (done) {
            mAnimating = false;
            Drawable d = getDrawable(1);
            d.setAlpha(255);
            d.draw(canvas);
            return;
        }
        getDrawable(0).draw(canvas);
        partialAlpha = (int) (mTo * Math.min(normalized, 1.0f));
        Drawable d = getDrawable(1);
        d.setAlpha(partialAlpha);
        d.draw(canvas);
        // Alpha goes back to 255 so the shared layer drawable is not left translucent for other
        // draws.
        d.setAlpha(255);
        //noinspection deprecation
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            invalidateSelf();

    }

    public boolean isInProgress() {
        return mAnimating;
    }

    /**
     * normalized changes only in draw, so this reflects the last frame drawn. It stays true after
     * a finished transition until startTransition resets it to 0.
     */
    public boolean isCloserToFinish() {
        return normalized > 0.5f;
    }
}
