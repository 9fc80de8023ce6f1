/*
 * Sizes a FrameLayout so that its content area keeps a width-to-height ratio read from the
 * fl_aspect_ratio attribute, which defaults to 1. The constructors all chain to the three-argument
 * one, which reads the attribute once. onMeasure then shrinks one side of the offered size to fit
 * the ratio and passes exact specs to FrameLayout.
 */
package com.alsatia.android.encoreui.views.viewgroups;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alsatia.android.encoreui.R;

/**
 * A FrameLayout that is able to force the aspect ratio of its content by cropping space if necessary.
 */
@SuppressWarnings("unused")
public class AspectFrameLayout extends FrameLayout {
    /**
     * Width divided by height of the area inside the padding; 1 gives a square.
     */
    float mAspectRatio = 1;

    public AspectFrameLayout(final Context context) {
        this(context, null);
    }

    public AspectFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AspectFrameLayout, 0, 0);
            try {
                mAspectRatio = arr.getFloat(R.styleable.AspectFrameLayout_fl_aspect_ratio, 1);
            } finally {
                arr.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Only the sizes of the specs are used and their modes are ignored, so the offered sizes
        // act as bounds either way.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0 && height == 0) {
            throw new IllegalArgumentException("Both width and height cannot be zero");
        }

        final int paddingX = getPaddingLeft() + getPaddingRight();
        final int paddingY = getPaddingTop() + getPaddingBottom();

        width -= paddingX;
        height -= paddingY;

        // With ratio 1.5 and 300 by 100 inside the padding, 300 > 150, so the width becomes 150. A
        // zero height, or a width not over the bound, keeps the width and derives the height
        // instead: 300 wide gives 200 high.
        if (height > 0 && width > height * mAspectRatio) {
            width = (int) (height * mAspectRatio + .5);
        } else {
            height = (int) (width / mAspectRatio + .5);
        }

        width += paddingX;
        height += paddingY;

        // Measure with the constrained size
        final int updatedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int updatedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(updatedWidthMeasureSpec, updatedHeightMeasureSpec);
    }
}
