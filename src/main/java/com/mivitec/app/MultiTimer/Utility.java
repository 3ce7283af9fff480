/*
 * View animation helpers for removing, sliding, expanding, collapsing and blinking views. One
 * shared instance is created lazily by getInstance, and its Handler drives startRemoveProcess.
 * smoothRemoveView and onDeleteCardClicked create their own Handlers on the calling thread. A
 * removal first hides the view, then shrinks its height in steps on a Handler or waits for a slide
 * animation, and finally detaches it from its parent. expand and collapse are static custom
 * Animations whose duration is 1ms for each dp of height.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Lazily created shared instance. Its Handler binds to the looper of the thread that first calls
 * getInstance, so the first call belongs on the UI thread.
 */
public class Utility {

    /**
     * Set on the first getInstance call and reused afterward.
     */
    private static Utility mInstance = null;

    private Handler mHandler;
    /**
     * How many steps startRemoveProcess splits a card's height into.
     */
    private int mStepsForDelete = 22;
    /**
     * Pixels removed per step, recomputed on each startRemoveProcess call.
     */
    private int mDecreaseStep;

    public Utility() {
        mHandler = new Handler();
    }

    public static Utility getInstance() {
        if (mInstance == null) {
            mInstance = new Utility();
        }
        return mInstance;
    }

    /**
     * Hides the view, then cuts its height by 5px every 10ms and detaches it at 0. For example,
     * 100px takes 20 steps, about 200ms. The view's layout params must be
     * LinearLayout.LayoutParams for the cast.
     */
    public void smoothRemoveView(View view, final ViewGroup layout) {
        final Handler handler =  new Handler();
        // INVISIBLE leaves the slot in place, so the content vanishes while the slot collapses.
        view.setVisibility(View.INVISIBLE);
        final View item = view;
        Runnable run = new Runnable() {
            @Override
            public void run() {

                // Collapsing item
                int height = item.getHeight();
                Log.d("item", "heigh is " + height);
                // A view of height 0, including one not yet laid out, is removed on the first run.
                if (height > 0) {
                    // Never below 0, where heights are the WRAP_CONTENT and MATCH_PARENT constants.
                    height = Math.max(height - 5, 0);
                    LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams)item.getLayoutParams();
                    lp.height = height;
                    item.setLayoutParams(lp);
                    handler.postDelayed(this, 10);
                } else {
                    layout.removeView(item);
                    handler.removeCallbacks(this);
                }
            }
        };
        handler.postDelayed(run, 0);
    }

    public void onDeleteCardClicked(Context context, final LooperCard card, final ViewGroup layout) {
        Animation slide_right = AnimationUtils.loadAnimation(context,
                R.anim.slide_right);
        slide_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at the end of the slide so it is not drawn in place during the 100ms
                // before removal.
                card.setVisibility(View.INVISIBLE);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeCardFromLayout(card, layout);
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        card.startAnimation(slide_right);
    }

    private void startRemoveProcess(final LooperCard card, final ViewGroup layout) {
        card.setVisibility(View.INVISIBLE);
        // If not started, the height will be 0;
        mDecreaseStep = card.getHeight()  / mStepsForDelete;
        final Runnable removeRunnable = new Runnable() {
            @Override
            public void run() {

                ViewGroup.LayoutParams lp = card.getLayoutParams();
                lp.height -= mDecreaseStep;
                Log.d("CounterCard", "height is: " + lp.height);
                card.setLayoutParams(lp);
                mHandler.postDelayed(this, 5);
                // The next run is already posted, so it must be cancelled here once the height
                // reaches 0 or below.
                if ( lp.height <= 0) {
                    mHandler.removeCallbacks(this);
                    removeCardFromLayout(card, layout);
                }
            }
        };
        Log.d("CounterCard", "original height 1 is: " + card.getHeight());
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        // Copies the real height into the params, so decrements start from pixels rather than a
        // MATCH_PARENT or WRAP_CONTENT constant.
        lp.height = card.getHeight();
        Log.d("CounterCard", "original height 2 is: " + lp.height);
        mHandler.postDelayed(removeRunnable, 0);
    }


    /**
     * Remove view from layout, cleaning its animation as well.
     */
    private void removeCardFromLayout(final LooperCard child, final ViewGroup layout) {
        Log.d("Removing", "child");
        // The parent's animation is cleared as well as the child's.
        layout.clearAnimation();
        child.clearAnimation();
        layout.removeView(child);
    }

    public static void expand(final View v, final int targetHeight) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Starts almost collapsed, and becomes VISIBLE only after the height is set.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With a target of 300px at time 0.5, the height is 150. At the end it switches to
                // WRAP_CONTENT, so later content changes still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static void collapse(final View v, final int initialHeight) {

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view becomes GONE and leaves the layout. The height param keeps
                // its last interpolated value.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // With an initial height of 200px at time 0.25, the height is 150.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    public static void animateBlinkView(View card) {

        // The first run plus 10 reversing repeats makes 11 passes of 500ms, about 5.5s,
        // alternating fade-out and fade-in.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);

        // Animation duration
        animation.setDuration(500);

        // Set the interpolator
        animation.setInterpolator(new LinearInterpolator());

        // Set repeat count
        animation.setRepeatCount(10);

        // Set reverse
        animation.setRepeatMode(Animation.REVERSE);
        card.startAnimation(animation);
    }


}
