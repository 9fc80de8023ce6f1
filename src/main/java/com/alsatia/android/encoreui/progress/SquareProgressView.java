package com.alsatia.android.encoreui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.alsatia.android.encoreui.utils.ConversionUtils;

/**
 * Draws a progress (0 to 100) as a line along the view's edge, clockwise from the middle of the
 * top edge: at 50 it has covered half the way round.
 */
public class SquareProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mEdge = new Path();
    private final Path mSegment = new Path();

    private double mProgress = 0;
    private float mStrokeWidthPx;
    private boolean mClearOnHundred = false;

    public SquareProgressView(Context context) {
        this(context, null);
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        setWidthInDp(3);
    }

    public void setProgress(double progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setWidthInDp(float widthDp) {
        mStrokeWidthPx = ConversionUtils.convertDpToPx(widthDp, getContext());
        mPaint.setStrokeWidth(mStrokeWidthPx);
        invalidate();
    }

    /**
     * @param clearOnHundred true draws nothing at 100, so a full round leaves the edge clear
     */
    public void setClearOnHundred(boolean clearOnHundred) {
        mClearOnHundred = clearOnHundred;
        invalidate();
    }

    public boolean isClearOnHundred() {
        return mClearOnHundred;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress <= 0 || (mClearOnHundred && mProgress >= 100)) {
            return;
        }

        // The stroke is centred on the path, so the path runs half a stroke inside the bounds.
        float half = mStrokeWidthPx / 2f;
        float left = half, top = half, right = getWidth() - half, bottom = getHeight() - half;
        mEdge.reset();
        mEdge.moveTo(getWidth() / 2f, top);
        mEdge.lineTo(right, top);
        mEdge.lineTo(right, bottom);
        mEdge.lineTo(left, bottom);
        mEdge.lineTo(left, top);
        mEdge.close();

        PathMeasure measure = new PathMeasure(mEdge, false);
        mSegment.reset();
        measure.getSegment(0, (float) (measure.getLength() * mProgress / 100.0), mSegment, true);
        canvas.drawPath(mSegment, mPaint);
    }
}
