/*
 * Animates a view's height by writing a new layout height on each frame and asking for a new
 * layout, with the direction fixed when the animation is made.
 */
package com.mivitec.app.MultiTimer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows the view's height from 0 to targetHeight, or, with down false, shrinks it from
 * targetHeight to 0.
 */
public class DropDownAnim extends Animation {

    private static final long DURATION = 300;

    private final View mView;
    private final int mTargetHeight;
    private final boolean mDown;

    public DropDownAnim(View view, int targetHeight, boolean down) {
        mView = view;
        mTargetHeight = targetHeight;
        mDown = down;
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With down false the fraction runs from 1 to 0, so a 200 px target gives 200, 100 and 0
        // at times 0, 0.5 and 1.
        float fraction = mDown ? interpolatedTime : 1 - interpolatedTime;
        mView.getLayoutParams().height = (int) (mTargetHeight * fraction);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
