/*
 * Keeps a frame's alpha and vertical scale tied to its selected state: fully shown at alpha 1 and
 * scale 1 when selected, and shrunk to 0 when not. Construction applies the current state
 * instantly through init. Later setSelected calls go through onSelected or onDeselected before the
 * new state is stored, animating over mAnimDuration unless told otherwise. Subclasses can override
 * those two protected hooks to change the visual response.
 */
package com.alsatia.encore.ui.views.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that animates its alpha and vertical scale in regards to
 * its current selected state. It can also duplicate its parent's drawable state.
 */
public class SelectionResponsiveContainer extends FrameLayout {

    private static final boolean FORCE_DUPLICATE_PARENT_STATE = false;
    private static final boolean ANIMATE_BY_DEFAULT = true;

    /**
     * Milliseconds for each alpha and scale animation, starting at 350; each hook reads it when it
     * starts an animation, so a new value applies only to animations started afterwards.
     */
    private long mAnimDuration;

    public SelectionResponsiveContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAnimDuration = 350;
        init(context, attrs);
    }

    public SelectionResponsiveContainer(Context context) {
        this(context, null);
    }

    public SelectionResponsiveContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs once per instance from the three-argument constructor, which the other two constructors
     * reach through this(...), after the default duration is set.
     */
    protected void init(Context context, AttributeSet attrs) {
        //apply the initial state without animating it
        if (!isInEditMode()) {
            if (isSelected()) {
                onSelected(false);
            } else {
                onDeselected(false);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        setSelected(selected, ANIMATE_BY_DEFAULT);
    }

    /**
     * The hooks run before super.setSelected, so inside onSelected and onDeselected isSelected()
     * still reports the old state. A call asking for the state already held does nothing, so
     * repeated calls never restart an animation.
     */
    public void setSelected(boolean selected, boolean animated) {
        //only reacts when the selected state actually changes
        if (isSelected() != selected) {
            if (selected) {
                onSelected(animated);
            } else {
                onDeselected(animated);
            }
            super.setSelected(selected);
        }
    }

    public void setDuplicateParentState(boolean enable) {
        setDuplicateParentStateEnabled(enable);
    }

    protected void onSelected(boolean animated) {
        if (animated) {
            animate().alpha(1).scaleY(1).setDuration(mAnimDuration);
        } else {
            // Both a legacy view Animation and any running property animator are stopped first, so
            // an in-flight fade cannot overwrite the values set below.
            clearAnimation();
            animate().cancel();
            setAlpha(1);
            setScaleY(1);
        }
    }

    protected void onDeselected(boolean animated) {
        if (animated) {
            animate().alpha(0).scaleY(0).setDuration(mAnimDuration);
        } else {
            clearAnimation();
            animate().cancel();
            setAlpha(0);
            setScaleY(0);
        }
    }

    /**
     * Stops any legacy Animation, then instantly reapplies the look of the current selected state;
     * the non-animated hooks also cancel any property animation.
     */
    public void resetViewState() {
        clearAnimation();
        if (isSelected()) {
            onSelected(false);
        } else {
            onDeselected(false);
        }
    }

    public long getAnimDuration() {
        return mAnimDuration;
    }

    public void setAnimDuration(long animDuration) {
        mAnimDuration = animDuration;
    }
}
