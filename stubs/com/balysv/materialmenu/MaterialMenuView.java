// Stands in for material-menu's com.balysv.materialmenu.MaterialMenuView (not served by any registry):
// a view showing a MaterialMenuDrawable, coloured by the layout's mm_color attribute (white by default).
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wraps a MaterialMenuDrawable that redraws this view through its callback and passes each state
 * call straight to it; onDraw insets the drawable inside the padding by a fifth of the smaller
 * side, so a 100 by 60 view gets 12 pixels.
 */
public class MaterialMenuView extends View implements MaterialMenu {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final MaterialMenuDrawable mDrawable;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.WHITE;
        if (attrs != null) {
            int colorRes = attrs.getAttributeResourceValue(APP_NS, "mm_color", 0);
            color = colorRes != 0 ? getResources().getColor(colorRes) : attrs.getAttributeUnsignedIntValue(APP_NS, "mm_color", color);
        }
        mDrawable = new MaterialMenuDrawable(color, 2 * getResources().getDisplayMetrics().density);
        mDrawable.setCallback(this);
    }

    @Override
    public void setState(MaterialMenuDrawable.IconState state) {
        mDrawable.setIconState(state);
    }

    @Override
    public MaterialMenuDrawable.IconState getState() {
        return mDrawable.getIconState();
    }

    public void animateState(MaterialMenuDrawable.IconState state) {
        mDrawable.animateIconState(state);
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState animationState, float value) {
        mDrawable.setTransformationOffset(animationState, value);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pad = Math.min(getWidth(), getHeight()) / 5;
        mDrawable.setBounds(getPaddingLeft() + pad, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        mDrawable.draw(canvas);
    }
}
