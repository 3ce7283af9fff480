/*
 * Animates a view's height toward a target from the height captured at construction, rewriting it
 * and requesting layout on each frame.
 */
package com.mivitec.app.MultiTimer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows the view's height from its height when the animation is made to targetHeight.
 */
public class IncDropDownAnim extends Animation {

    private static final long DURATION = 300;

    private final View mView;
    private final int mStartHeight;
    private final int mTargetHeight;

    public IncDropDownAnim(View view, int targetHeight) {
        mView = view;
        // Read once here, so any height change between making and starting the animation is
        // overwritten by the first frame.
        mStartHeight = view.getLayoutParams().height;
        mTargetHeight = targetHeight;
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 100 to 300 px at interpolatedTime 0.25: 100 + (int) (200 × 0.25) = 150; a lower
        // target shrinks the view the same way.
        mView.getLayoutParams().height = mStartHeight + (int) ((mTargetHeight - mStartHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
