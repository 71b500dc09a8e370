/*
 * Drives a float from a start value to an end value over a set time on a Handler's message loop,
 * and calls a listener at the start, on each frame and at the end. start() posts message 0, which
 * stamps the start time, sets running and falls through to the first frame. Each frame then
 * reposts message 1 until the elapsed fraction passes 1. Range, duration and listener are read on
 * every frame, so a change takes effect on the next one. stop() clears the flag and drops pending
 * frames.
 */
package com.evrovan.wxhline.base.widget.floatwindowview;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FloatAnimator {

    public interface AnimationListener {
        public void onAnimationStart();

        public void onAnimationUpdate(float value);

        public void onAnimationEnd();
    }

    private class AnimationHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case 0:
                    notifyStart();
                    running = true;
                    // 开始后直接执行第一帧
                case 1:
                    if (running) {
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        step(now);
                        // Subtracts the time step() took from the 10 ms interval so frames stay
                        // about 10 ms apart: a 3 ms step gives a 7 ms delay, and a step longer
                        // than 10 ms gives 0.
                        long delay = Math.max(0, frameInterval - (AnimationUtils.currentAnimationTimeMillis() - now));
                        sendEmptyMessageDelayed(1, delay);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private long startTime;
    private long frameInterval = 10;
    private AnimationListener listener;
    private boolean running;
    private AnimationHandler handler;
    private Interpolator interpolator;

    private long duration = 0;
    private float fromValue = 0;
    private float toValue = 1;
    
    public Interpolator getInterpolator() {
        // Falls back to a new ease-in-out interpolator on each call when none is set.
        return interpolator == null?new AccelerateDecelerateInterpolator():interpolator;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRange(float start, float end) {
        this.fromValue = start;
        this.toValue = end;
    }

    public void start() {
        handler = new AnimationHandler();
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    private void step(long currentTime) {
        // Example: duration 500 ms with 250 ms elapsed gives 0.5, which the ease-in-out curve maps
        // to 0.5, so a range of 0 to 300 reports 150.
        float progress = (float) (currentTime - startTime) / duration;
        // A progress of exactly 1 still takes the interpolating branch. The end callbacks fire on
        // the first frame past the duration, after one last update with the exact end value.
        if (progress > 1) {
            running = false;
            notifyUpdate(toValue);
            notifyEnd();
        } else {
            float value = fromValue + (toValue - fromValue) * getInterpolator().getInterpolation(progress);
            notifyUpdate(value);
        }
    }

    private void notifyUpdate(float value) {
        if (listener != null) {
            listener.onAnimationUpdate(value);
        }
    }

    private void notifyStart() {
        startTime = AnimationUtils.currentAnimationTimeMillis();
        if (listener != null) {
            listener.onAnimationStart();
        }
    }

    private void notifyEnd() {
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }
}
