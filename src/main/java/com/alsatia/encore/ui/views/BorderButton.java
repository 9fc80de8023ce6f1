/*
 * A text view drawn as a button: a solid fill with a rectangular stroke border on top. Colours and
 * border width start from resources and can be overridden by styleable attributes. The background
 * is a two-layer drawable that is rebuilt whenever the border or the fill colour changes, and the
 * text is centered.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.encore.R;

@Deprecated
public class BorderButton extends EncoreTextView {

    /**
     * In pixels, not density-scaled; used when no width attribute is given.
     */
    public static final int DEFAULT_BORDER_WIDTH = 2;

    private int mBorderColor;
    private int mBackgroundColor;
    private int mBorderWidthPx=DEFAULT_BORDER_WIDTH;

    public BorderButton(Context context) {
        this(context, null);
    }

    public BorderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Resource colours are loaded first, so an attribute only overrides the value it sets.
        mBorderColor = getResources().getColor(R.color.border_button_default);
        mBackgroundColor = getResources().getColor(R.color.border_button_bg_default);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderButton, 0, 0);
            try {
                mBorderColor = a.getColor(0, mBorderColor);
                mBackgroundColor = a.getColor(1, mBackgroundColor);
                // Index 0 is the border colour, 1 the fill colour, and 2 the border width as a
                // pixel size.
                mBorderWidthPx = a.getDimensionPixelSize(2,mBorderWidthPx);
            } finally {
                a.recycle();
            }
        }
        // setBorder already builds the drawable with the current fill colour; setBackgroundColor
        // then builds the same drawable once more.
        setBorder(mBorderColor, mBorderWidthPx);
        setBackgroundColor(mBackgroundColor);
        setGravity(Gravity.CENTER);

    }

    public void setBorder(int color, int width) {
        mBorderColor = color;
        mBorderWidthPx = width;
        // setBackground needs API 16; older versions use the deprecated setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16) {
            setBackground(createBackgroundDrawable(color,width,mBackgroundColor));
        } else {
            setBackgroundDrawable(createBackgroundDrawable(color,width,mBackgroundColor));
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        if(Build.VERSION.SDK_INT >= 16) {
            setBackground(createBackgroundDrawable(mBorderColor,mBorderWidthPx,backgroundColor));
        } else {
            setBackgroundDrawable(createBackgroundDrawable(mBorderColor,mBorderWidthPx,backgroundColor));
        }
    }

    private Drawable createBackgroundDrawable(int borderColor, int width, int backgroundColor) {

        ShapeDrawable bgShape = new ShapeDrawable(new RectShape());
        ShapeDrawable borderShape = new ShapeDrawable(new RectShape());

        Paint backgroundPaint = bgShape.getPaint();

        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        Paint borderPaint = borderShape.getPaint();
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(width);

        // The order of layers sets the drawing order, so the fill is drawn first and the stroke on
        // top of it.
        return new LayerDrawable(new Drawable[]{bgShape, borderShape});
    }

}
