/*
 * Draws an optional stroked ring with a soft shadow on top of the normal image content. The ring's
 * radius can come from the first attribute of the RingBorderImageView styleable. Color, stroke
 * width and shadow start at the field defaults and go into one shared Paint, which the setters
 * update in place. The ring is centred on the size recorded in onSizeChanged and drawn after the
 * image in onDraw.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.alsatia.encore.R;

public class RingBorderImageView extends ImageView {

	/**
	 * The centre stays -1 until the first layout reports a size through onSizeChanged.
	 */
	int mCenterX = -1;
	int mCenterY = -1;
	/**
	 * Stays -1 when the attribute is absent and setCircleRadius has not been called.
	 */
	int mCircleRadius = -1;
	/**
	 * Held as an ARGB int; -1 is 0xFFFFFFFF, opaque white.
	 */
	int mCircleColor = -1;
	/**
	 * Stroke width and shadow radius are kept in dp and converted to pixels with the display
	 * metrics each time they are applied to the Paint.
	 */
	int mCircleWidthDp = 4;
	int mShadowColor = Color.parseColor("#1E000000");
	int mShadowRadiusDp = 4;
	boolean mDrawCircle = true;

	Paint mBorderPaint;
	DisplayMetrics mDisplayMetrics;

	public RingBorderImageView(Context context) {
		super(context);
		init(null, context);
	}

	public RingBorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, context);
	}

	public RingBorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs, context);
	}

	/**
	 * Reads the radius from XML and recycles the TypedArray even if the read throws, then builds
	 * the shared stroke Paint from the field defaults.
	 */
	private void init(AttributeSet attrs, Context context) {
		if (attrs != null) {
			TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.RingBorderImageView, 0, 0);

			try {
				mCircleRadius = attrsArray.getDimensionPixelSize(
						0,
						-1
				);
			} finally {
				attrsArray.recycle();
			}
		}

		// Kept so the dp setters can convert without looking up resources again.
		mDisplayMetrics = getResources().getDisplayMetrics();

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCircleWidthDp, mDisplayMetrics));
		mBorderPaint.setColor(mCircleColor);
		mBorderPaint.setShadowLayer(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mShadowRadiusDp, mDisplayMetrics),
				0, 0, mShadowColor
		);

		// Shadow layers on shapes need software rendering when hardware acceleration is on, so the
		// view uses a software layer; layer types only exist from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, mBorderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division: a 101 px wide view is centred at x = 50.
		mCenterX = w / 2;
		mCenterY = h / 2;
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after super.onDraw so the ring sits above the image.
		if (mDrawCircle)
			canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mBorderPaint);
	}

	public boolean isDrawCircle() {
		return mDrawCircle;
	}

	public void setDrawCircle(boolean drawCircle) {
		mDrawCircle = drawCircle;
		invalidate();
	}

	/**
	 * The radius is only read in onDraw, so the new value shows at the next redraw.
	 */
	public void setCircleRadius(int radius) {
		this.mCircleRadius = radius;
	}

	public void setCircleColor(int circleColor) {
		mCircleColor = circleColor;
		mBorderPaint.setColor(mCircleColor);
	}

	public void setCircleWidthDp(int circleWidthDp) {
		mCircleWidthDp = circleWidthDp;
		mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCircleWidthDp, mDisplayMetrics));
	}

	public void setShadow(int shadowColor, int shadowRadiusDp) {
		mShadowColor = shadowColor;
		mShadowRadiusDp = shadowRadiusDp;
		mBorderPaint.setShadowLayer(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mShadowRadiusDp, mDisplayMetrics),
				0, 0, mShadowColor
		);
	}
}
