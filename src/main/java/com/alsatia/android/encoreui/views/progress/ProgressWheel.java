/*
 * Draws a 270-degree arc whose rotation comes from elapsed uptime rather than a per-frame step, so
 * its speed holds even when frames are dropped. onDraw works out the angle from mSpinStart and
 * requests the next frame itself, so no timer is needed. spin and stopSpinning only flip mSpinning
 * and invalidate. Bar colour and width come from XML attributes when they are given.
 */
package com.alsatia.android.encoreui.views.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.alsatia.android.encoreui.R;

/**
 * Indeterminate loading wheel: an arc that turns once a second while spinning. It spins from the
 * start; stopSpinning leaves it still and empty until spin is called again.
 */
public class ProgressWheel extends View {

    /**
     * 0.36 degrees per millisecond, so 1000 ms of uptime makes exactly one full turn.
     */
    private static final float DEGREES_PER_MS = 360f / 1000f;
    private static final float ARC_SWEEP = 270f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    private boolean mSpinning = true;
    private long mSpinStart = SystemClock.uptimeMillis();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int barColor = Color.WHITE;
        // The default width is 3 dp converted to pixels; on a display density of 2 this is 6 px.
        float barWidth = 3 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel, 0, 0);
            try {
                barColor = a.getColor(R.styleable.ProgressWheel_wheel_bar_color, barColor);
                barWidth = a.getDimension(R.styleable.ProgressWheel_wheel_bar_width, barWidth);
            } finally {
                // Recycling in finally returns the TypedArray to the pool even if reading an
                // attribute throws.
                a.recycle();
            }
        }

        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(barColor);
        mBarPaint.setStrokeWidth(barWidth);
    }

    public boolean isSpinning() {
        return mSpinning;
    }

    public void spin() {
        if (!mSpinning) {
            mSpinning = true;
            // Restarting the clock makes a resumed wheel begin again from the top instead of
            // jumping to wherever the elapsed time would put it.
            mSpinStart = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stopped wheel draws nothing and posts no further frame, which ends the animation loop
        // until spin invalidates again.
        if (!mSpinning) {
            return;
        }

        // The stroke is centred on the path, so insetting by half its width keeps the round-capped
        // bar inside the padded area rather than clipped at the edges.
        float inset = mBarPaint.getStrokeWidth() / 2f;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);

        // Example: 1250 ms after the start, 1250 × 0.36 = 450, and 450 mod 360 = 90 degrees.
        // Subtracting 90 below places angle zero at the top of the circle.
        float angle = ((SystemClock.uptimeMillis() - mSpinStart) * DEGREES_PER_MS) % 360f;
        canvas.drawArc(mBounds, angle - 90f, ARC_SWEEP, false, mBarPaint);

        // Only visible wheels keep asking for frames.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
