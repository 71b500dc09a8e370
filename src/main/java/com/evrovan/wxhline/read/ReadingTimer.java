package com.evrovan.wxhline.read;

import android.os.SystemClock;

// Measures how long an article is on screen: only the time between resume and pause counts.
public class ReadingTimer {
    private long mDuration;
    private long mResumeTime;
    private boolean mRunning;

    public static ReadingTimer startNew() {
        ReadingTimer timer = new ReadingTimer();
        timer.resume();
        return timer;
    }

    public void resume() {
        if (!mRunning) {
            mResumeTime = SystemClock.elapsedRealtime();
            mRunning = true;
        }
    }

    public void pause() {
        if (mRunning) {
            mDuration += SystemClock.elapsedRealtime() - mResumeTime;
            mRunning = false;
        }
    }

    /** The time counted so far, in ms. */
    public long getDuration() {
        return mRunning ? mDuration + SystemClock.elapsedRealtime() - mResumeTime : mDuration;
    }
}
