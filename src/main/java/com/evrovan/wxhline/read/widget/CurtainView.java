/*
 * Slides itself with a translationY animation from one full height above its place down to 0, and
 * back up, switching visibility around the slide. The static sIsExpand is shared by every
 * instance, so expand and collapse do nothing when that flag already matches, and detaching any
 * instance clears it. expandCondition runs before the slide down starts; collapseCondition runs
 * after the slide up ends.
 */
package com.evrovan.wxhline.read.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that slides down over the page below it and back up. It is hidden until the first
 * expand. expandCondition runs once it is shown, collapseCondition once it is hidden again. One
 * panel is shown at a time, so whether it is down is kept for the class.
 */
public abstract class CurtainView extends FrameLayout {

    /**
     * Length of each slide, in both directions.
     */
    private static final long DURATION_MILLIS = 300;

    /**
     * Set when a slide starts, before its animation has ended.
     */
    private static boolean sIsExpand;

    public CurtainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(INVISIBLE);
    }

    public static boolean isExpand() {
        return sIsExpand;
    }

    public void onSwitchClick() {
        if (sIsExpand) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (sIsExpand) {
            return;
        }
        sIsExpand = true;
        setVisibility(VISIBLE);
        expandCondition();
        // The slide starts one full height above the laid-out place; before the first layout
        // getHeight() is 0, so the panel just appears with no visible slide.
        ObjectAnimator.ofFloat(this, "translationY", -getHeight(), 0).setDuration(DURATION_MILLIS).start();
    }

    public void collapse() {
        if (!sIsExpand) {
            return;
        }
        sIsExpand = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0, -getHeight()).setDuration(DURATION_MILLIS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // translationY goes back to 0 while the panel is invisible, so the hidden panel
                // keeps its laid-out place.
                setVisibility(INVISIBLE);
                setTranslationY(0);
                collapseCondition();
            }
        });
        animator.start();
    }

    /**
     * Puts the panel's top below the bars above it.
     */
    public void updateMarginTop(int marginTop) {
        ((MarginLayoutParams) getLayoutParams()).topMargin = marginTop;
        // Changing the margin in place does not trigger a new layout by itself. The cast above
        // requires a parent whose layout params are MarginLayoutParams.
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A panel leaving with its screen is no longer down.
        sIsExpand = false;
    }

    protected abstract void expandCondition();

    protected abstract void collapseCondition();
}
