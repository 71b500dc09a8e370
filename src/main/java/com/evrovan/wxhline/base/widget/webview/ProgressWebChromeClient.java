package com.evrovan.wxhline.base.widget.webview;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that feeds page load progress to a WebProgressBarController, when there is one.
 */
public class ProgressWebChromeClient extends WebChromeClient {

    private final Activity mActivity;
    private final WebProgressBarController mController;

    public ProgressWebChromeClient(Activity activity, WebProgressBarController controller) {
        mActivity = activity;
        mController = controller;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mController != null) {
            mController.onProgressChanged(view.getUrl(), newProgress);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A page alert cannot be shown once the activity is closing.
        if (mActivity.isFinishing()) {
            result.cancel();
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }
}
