/*
 * Builds a JSInvoker bound to the given activity and web view, returning a new JSInvokerImpl on
 * each call.
 */
package com.evrovan.wxhline.base;

import android.webkit.WebView;

import com.evrovan.wxhline.app.BaseActivity;

public class JSInvokerFactory {

    public static JSInvoker createInstance(BaseActivity activity, WebView webView) {
        return new JSInvokerImpl(activity, webView);
    }
}
