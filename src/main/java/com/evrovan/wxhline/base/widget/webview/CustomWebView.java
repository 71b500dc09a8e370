package com.evrovan.wxhline.base.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.evrovan.widget.SWebView;

/**
 * Base web view of the app's pages.
 */
public class CustomWebView extends SWebView {

    private static final String ABOUT_BLANK = "about:blank";

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the URL is the empty page a web view starts with. */
    public static boolean isAboutBlank(String url) {
        return ABOUT_BLANK.equals(url);
    }
}
