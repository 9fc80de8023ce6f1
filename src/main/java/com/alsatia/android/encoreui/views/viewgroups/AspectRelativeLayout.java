/*
 * Applies the same aspect-ratio sizing as the frame variant on top of FRelativeLayout. The
 * aspect_ratio attribute (default 1) is read at construction, and onMeasure trims one side of the
 * offered size, outside the padding, before it hands exact specs to the superclass.
 */
package com.alsatia.android.encoreui.views.viewgroups;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alsatia.android.encoreui.R;

/**
 * A RelativeLayout that is able to force the aspect ratio of its content by cropping space if necessary.
 */
@SuppressWarnings("unused")
public class AspectRelativeLayout extends FRelativeLayout {
    float mAspectRatio = 1;

    public AspectRelativeLayout(final Context context) {
        this(context, null);
    }

    public AspectRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray is recycled in the finally block, so it is returned even if reading
            // the float fails.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AspectRelativeLayout, 0, 0);
            try {
                mAspectRatio = arr.getFloat(R.styleable.AspectRelativeLayout_aspect_ratio, 1);
            } finally {
                arr.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Throws during layout when both offered sizes are zero; a single zero side is allowed,
        // and the other side then drives the result.
        if (width == 0 && height == 0) {
            throw new IllegalArgumentException("Both width and height cannot be zero");
        }

        final int paddingX = getPaddingLeft() + getPaddingRight();
        final int paddingY = getPaddingTop() + getPaddingBottom();

        width -= paddingX;
        height -= paddingY;

        if (height > 0 && width > height * mAspectRatio) {
            width = (int) (height * mAspectRatio + .5);
        } else {
            height = (int) (width / mAspectRatio + .5);
        }

        // Padding is added back only after the ratio is applied, so the ratio holds for the
        // content area alone. With ratio 2, 200 by 200 offered and 10 px of padding on each side,
        // the inside is 180 by 90 and the view is 200 by 110.
        width += paddingX;
        height += paddingY;

        // Measure with the constrained size
        final int updatedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int updatedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(updatedWidthMeasureSpec, updatedHeightMeasureSpec);
    }
}
