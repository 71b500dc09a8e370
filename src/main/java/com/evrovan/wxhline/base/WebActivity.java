/*
 * Started through gotoActivity with a title and a url as extras. onCreate sets up the title bar,
 * wires the web view, and only then loads the url. The web view gets an error page with a refresh
 * button, a progress bar driven by the chrome client, and a JavaScript bridge. When no title was
 * passed, the page's own title fills the bar as it arrives. Lifecycle calls are passed on to the
 * web view, and back steps through the page history before the screen closes.
 */
package com.evrovan.wxhline.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.base.widget.webview.CustomWebViewClient;
import com.evrovan.wxhline.base.widget.webview.ErrorPageWebView;
import com.evrovan.wxhline.base.widget.webview.ProgressWebChromeClient;
import com.evrovan.wxhline.base.widget.webview.WebProgressBarController;
import com.webview.helper.WebChromeClientBinder;
import com.wlx.common.util.ToastUtils;

// A web page under a title bar (feedback, disclaimer, links from the report page); with no title given it shows the page's own.
public class WebActivity extends SwipeBackActivity {
    /**
     * Extra keys shared by gotoActivity and onCreate.
     */
    private static final String INTENT_KEY_TITLE = "title";
    private static final String INTENT_KEY_URL = "url";

    private TitleBar<SImageButton, STextView, View> mTitleBar;
    private ErrorPageWebView mWebView;
    /**
     * False when the title extra is null or empty; only then may onReceivedTitle overwrite the
     * bar.
     */
    private boolean mHasTitle;

    public static void gotoActivity(Context context, String title, String url) {
        // Without the new-task flag, the screen opens in the caller's task.
        gotoActivity(context, title, url, false);
    }

    public static void gotoActivity(Context context, String title, String url, boolean addNewTaskFlag) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(INTENT_KEY_TITLE, title);
        intent.putExtra(INTENT_KEY_URL, url);
        // Needed when the context is not an Activity, such as the application context, which
        // cannot start an activity outside a new task.
        if (addNewTaskFlag) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        String title = getIntent().getStringExtra(INTENT_KEY_TITLE);
        mHasTitle = !TextUtils.isEmpty(title);
        mTitleBar = (TitleBar<SImageButton, STextView, View>) findViewById(R.id.titlebar);
        // Without a title the bar starts empty and waits for the page's title.
        new TitleBarBinder<SImageButton, STextView, View>(this, mTitleBar).init().setTitle(mHasTitle ? title : "");

        // Set up before loadUrl, so the clients, the error page and the bridge are all in place
        // for the first load.
        initWebView();
        mWebView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL));
    }

    private void initWebView() {
        mWebView = (ErrorPageWebView) findViewById(R.id.webview);
        NetErrorView errorView = new NetErrorView(this);
        errorView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When tryRefresh reports it could not reload, a toast shows the no-network
                // message instead.
                if (!mWebView.tryRefresh("")) {
                    ToastUtils.show(WebActivity.this, R.string.network_no_alert);
                }
            }
        });
        mWebView.initErrorPage(errorView);
        mWebView.setCustomWebViewClient(new CustomWebViewClient());

        WebProgressBarController progressController = new WebProgressBarController(this,
                findViewById(R.id.view_base_webview_progress), findViewById(R.id.progress_rl));
        new WebChromeClientBinder(this, mWebView, new ProgressWebChromeClient(this, progressController) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!mHasTitle) {
                    // The page title replaces the bar text each time the web view reports one.
                    mTitleBar.getViewMiddle().setText(title);
                }
            }
        });
        // Exposes the bridge object to page scripts under JSInvoker.API_NAME.
        mWebView.addJavascriptInterface(JSInvokerFactory.createInstance(this, mWebView), JSInvoker.API_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.pause();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed first, while the activity is still alive.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A page with history goes back one step; the screen closes only when tryGoBack reports
        // nothing to go back to.
        if (!mWebView.tryGoBack()) {
            finish();
        }
    }
}
