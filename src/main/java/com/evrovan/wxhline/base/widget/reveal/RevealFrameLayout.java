package com.evrovan.wxhline.base.widget.reveal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

/**
 * Frame that can uncover one of its children with a circle growing from the centre.
 */
public class RevealFrameLayout extends FrameLayout {

    private static final int REVEAL_DURATION_MS = 300;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reveal(View child) {
        // A view that is not on screen has nothing to animate.
        if (!child.isAttachedToWindow() || child.getWidth() == 0) {
            return;
        }
        int cx = child.getWidth() / 2;
        int cy = child.getHeight() / 2;
        float radius = (float) Math.hypot(cx, cy);
        ViewAnimationUtils.createCircularReveal(child, cx, cy, 0, radius).setDuration(REVEAL_DURATION_MS).start();
    }
}
