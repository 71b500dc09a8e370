/*
 * Hosts one web page inside a swipe-back screen, with a close button, a title bar whose text
 * follows the loaded page, and a pop-up menu that offers refresh and share. Callers start it
 * through the gotoActivity helpers, which put the starting link and a back_to_activity_type value
 * into the intent. onCreate reads the link, then builds the title bar, the menu and the web view
 * in that order, because the menu anchors to the title bar's right view and the web view callbacks
 * write into the title bar. While pages load, every usable title is stored by URL in mUrlTitleMap,
 * so back navigation and sharing can recover the title of whatever URL is current.
 */
package com.evrovan.wxhline.read.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.webview.helper.WebChromeClientBinder;
import com.evrovan.widget.SImageButton;
import com.evrovan.widget.STextView;
import com.evrovan.widget.SWebView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.JSInvokerFactory;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.PopupMenuWindow;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.base.widget.webview.CustomWebViewClient;
import com.evrovan.wxhline.base.widget.webview.ErrorPageWebView;
import com.evrovan.wxhline.base.widget.webview.ProgressWebChromeClient;
import com.evrovan.wxhline.base.widget.webview.WebProgressBarController;
import com.evrovan.wxhline.base.widget.webview.WebViewUtils;
import com.evrovan.wxhline.read.ReadLinkHelper;
import com.evrovan.wxhline.read.entity.ShareInfo;
import com.evrovan.wxhline.share.DefaultSharePlatformActionListener;
import com.evrovan.wxhline.share.ShareDialog;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadCommonWebActivity extends SwipeBackActivity {
    /**
     * Extra key under which the starting link travels in the launch intent; onCreate reads it back
     * under the same key.
     */
    public static final String INTENT_KEY_URL = "URL";
    /**
     * A page title equal to this text, ignoring case, counts as no title and is never shown or
     * stored.
     */
    private static final String INVALID_TITLE_TEXT = "about:blank";

    private TitleBar<SImageButton, STextView, SImageButton> mTitleBar;
    private ErrorPageWebView mWebView;
    private PopupMenuWindow mPopMenuWindow;

    private String mUrl; // Activity创建时打开的链接
    /**
     * Maps each visited URL to the last usable title seen for it, filled by onPageFinished and
     * onReceivedTitle; a URL never given a usable title has no entry, so lookups for it return
     * null.
     */
    private Map<String, String> mUrlTitleMap;

    /**
     * Plain launch with no new-task flag and a back_to_activity_type of 0.
     */
    public static void gotoActivity(Context context, String url) {
        gotoActivity(context, url, false, 0);
    }

    public static void gotoActivity(Context context, String url, int backToActivityType) {
        gotoActivity(context, url, false, backToActivityType);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the starting context is not an
     * Activity.
     */
    public static void gotoActivityWithNewTaskFlag(Context context, String url, int backToActivityType) {
        gotoActivity(context, url, true, backToActivityType);
    }

    /**
     * A null context makes the call a silent no-op. The url is stored unchecked, and an empty one
     * is only rejected later in onCreate.
     */
    private static void gotoActivity(Context context, String url, boolean addTaskNewFlag, int backToActivityType) {
        if (context != null) {
            Intent intent = new Intent(context, ReadCommonWebActivity.class);
            intent.putExtra(INTENT_KEY_URL, url);
            intent.putExtra("back_to_activity_type", backToActivityType);
            if (addTaskNewFlag) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_commonweb);

        mUrl = getIntent().getStringExtra(INTENT_KEY_URL);
        mUrlTitleMap = new HashMap<String, String>();
        // A missing or empty link is logged and the activity is asked to finish.
        if (TextUtils.isEmpty(mUrl)) {
            Logger.error("url is empty");
            finish();
        }
        // Order matters: initPopMenu reads mTitleBar.getViewRight(), so initView must run first,
        // and the callbacks set up in initWebview write into the title bar.
        initView();
        initPopMenu();
        initWebview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is resumed and paused together with the activity.
        mWebView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.pause();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy, and the field is then cleared to drop
        // the reference.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    private void initView() {
        mTitleBar = (TitleBar<SImageButton, STextView, SImageButton>) findViewById(R.id.titlebar);

        TitleBarBinder<SImageButton, STextView, SImageButton> helper =
                new TitleBarBinder<SImageButton, STextView, SImageButton>(this, mTitleBar);

        // The left button closes the whole screen rather than stepping back in page history;
        // stepping back page by page is left to the system back key.
        helper.setLeftButton(R.drawable.top_bar_close_ic_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        }).setRightButton(R.drawable.top_bar_more_ic_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens under the right button, shifted by half the gap between the title
                // bar height and the button height; for example, a 48 px bar and a 40 px button
                // give (48 - 40) / 2 = 4 px, with integer division.
                mPopMenuWindow.show(mTitleBar.getViewRight(), 0, (getResources().getDimensionPixelSize(R.dimen.base_titlebar_height)
                                - mTitleBar.getViewRight().getHeight()) / 2);
            }
        }).setTitle("");
    }

    private void initPopMenu() {
        PopupMenuWindow.PopMenuItem refreshMenuItem =
                new PopupMenuWindow.PopMenuItem(this, R.drawable.pop_refresh_ic, R.string.refresh,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRefreshClick();
                            }
                        });

        PopupMenuWindow.PopMenuItem shareMenuItem =
                new PopupMenuWindow.PopMenuItem(this, R.drawable.pop_share_ic, R.string.share,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onShareClick();
                            }
                        });

        // Each item's handler dismisses this window itself before acting.
        mPopMenuWindow = new PopupMenuWindow(this, mTitleBar.getViewRight(),
                PopupMenuWindow.PopupDirection.TOP, refreshMenuItem, shareMenuItem);
    }

    private void initWebview() {
        // The error page shown for a failed load offers the same refresh action as the menu.
        NetErrorView netErrorView = new NetErrorView(this);
        netErrorView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClick();
            }
        });

        WebProgressBarController webProgressBarController =
                new WebProgressBarController(this, findViewById(R.id.view_base_webview_progress),
                        findViewById(R.id.progress_rl));

        mWebView = (ErrorPageWebView) findViewById(R.id.webview_read_detail);
        mWebView.initErrorPage(netErrorView);
        mWebView.setCustomWebViewClient(new CustomWebViewClient() {

            @Override
            protected boolean shouldOverrideUrlLoading(final SWebView view, final String url) {
                // 无网络时拦截加载
                boolean intercepted = false;
                // With no network the URL is not loaded: a short toast is shown and true is
                // returned to mark the load as intercepted.
                if (!NetworkUtil.isNetworkAvailable(ReadCommonWebActivity.this)) {
                    Toast.makeText(ReadCommonWebActivity.this,
                            getResources().getString(R.string.network_no_alert), Toast.LENGTH_SHORT)
                            .show();
                    intercepted = true;
                } else if (!WebViewUtils.isRedirecting(view)) {
                    Logger.debug("点击了新的链接, url = " + url);
                }

                return intercepted;
            }

            @Override
            protected String processUrl(final SWebView view, String url) {
                // Only URLs that ReadLinkHelper flags are rewritten, and they are resolved against
                // the starting link mUrl, not the current page; a null result keeps the URL as
                // given.
                if (ReadLinkHelper.needsInterpret(url)) {
                    String interpretedUrl = ReadLinkHelper.interpretUrl(mUrl, url);
                    if (interpretedUrl != null) {
                        url = interpretedUrl;
                    }
                }

                return url;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // The title is read from the web view rather than passed in, and it is stored
                // under the finished URL and shown only when it is non-empty and not about:blank.
                String title = mWebView.getTitle();
                if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase(INVALID_TITLE_TEXT)) {
                    mUrlTitleMap.put(url, mWebView.getTitle());
                    mTitleBar.getViewMiddle().setText(title);
                }
            }
        });

        final ProgressWebChromeClient progressWebChromeClient =
                new ProgressWebChromeClient(this, webProgressBarController) {

                    @Override
                    public void onReceivedTitle(final WebView view, final String title) {
                        // Titles reported during loading are keyed by the web view's current URL;
                        // onPageFinished may later overwrite the same entry.
                        if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase(INVALID_TITLE_TEXT)) {
                            mUrlTitleMap.put(view.getUrl(), title);

                            mTitleBar.getViewMiddle().setText(title);
                        }
                    }
                };

        // The chrome client is attached through WebChromeClientBinder, and the binder object
        // itself is not kept.
        new WebChromeClientBinder(this, mWebView, progressWebChromeClient);

        // Download requests are received and ignored, so links to files start no download.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimetype, final long contentLength) {
            }
        });

        // The link is checked again because calling finish() in onCreate does not stop the rest of
        // onCreate from running.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        } else {
            Logger.error("url is empty");
        }

        // Exposes the JSInvoker instance to page scripts under the name JSInvoker.API_NAME.
        mWebView.addJavascriptInterface(JSInvokerFactory
                .createInstance(ReadCommonWebActivity.this, mWebView), JSInvoker.API_NAME);
    }

    @Override
    public void onBackPressed() {
        // If page history allows a step back, the title is restored from mUrlTitleMap for the URL
        // now reported; a URL with no stored title sets null as the title text. Without history,
        // the screen closes.
        if (mWebView.tryGoBack()) {
            String currTitle = mUrlTitleMap.get(mWebView.getUrl());
            Logger.debug("is title equal ？ " + TextUtils.equals(currTitle, mWebView.getTitle()));
            mTitleBar.getViewMiddle().setText(currTitle);
        } else {
            exit();
        }
    }

    private void exit() {
        finish();
    }

    private void onRefreshClick() {
        mPopMenuWindow.dismiss();

        // A false result from tryRefresh is reported to the user as a missing network.
        if (!mWebView.tryRefresh("")) {
            ToastUtils.show(this, R.string.network_no_alert);
        }
    }

    private void onShareClick() {
        mPopMenuWindow.dismiss();

        ShareInfo shareInfo = new ShareInfo();
        // Shares the URL currently shown, not the starting link, together with the title stored
        // for it, which is null if no usable title arrived.
        shareInfo.setUrl(mWebView.getUrl());
        shareInfo.setTitle(mUrlTitleMap.get(mWebView.getUrl()));

        ShareDialog.Builder<ShareInfo> builder =
                new ShareDialog.Builder<ShareInfo>(this, shareInfo);
        ShareDialog shareDialog = builder
                .setOnBeforeCopyLinkClickListener(true, null)
                .setOnPlatformShareActionListener(new DefaultSharePlatformActionListener()).build();
        shareDialog.show();
    }
}
