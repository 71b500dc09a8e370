/*
 * A GestureDetector built in onCreate sees every touch through dispatchTouchEvent without
 * consuming it, so child views still get each event. A fling closes the screen only if it began
 * within 32dp of the left edge and moves right faster than four times the system minimum fling
 * speed. It must also be more than twice as fast sideways as up or down. Example: velocityX 3000
 * and velocityY 1000 pass the direction test, since 3000 > 2000.
 */
package com.evrovan.wxhline.base.swipeback;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evrovan.wxhline.app.BaseActivity;

// A screen that closes on a rightward fling started at its left edge, while swipe-back is enabled.
public class SwipeBackActivity extends BaseActivity {

    private static final int EDGE_DP = 32;

    private boolean mSwipeBackEnable = true;

    private GestureDetector mSwipeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge zone in pixels, for example 96px at density 3.
        final float edge = EDGE_DP * getResources().getDisplayMetrics().density;
        final int minVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity() * 4;
        mSwipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the fling's down event.
                if (mSwipeBackEnable && e1 != null && e1.getX() <= edge
                        && velocityX > minVelocity && velocityX > 2 * Math.abs(velocityY)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event first, and its result is ignored, so super always
        // dispatches the event.
        mSwipeDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Screens with horizontally scrolling content can turn swipe-back off.
     */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }
}
