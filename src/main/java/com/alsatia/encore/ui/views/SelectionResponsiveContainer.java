/*
 * A frame that shows itself when selected and hides itself when not, by setting alpha and vertical
 * scale to 1 or 0. Plain setSelected animates the change, and the two-argument form can snap
 * instead. resetViewState snaps the view to its current selected flag without animation.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SelectionResponsiveContainer extends FrameLayout {

    private static final boolean ANIMATE_BY_DEFAULT = true;
    private static final boolean FORCE_DUPLICATE_PARENT_STATE = false;

    private long mAnimDuration = 350;

    public SelectionResponsiveContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectionResponsiveContainer(Context context) {
        this(context, null);
    }

    public SelectionResponsiveContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setSelected(boolean selected) {
        setSelected(selected, ANIMATE_BY_DEFAULT);
    }

    /**
     * show or hide runs before super.setSelected, so isSelected still returns the old value inside
     * them.
     */
    public void setSelected(boolean selected, boolean animated) {
        if (selected) {
            show(animated);
        }
        else {
            hide(animated);
        }
        super.setSelected(selected);
    }

    public void setDuplicateParentState(boolean enable) {
        setDuplicateParentStateEnabled(enable);
    }

    protected void show(boolean animated) {
        if (animated) {
            // Runs for mAnimDuration, which is 350 ms unless changed with setAnimDuration. The
            // ViewPropertyAnimator starts by itself without an explicit start call.
            animate().alpha(1).scaleY(1).setDuration(mAnimDuration);
        } else {
            clearAnimation();
            setAlpha(1);
            setScaleY(1);
        }
    }

    protected void hide(boolean animated) {
        if (animated) {
            animate().alpha(0).scaleY(0).setDuration(mAnimDuration);
        } else {
            clearAnimation();
            setAlpha(0);
            setScaleY(0);
        }
    }

    public void resetViewState() {
        clearAnimation();
        if (isSelected()) {
            show(false);
        } else {
            hide(false);
        }
    }

    public long getAnimDuration() {
        return mAnimDuration;
    }

    public void setAnimDuration(long animDuration) {
        mAnimDuration = animDuration;
    }
}
