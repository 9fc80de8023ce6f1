/*
 * Lets ImageView measure normally, then replaces the result with a square chosen by two flags read
 * from XML. force_smallest takes precedence over force_height, and with neither set the width
 * decides.
 */
package com.alsatia.android.encoreui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alsatia.android.encoreui.R;

/**
 * Image view that measures itself as a square, based on its width, its height or the smaller of both.
 *
 */
public class SquaredImageView extends EncoreImageView {

    private boolean mForceHeight = false;
    private boolean mForceSmallest = false;

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Chains to the two-argument constructor, so init runs only once.
     */
    public SquaredImageView(Context context) {
        this(context, null);
    }

    /**
     * Without attributes both flags stay false and the square follows the measured width.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SquaredImageView, 0, 0);
            try {
                mForceHeight = attrsArray.getBoolean(R.styleable.SquaredImageView_force_height, false);
                mForceSmallest = attrsArray.getBoolean(R.styleable.SquaredImageView_force_smallest, false);
            } finally {
                attrsArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured 300x200 gives 200x200 with force_smallest, 200x200 with force_height
        // and 300x300 by default. The square is not checked again against the incoming measure
        // specs.
        if (mForceSmallest) {
            int dimen = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(dimen, dimen);
        } else {
            if (mForceHeight) {
                setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
            } else {
                setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
            }
        }
    }
}
