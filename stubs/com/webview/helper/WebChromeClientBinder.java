// Stand-in for the com.webview.helper web-view library: binds a WebChromeClient to a WebView, with JavaScript on.
package com.webview.helper;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientBinder {

    public WebChromeClientBinder(Context context, WebView webView, WebChromeClient client) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(client);
    }
}
