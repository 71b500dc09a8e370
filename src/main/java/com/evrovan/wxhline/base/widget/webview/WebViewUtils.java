package com.evrovan.wxhline.base.widget.webview;

import android.webkit.WebView;

import com.evrovan.widget.SWebView;

/**
 * Helpers for deciding how a web view's navigation came about.
 */
public class WebViewUtils {

    /**
     * Whether the navigation under way is a redirect, i.e. no link was touched: the hit test
     * then finds nothing under the user's last touch.
     */
    public static boolean isRedirecting(SWebView view) {
        WebView.HitTestResult result = view.getHitTestResult();
        return result == null || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE;
    }
}
