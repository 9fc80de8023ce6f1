/*
 * Parallax image view that forces itself square after its parent class measures it. The side comes
 * from the width by default, or from the height or the smaller dimension when the SquaredImageView
 * attributes ask for it.
 */
package com.alsatia.encore.ui.views.parallax;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alsatia.android.encoreui.R;

public class SquaredParallaxImageView extends EncoreParallaxImageView {

    private boolean mForceHeight = false;
    private boolean mForceSmallest = false;

    public SquaredParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SquaredParallaxImageView(Context context) {
        this(context, null);
    }

    public SquaredParallaxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attributes, as from the single-argument constructor, both flags stay false and the
     * view squares to its width.
     */
    private void init(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquaredImageView, 0, 0);
            try {
                // attribute indices within the SquaredImageView styleable
                mForceHeight = a.getBoolean(0, false);
                mForceSmallest = a.getBoolean(1, false);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a view measured 400 by 300 becomes 300 by 300 when forcing the smallest side or
        // the height, and 400 by 400 by default; forcing the smallest side wins when both flags
        // are set.
        if(mForceSmallest) {
            int smallest = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(smallest, smallest);
        } else if(mForceHeight) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
