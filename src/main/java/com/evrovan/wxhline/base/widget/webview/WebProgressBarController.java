package com.evrovan.wxhline.base.widget.webview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * Thin progress bar for a web page: the bar grows inside its box as the page loads and the box is
 * hidden when loading ends. Loading ends at 100%, or when the timeout runs out, and then the
 * OnLoadListener is told; stop() ends it without telling.
 */
public class WebProgressBarController {

    public interface OnLoadListener {
        void onLoaded(String url);
    }

    private final Handler mHandler;
    private final View mBar;
    private final View mBox;
    private int mTimeout;
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    private String mUrl;

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public WebProgressBarController(Context context, View bar, View box) {
        mHandler = new Handler(context.getMainLooper());
        mBar = bar;
        mBox = box;
    }

    /** Longest wait for a page, in ms; 0 waits for 100%. */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    void onProgressChanged(String url, int progress) {
        mUrl = url;
        if (!mLoading) {
            mLoading = true;
            mBox.setVisibility(View.VISIBLE);
            if (mTimeout > 0) {
                mHandler.postDelayed(mTimeoutTask, mTimeout);
            }
        }
        ViewGroup.LayoutParams params = mBar.getLayoutParams();
        params.width = mBox.getWidth() * progress / 100;
        mBar.setLayoutParams(params);
        if (progress >= 100) {
            finish();
        }
    }

    private void finish() {
        stop();
        if (mOnLoadListener != null) {
            mOnLoadListener.onLoaded(mUrl);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mTimeoutTask);
        mLoading = false;
        mBox.setVisibility(View.GONE);
    }
}
