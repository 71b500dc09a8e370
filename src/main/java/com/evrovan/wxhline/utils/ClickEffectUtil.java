/*
 * Gives views a dimmed pressed look and two ways to drop repeated clicks. isFastClick keeps one
 * static timestamp that every caller in the process shares. setOnClickListener instead keeps a
 * separate timestamp inside each wrapping listener, so each view is throttled on its own.
 * setClickEffect sets both a click listener and a touch listener, replacing any the view had.
 */
package com.evrovan.wxhline.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

// Click helpers: a pressed look, and guards against repeated clicks.
public class ClickEffectUtil {

    private static final int FAST_CLICK_INTERVAL = 500;

    private static final float PRESSED_ALPHA = 0.7f;

    private static long lastClickTime;

    /**
     * True when the previous call came less than 500 ms ago.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The check runs first and the new time is then always stored, so even a fast call
        // restarts the window: calls at 1000, 1300 and 1900 ms return false, true, false.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * The listener gets at most one click per interval ms; clicks in between are dropped.
     */
    public static void setOnClickListener(View view, final int interval, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long last;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // last == 0 lets the first click through. Dropped clicks leave last alone, so with
                // interval 1000, clicks at 5000, 5600 and 6100 ms reach the listener at 5000 and
                // 6100.
                if (last == 0 || now - last >= interval) {
                    last = now;
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * The view dims while pressed and passes clicks to the listener.
     */
    public static void setClickEffect(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view still handles the
                // gesture and the click listener fires.
                return false;
            }
        });
    }
}
