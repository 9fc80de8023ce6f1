package com.alsatia.android.encoreui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that keeps measuring with the largest measure specs it has received, so it does
 * not shrink once it has been measured larger.
 */
public class UnshrinkableImageView extends ImageView {

    /**
     * -1 marks an axis that has not yet been measured.
     */
    private int mOriginalHeight = -1;
    private int mOriginalWidth = -1;

    public UnshrinkableImageView(Context context) {
        super(context);
    }

    public UnshrinkableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnshrinkableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The specs are compared as raw encoded ints, mode bits included. The largest value seen
        // is kept for each axis, so a later smaller spec is ignored.
        if (mOriginalHeight == -1 || heightMeasureSpec > mOriginalHeight) {
            mOriginalHeight = heightMeasureSpec;
        }

        if (mOriginalWidth == -1 || widthMeasureSpec > mOriginalWidth) {
            mOriginalWidth = widthMeasureSpec;
        }

        super.onMeasure(mOriginalWidth, mOriginalHeight);
    }
}
