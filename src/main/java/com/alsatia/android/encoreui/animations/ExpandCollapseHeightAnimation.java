package com.alsatia.android.encoreui.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from the height it has when the animation starts to a target
 * height, so one instance can be started again later.
 */
public class ExpandCollapseHeightAnimation extends Animation {

    private final View mView;
    private final int mTargetHeight;
    private int mStartHeight;

    public ExpandCollapseHeightAnimation(View view, int targetHeight) {
        mView = view;
        mTargetHeight = targetHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mStartHeight = mView.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        params.height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
