/*
 * Shows a web page in an activity that slides up from the bottom and slides back down on cancel or
 * back. gotoActivity passes the page address as an intent extra, and initView reads it after
 * wiring the title bar, an error page, a progress bar, a link-intercepting client and a JavaScript
 * bridge onto the same web view. Any link tapped inside the page closes this screen and reopens
 * that address in WebActivity, but only when the network is available. The web view is paused,
 * resumed and destroyed along with the activity, and the field is cleared on destroy.
 */
package com.evrovan.wxhline.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrovan.widget.SWebView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.JSInvokerFactory;
import com.evrovan.wxhline.base.WebActivity;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.base.widget.webview.CustomWebViewClient;
import com.evrovan.wxhline.base.widget.webview.ErrorPageWebView;
import com.evrovan.wxhline.base.widget.webview.ProgressWebChromeClient;
import com.evrovan.wxhline.base.widget.webview.WebProgressBarController;
import com.webview.helper.WebChromeClientBinder;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.ToastUtils;

public class ReportActivity extends SwipeBackActivity {
    /**
     * Intent extra key written by gotoActivity and read back in initView.
     */
    private static final String INTENT_KEY_URL = "url";

    private ErrorPageWebView mWebView;

    public static void gotoActivity(Context context, String reportUrl) {
        gotoActivity(context, reportUrl, false);
    }

    /**
     * A null context is ignored and nothing starts. When the caller is an Activity, its transition
     * is replaced so this screen slides in from the bottom while the caller stays still; other
     * contexts get the default transition.
     */
    private static void gotoActivity(Context context, String reportUrl, boolean transmissionWechatget) {
        if(context != null){
            Intent intent = new Intent(context, ReportActivity.class);
            intent.putExtra(INTENT_KEY_URL, reportUrl);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity)context).overridePendingTransition(R.anim.activity_in_from_bottom, R.anim.activity_no_move);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initView();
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

    /**
     * The web view is torn down before the superclass teardown, and the reference is dropped so
     * the activity no longer holds it.
     */
    @Override
    protected void onDestroy() {
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    /**
     * Must run after setContentView, because every view is looked up from activity_web; the error
     * page, client and progress binding are attached before the first load.
     */
    private void initView() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titlebar);
        TitleBarBinder titleBarBinder = new TitleBarBinder(this, titleBar);
        titleBarBinder.init()
                .setRightButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exit();
                    }
                })
                .setTitle(getString(R.string.read_detail_top_off));

        mWebView = (ErrorPageWebView)findViewById(R.id.webview);
        //init webview error page
        NetErrorView errorPageView = new NetErrorView(this);
        errorPageView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshClick();
            }
        });

        //set progress view for webview
        WebProgressBarController progressController = new WebProgressBarController(this,
                findViewById(R.id.view_base_webview_progress),
                findViewById(R.id.progress_rl));


        mWebView.initErrorPage(errorPageView);
        // Every navigation inside the page is consumed by returning true, so this web view never
        // follows links itself. With a network it finishes this screen and opens the address in
        // WebActivity; without one it only shows a toast and stays.
        mWebView.setCustomWebViewClient(new CustomWebViewClient() {
            @Override
            protected boolean shouldOverrideUrlLoading(SWebView view, String url) {
                if(!NetworkUtil.isNetworkAvailable(ReportActivity.this)){
                    ToastUtils.show(ReportActivity.this, R.string.network_no_alert);
                } else {
                    ReportActivity.this.finish();
                    WebActivity.gotoActivity(ReportActivity.this, null, url);
                }
                return true;
            }
        });
        // The binder is created only to attach a progress-reporting chrome client to the web view;
        // no reference to it is kept.
        new WebChromeClientBinder(this, mWebView, new ProgressWebChromeClient(this, progressController){});
        mWebView.loadUrl(getIntent().getStringExtra(INTENT_KEY_URL));
        // Exposes a bridge built for this activity and web view to page scripts under the name
        // JSInvoker.API_NAME.
        mWebView.addJavascriptInterface(JSInvokerFactory.createInstance(this, mWebView), JSInvoker.API_NAME);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Shared by the cancel button and the back key, so both close with the slide-down animation
     * and back never falls through to the default handling.
     */
    private void exit(){
        finish();
        overridePendingTransition(R.anim.activity_no_move, R.anim.activity_out_to_bottom);
    }

    /**
     * A false result from tryRefresh is reported as the no-network toast.
     */
    private void onRefreshClick(){
        if(!mWebView.tryRefresh("")){
            ToastUtils.show(ReportActivity.this, R.string.network_no_alert);
        }
    }
}
