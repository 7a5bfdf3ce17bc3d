/*
 * A custom Animation that sets a view's layout height on every frame, moving it linearly with the
 * interpolated time from the height captured in initialize to a fixed target. The height is set
 * directly on the layout params, so the view keeps the target height once the animation ends.
 */
package com.jalrenex.activities.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from its height when the animation starts to a target height.
 * The height stays at the target after the animation ends.
 */
public class ResizeAnimation extends Animation {
    private final View mView;
    private final int mTargetHeight;
    /**
     * Set in initialize rather than in the constructor, so it is the view's height when the
     * animation starts, not when the animation was built.
     */
    private int mStartHeight;

    public ResizeAnimation(View view, int targetHeight) {
        mView = view;
        mTargetHeight = targetHeight;
    }

    /**
     * Called when the animation starts, so the start height is the view's height at that moment.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mStartHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100, target 300 and interpolatedTime 0.5 give 100 + 200 * 0.5 = 200; the
        // cast to int truncates any fraction toward zero.
        mView.getLayoutParams().height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the animation framework that the view's bounds change while the
        // animation runs.
        return true;
    }
}
