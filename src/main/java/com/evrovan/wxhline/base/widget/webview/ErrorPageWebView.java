package com.evrovan.wxhline.base.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.wlx.common.util.NetworkUtil;

/**
 * Web view that covers itself with an error page when a page fails, and takes it away again when
 * a new page is loaded.
 */
public class ErrorPageWebView extends CustomWebView {

    public interface ErrorPageStateListener {
        void onErrorPageShown();

        void onErrorPageHidden();
    }

    private View mErrorPage;
    private boolean mShowErrorPage;
    private ErrorPageStateListener mErrorPageStateListener;

    private final Runnable mHideErrorPageTask = new Runnable() {
        @Override
        public void run() {
            hideErrorPage();
        }
    };

    public ErrorPageWebView(Context context) {
        super(context);
    }

    public ErrorPageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initErrorPage(View errorPage) {
        mErrorPage = errorPage;
        mErrorPage.setVisibility(View.GONE);
        addView(mErrorPage, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
    }

    /**
     * The web view measures only its page, so the error page is sized here to cover it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mErrorPage != null) {
            mErrorPage.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    public void setCustomWebViewClient(CustomWebViewClient client) {
        setWebViewClient(client);
    }

    public void setErrorPageStateListener(ErrorPageStateListener listener) {
        mErrorPageStateListener = listener;
    }

    public boolean isShowErrorPage() {
        return mShowErrorPage;
    }

    public void showErrorPage() {
        if (mErrorPage == null || mShowErrorPage) {
            return;
        }
        removeCallbacks(mHideErrorPageTask);
        mShowErrorPage = true;
        scrollTo(0, 0);
        mErrorPage.setVisibility(View.VISIBLE);
        if (mErrorPageStateListener != null) {
            mErrorPageStateListener.onErrorPageShown();
        }
    }

    /**
     * Takes the error page away, if it is shown, after delayMillis (0: now).
     */
    public void hideErrorPageIfNeeded(int delayMillis) {
        if (!mShowErrorPage) {
            return;
        }
        if (delayMillis > 0) {
            postDelayed(mHideErrorPageTask, delayMillis);
        } else {
            hideErrorPage();
        }
    }

    private void hideErrorPage() {
        if (!mShowErrorPage) {
            return;
        }
        mShowErrorPage = false;
        mErrorPage.setVisibility(View.GONE);
        if (mErrorPageStateListener != null) {
            mErrorPageStateListener.onErrorPageHidden();
        }
    }

    @Override
    public void loadUrl(String url) {
        // Script calls run inside the current page and leave the error page as it is.
        if (!url.startsWith("javascript:")) {
            hideErrorPageIfNeeded(0);
        }
        super.loadUrl(url);
    }

    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    /**
     * Goes back one page if there is one; returns false when there is none.
     */
    public boolean tryGoBack() {
        if (!canGoBack()) {
            return false;
        }
        hideErrorPageIfNeeded(0);
        goBack();
        return true;
    }

    /**
     * Loads url, or reloads the current page when url is empty. Returns false, doing nothing, when
     * there is no network.
     */
    public boolean tryRefresh(String url) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            return false;
        }
        if (url == null || url.length() == 0) {
            hideErrorPageIfNeeded(0);
            reload();
        } else {
            loadUrl(url);
        }
        return true;
    }
}
