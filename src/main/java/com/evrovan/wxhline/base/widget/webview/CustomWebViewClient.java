package com.evrovan.wxhline.base.widget.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.widget.SWebView;

/**
 * WebViewClient with two hooks for the pages' link handling: shouldOverrideUrlLoading(SWebView,
 * String) takes over a link (true: the web view does not load it), and processUrl may rewrite a
 * link that the web view then loads instead. A page error shows the error page of an
 * ErrorPageWebView.
 */
public class CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SWebView webView = (SWebView) view;
        if (shouldOverrideUrlLoading(webView, url)) {
            return true;
        }
        String processedUrl = processUrl(webView, url);
        if (!url.equals(processedUrl)) {
            view.loadUrl(processedUrl);
            return true;
        }
        return false;
    }

    protected boolean shouldOverrideUrlLoading(SWebView view, String url) {
        return false;
    }

    protected String processUrl(SWebView view, String url) {
        return url;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view instanceof ErrorPageWebView) {
            ((ErrorPageWebView) view).showErrorPage();
        }
    }
}
