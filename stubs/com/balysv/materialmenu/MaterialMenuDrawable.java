// Stands in for material-menu's com.balysv.materialmenu.MaterialMenuDrawable (not served by any registry):
// a drawable of three strokes drawn as a burger, an arrow or an X, or part way between two of them.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /** Each icon is three strokes, x1 y1 x2 y2 each, in a unit square. */
    public enum IconState {
        BURGER(new float[]{0.2f, 0.3f, 0.8f, 0.3f, 0.2f, 0.5f, 0.8f, 0.5f, 0.2f, 0.7f, 0.8f, 0.7f}),
        ARROW(new float[]{0.2f, 0.5f, 0.5f, 0.2f, 0.2f, 0.5f, 0.8f, 0.5f, 0.2f, 0.5f, 0.5f, 0.8f}),
        X(new float[]{0.25f, 0.25f, 0.75f, 0.75f, 0.5f, 0.5f, 0.5f, 0.5f, 0.25f, 0.75f, 0.75f, 0.25f});

        final float[] strokes;

        IconState(float[] strokes) {
            this.strokes = strokes;
        }
    }

    /** A transformation between two icons: offset 0 is the first, 1 the second, 2 the first again. */
    public enum AnimationState {
        BURGER_ARROW(IconState.BURGER, IconState.ARROW);

        final IconState first;
        final IconState second;

        AnimationState(IconState first, IconState second) {
            this.first = first;
            this.second = second;
        }
    }

    private static final int ANIMATION_DURATION_MS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState mState = IconState.BURGER;
    private IconState mFrom = IconState.BURGER;
    private float mFraction;
    private ValueAnimator mAnimator;

    public MaterialMenuDrawable(int color, float strokeWidthPx) {
        mPaint.setColor(color);
        mPaint.setStrokeWidth(strokeWidthPx);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public IconState getIconState() {
        return mState;
    }

    public void setIconState(IconState state) {
        cancelAnimation();
        mFrom = state;
        mState = state;
        mFraction = 0;
        invalidateSelf();
    }

    public void animateIconState(IconState state) {
        cancelAnimation();
        mFrom = mState;
        mState = state;
        mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(ANIMATION_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        mAnimator.start();
    }

    /** Draws the icon part way through the transformation; the state becomes the nearer end. */
    public void setTransformationOffset(AnimationState animationState, float offset) {
        cancelAnimation();
        float fraction = Math.max(0, Math.min(1, offset <= 1 ? offset : 2 - offset));
        boolean nearSecond = fraction >= 0.5f;
        // drawn from the farther end towards the state, so the pose given shows
        mState = nearSecond ? animationState.second : animationState.first;
        mFrom = nearSecond ? animationState.first : animationState.second;
        mFraction = nearSecond ? fraction : 1 - fraction;
        invalidateSelf();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float[] from = mFrom.strokes;
        float[] to = mState.strokes;
        for (int i = 0; i < from.length; i += 4) {
            float[] p = new float[4];
            for (int j = 0; j < 4; j++) {
                p[j] = from[i + j] + (to[i + j] - from[i + j]) * mFraction;
            }
            canvas.drawLine(b.left + p[0] * b.width(), b.top + p[1] * b.height(),
                    b.left + p[2] * b.width(), b.top + p[3] * b.height(), mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
