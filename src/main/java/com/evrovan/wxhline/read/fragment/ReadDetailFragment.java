/*
 * Shows one article in a WebView for the reading screen and runs the bottom bar around it:
 * comments, collect, share and a "more" menu with font size, not-interested and report. The first
 * page load waits for the host activity to bind its local HTTP service, and then goes through
 * getValidLink, which picks the transcoded link, the proxied transcoded link or the original link.
 * WebView callbacks switch between a logo placeholder, the page and an error view. Several flags
 * carry state between the client callbacks, refresh and lifecycle methods: transcode failure,
 * forced refresh and comment page-view tracking. EventBus delivers font size and follow-state
 * events only between onStart and onStop.
 */
package com.evrovan.wxhline.read.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.SImageView;
import com.evrovan.widget.STextView;
import com.evrovan.widget.SWebView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.JSInvokerFactory;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.widget.LoadingDialog;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.PopupMenuWindow;
import com.evrovan.wxhline.base.widget.webview.CustomWebView;
import com.evrovan.wxhline.base.widget.webview.CustomWebViewClient;
import com.evrovan.wxhline.base.widget.webview.ErrorPageWebView;
import com.evrovan.wxhline.base.widget.webview.ProgressWebChromeClient;
import com.evrovan.wxhline.base.widget.webview.WebProgressBarController;
import com.evrovan.wxhline.base.widget.webview.WebViewUtils;
import com.evrovan.wxhline.collect.CollectItem;
import com.evrovan.wxhline.collect.CollectListActivity;
import com.evrovan.wxhline.collect.CollectNewsDao;
import com.evrovan.wxhline.gzh.FollowState;
import com.evrovan.wxhline.offline.OfflineUrlUtils;
import com.evrovan.wxhline.offline.ReadHttpService;
import com.evrovan.wxhline.read.ChangyanCommentController;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.ShareResultListener;
import com.evrovan.wxhline.read.TencentVideoUrlTask;
import com.evrovan.wxhline.read.NotInterestManager;
import com.evrovan.wxhline.read.ReadLinkHelper;
import com.evrovan.wxhline.read.WebViewLoadStat;
import com.evrovan.wxhline.read.activity.ReadCommonWebActivity;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.activity.ReportActivity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.readhistory.ReadHistoryListTable;
import com.evrovan.wxhline.setting.FontSizeHelper;
import com.evrovan.wxhline.setting.FontSizeSetView;
import com.evrovan.wxhline.share.ShareDialog;
import com.evrovan.wxhline.share.ShareGetSkillDialog;
import com.evrovan.wxhline.share.SharePlatformController;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.share.core.PlatformType;
import com.evrovan.wxhline.share.core.ShareParams;
import com.evrovan.wxhline.share.core.ShareSDK;
import com.evrovan.wxhline.utils.Logger;
import com.evrovan.wxhline.utils.SimpleAnimationListener;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.webview.helper.WebChromeClientBinder;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.util.ScreenUtils;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives inside ReadDetailActivity and casts getActivity() to it for the comment controller,
 * service binding, exiting and switching fragments, so it must only be attached to that activity.
 */
public class ReadDetailFragment extends ReadDetailActivity.AbsReadDetailFragment implements View.OnClickListener {
    /**
     * Bundle keys under which the two refresh-related flags survive recreation, so a rebuilt
     * fragment keeps loading the original link after a transcode failure.
     */
    private static final String KEY_IS_TRANSCODE_SUCCESSED = "isTranscodeSuccessed";
    private static final String KEY_HAS_FORCE_REFRESH = "hasForceRefresh";

    private View mLayoutView;
    private SImageButton mBtnAllComment;
    private SImageButton mBtnCollect;
    private SImageButton mBtnShare;
    private SImageButton mBtnMore;
    private View mLlWriteComment;
    private STextView mTvCommentCount;
    private PopupMenuWindow mPopMenuWindow;
    private boolean mShowFontSizeView = false;
    private View mLlFontSizeSetContainer;
    private FontSizeSetView mFontSizeSetView;
    /**
     * Placeholder logo that stays visible while the page loads or after a load error, and is
     * hidden once content or the error page is shown.
     */
    private SImageView mIvWeixinLogo;

    private WebViewLoadStat mWebViewLoadStat;
    private NewsEntity mNewsEntity;
    private ReadSource mFrom;
    /**
     * Set to null in onDestroy; callbacks that may run late check for null before using it.
     */
    private ErrorPageWebView mWebView;
    private String mSid;

    /**
     * Resolves video data for the article; openQqLive only acts once it has completed, and it is
     * restarted on every successful refresh.
     */
    private TencentVideoUrlTask mGetTencentVideoUrlTask;

    /**
     * Becomes false once the page navigates to the transcode-failure sentinel URL; from then on
     * getValidLink returns the article's original link.
     */
    private boolean mIsTranscodeSuccessed = true;
    /**
     * Set after the first refresh that reloads instead of re-entering the initial load path, so a
     * second refresh on an error page reloads the current URL.
     */
    private boolean mHasForceRefresh = false;

    /**
     * Null until onBindServiceSuccess; while null, getValidLink never rewrites the host, even if a
     * proxy is requested.
     */
    private ReadHttpService.LocalBinder mHttpServerBinder;

    /**
     * -1 means the count has not been fetched yet; both the UI and the page-view tracking treat it
     * as unknown.
     */
    private long mCommentCount = -1L;
    /**
     * Together with mWaitingRefreshCommentPv, this allows one "have reviews" event per resume,
     * sent only after a fresh count has arrived.
     */
    private boolean mNeedCommentPv = true;
    private boolean mWaitingRefreshCommentPv = true;

    /**
     * Fragments are recreated through the public no-argument constructor, so the load statistics
     * object is built here and not in onCreateView.
     */
    public ReadDetailFragment(){
        mWebViewLoadStat = new WebViewLoadStat();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no layout params come from the container.
        mLayoutView = inflater.inflate(R.layout.fragment_read_detail, null, false);

        // Must run before the init calls below: the video task, history insert and comment count
        // all read mNewsEntity or mSid.
        parseArguments(getArguments());

        // Saved flags override the defaults only on recreation; a fresh start keeps transcoding on
        // and no forced refresh.
        if(savedInstanceState != null){
            mIsTranscodeSuccessed = savedInstanceState.getBoolean(KEY_IS_TRANSCODE_SUCCESSED);
            mHasForceRefresh = savedInstanceState.getBoolean(KEY_HAS_FORCE_REFRESH);
        }

        // Order matters: initView finds mBtnMore before initPopMenu anchors the menu to it, and
        // initWebview starts the video task created here.
        initGetTencentVideoUrlTask();
        initView();
        initPopMenu();
        initWebview();

        // 将阅读记录插入到阅读历史表中
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, so the history insert and read-state update do not block
                // inflation; both key on the article entity and its link.
                ReadHistoryListTable.insert(mNewsEntity);
                ArticleDao.updateReadState(mNewsEntity.getLink(), true);
            }
        });

        // The page itself is not loaded here; loading starts in onBindServiceSuccess or
        // onBindServiceFailed once the binding attempt ends.
        refreshCommentCount();
        ((ReadDetailActivity)getActivity()).bindLocalHttpService();

        return mLayoutView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so font size and follow-state events posted while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Pauses and resumes the WebView together with the fragment, then retries the comment
        // page-view event, which may have been waiting for a visible screen.
        mWebView.resume();
        trackCommentPvIfNeeded();
    }

    @Override
    public void onPause(){
        super.onPause();
        mWebView.pause();

        // Re-arms the comment page-view event so the next onResume can send it again once a count
        // is known.
        mNeedCommentPv = true;
    }

    @Override
    public void onDestroy(){
        Logger.i("onDestroy");
        // Destroys the WebView before super.onDestroy and clears the field, so later callbacks see
        // null instead of a destroyed view.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_TRANSCODE_SUCCESSED, mIsTranscodeSuccessed);
        outState.putBoolean(KEY_HAS_FORCE_REFRESH, mHasForceRefresh);
    }

    /**
     * Expects non-null arguments holding the news entity; the source is stored as an int index
     * into ReadSource.values(), where the default 0 selects the first constant and an index out of
     * range throws.
     */
    private void parseArguments(Bundle arguments){
        mNewsEntity = (NewsEntity) arguments.getSerializable(ReadDetailActivity.INTENT_KEY_NEWSENTITY);
        mFrom = ReadSource.values()[arguments.getInt(ReadDetailActivity.INTENT_KEY_FROM, 0)];
        mSid = getArguments().getString(ReadDetailActivity.ARGS_KEY_SID);
    }

    /**
     * Called by the activity once the local service is bound; the binder is stored first so
     * getValidLink(true) can rewrite the transcoded link to the local host.
     */
    public void onBindServiceSuccess(ReadHttpService.LocalBinder binder){
        mHttpServerBinder = binder;
        mWebView.loadUrl(getValidLink(true));
        Logger.e("init service");
    }

    /**
     * Binding failed, so mHttpServerBinder stays null and getValidLink(true) returns the
     * transcoded link unchanged, or the original link.
     */
    public void onBindServiceFailed(){
        mWebView.loadUrl(getValidLink(true));
    }

    @Override
    public String getTitle(){
        return mNewsEntity.getTitle();
    }

    @Override
    public void onRefreshClickInTitleBar(){
        AnalyticsHelper.onEvent("reading_page_top_refresh");
        onRefreshClick();
    }

    /**
     * Back closes the font size panel first; only when the panel is hidden does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        AnalyticsHelper.onEvent("reading_page_top_back");
        if(mShowFontSizeView){
            dismissFontSizeView();
        }else{
            ((ReadDetailActivity)getActivity()).exitActivity();
        }
    }

    @Override
    protected void doTrackPv(){
        AnalyticsHelper.onEvent("reading_page");
    }

    private void initGetTencentVideoUrlTask(){
        mGetTencentVideoUrlTask = new TencentVideoUrlTask(mNewsEntity);
    }

    /**
     * Hides the logo placeholder at once when offline, since no page load will replace it.
     */
    private void initView(){
        mLlWriteComment = mLayoutView.findViewById(R.id.ll_read_detail_write_comment);
        mTvCommentCount = (STextView) mLayoutView.findViewById(R.id.tv_read_detail_comment_count);
        mBtnAllComment = (SImageButton) mLayoutView.findViewById(R.id.btn_read_detail_comment);
        mBtnCollect = (SImageButton) mLayoutView.findViewById(R.id.btn_read_detail_collect);
        mBtnShare = (SImageButton) mLayoutView.findViewById(R.id.btn_read_detail_share);
        mBtnMore = (SImageButton) mLayoutView.findViewById(R.id.btn_read_detail_more);
        mIvWeixinLogo = (SImageView) mLayoutView.findViewById(R.id.iv_read_detail_weixin_logo);

        mLlWriteComment.setOnClickListener(this);
        mBtnAllComment.setOnClickListener(this);
        mBtnCollect.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);

        if(!NetworkUtil.isNetworkAvailable(getActivity())){
            mIvWeixinLogo.setVisibility(View.GONE);
        }

        // The collect button starts unselected and is updated asynchronously from the database.
        refreshCollectBtnState();
    }

    /**
     * Three menu items are built, but the font size item is only added when font size is
     * adjustable, so the menu has two or three entries.
     */
    private void initPopMenu(){
        PopupMenuWindow.PopMenuItem fontResizeItem = new PopupMenuWindow.PopMenuItem(getActivity(), R.drawable.read_pop_font_ic,
                R.string.read_detail_font_resize, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFontResizeClick();
            }
        });
        PopupMenuWindow.PopMenuItem noInterestItem = new PopupMenuWindow.PopMenuItem(getActivity(), R.drawable.read_pop_stop_ic,
            R.string.read_detail_no_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnlikeClick();
            }
        });
        PopupMenuWindow.PopMenuItem tipOffItem = new PopupMenuWindow.PopMenuItem(getActivity(), R.drawable.read_pop_warning_ic,
            R.string.read_detail_top_off, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTipOffClick();
            }
        });

        if(FontSizeHelper.isFontSizeAdjustable()) {
            mPopMenuWindow = new PopupMenuWindow(getActivity(), mBtnMore, PopupMenuWindow.PopupDirection.DOWN,
                    fontResizeItem, noInterestItem, tipOffItem);
        }else{
            mPopMenuWindow = new PopupMenuWindow(getActivity(), mBtnMore, PopupMenuWindow.PopupDirection.DOWN,
                    noInterestItem, tipOffItem);
        }
    }

    @SuppressLint("NewApi")
    private void initWebview(){
        // A single error view is shared by the refresh button, the WebView error page and the
        // client callbacks below, which switch its style between network and transcode errors.
        final NetErrorView netErrorView = new NetErrorView(getActivity());
        netErrorView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClick();
            }
        });

        mWebView = (ErrorPageWebView) mLayoutView.findViewById(R.id.webview_read_detail);

        // Applies the stored font size before any page loads, so the first render already uses it.
        FontSizeHelper.applyFontSize(mWebView, AppPrefs.getInstance().getArticleContentFontSize());

        mWebView.initErrorPage(netErrorView);

        // 网页加载进度条
        final WebProgressBarController controller = new WebProgressBarController(getActivity(),
                mLayoutView.findViewById(R.id.view_base_webview_progress), mLayoutView.findViewById(R.id.progress_rl));
        controller.setTimeout(10000);

        // Both this progress callback and onPageFinished reveal content; whichever comes first
        // wins, and about:blank loads are ignored so a blank page does not hide the logo.
        controller.setOnLoadListener(new WebProgressBarController.OnLoadListener(){
            @Override
            public void onLoaded(String url) {
                if(!CustomWebView.isAboutBlank(url)){
                    hideLogoAndShowContent();
                }
            }
        });

        new WebChromeClientBinder(getActivity(),
                mWebView,
                new ProgressWebChromeClient((BaseActivity)getActivity(), controller)
        );

        mWebView.setCustomWebViewClient(new CustomWebViewClient(){
            @Override
            protected boolean shouldOverrideUrlLoading(SWebView view, String url){
                Logger.d("webview -> interruptShouldOverrideUrlLoading url = " + url);

                boolean interface_handled = true;

                // If the view is destroyed or the fragment is detached, the method still returns
                // true and the navigation is silently dropped.
                if (mWebView != null) {
                    // Two fixed sentinel URLs signal server-side failures: both stop loading and
                    // show the error page, and the transcode one also clears mIsTranscodeSuccessed
                    // so the next load uses the original link.
                    if (url.equals("http://locahost/404")) {
                        mWebView.stopLoading();
                        mWebView.showErrorPage();
                        controller.stop();
                        netErrorView.setNetErrorStyle();
                    } else if(url.equals("http://locahost/transcode-server-failed")){
                        mIsTranscodeSuccessed = false;
                        mWebView.stopLoading();
                        mWebView.showErrorPage();
                        controller.stop();
                        netErrorView.setTranscodeErrorStyle();
                    } else if (WebViewUtils.isRedirecting(view)){
                        interface_handled = false;
                    } else if (getActivity() != null) {
                        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.network_no_alert), Toast.LENGTH_SHORT).show();
                        } else {
                            if(ReadLinkHelper.isQqLiveUrl(url)){
                                openQqLive(url);
                            } else {
                                ReadCommonWebActivity.gotoActivity(getActivity(), url);
                            }
                        }
                    }
                }

                return interface_handled;
            }

            // Needs the video task to have completed; if the player app is missing, or no activity
            // handles the intent, it falls back to a wrapped web video page; other launch failures
            // only show a toast.
            private void openQqLive(String url){
                // qqlive相关的处理
                if(mGetTencentVideoUrlTask.isCompleted()){
                    boolean isInstallQQLive = ReadLinkHelper.isQqLiveInstalled(getActivity());
                    Logger.d("isInstallQQLive = " + isInstallQQLive);

                    if(!isInstallQQLive){
                        openTencentVideoPage(url);
                    } else { // 安装qqlive
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // QQ不存在或不是最新版本
                            openTencentVideoPage(url);
                        }  catch (Exception e) {
                            Logger.w("WeixinHeadlineReadWebViewClient -> shouldOverrideUrlLoading 打开程序失败, " + e.toString());
                            // 打开失败
                            ToastUtils.show(ReadDetailFragment.this, R.string.read_detail_qqlive_failed_open_qqlive);
                        }
                    }
                } else {
                    ToastUtils.show(ReadDetailFragment.this, R.string.read_detail_qqlive_parse_not_complete_yet);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                // Records the failure for load statistics and shows the logo with the network
                // style; the error page listener below hides the logo again when the error page
                // appears.
                mWebViewLoadStat.onReceivedError(failingUrl, errorCode, description);
                mIvWeixinLogo.setVisibility(View.VISIBLE);
                netErrorView.setNetErrorStyle();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Builds the wrapper URL from the task result and the WebView size in dp; a null
            // result means parsing failed and nothing is opened.
            private void openTencentVideoPage(String url){
                // 本地解析vid，返回包装url
                String wrapUrl = ReadLinkHelper.buildVideoPageUrl(mGetTencentVideoUrlTask.getResult(),
                        url,
                        ScreenUtils.pxToDp(mWebView.getWidth()),
                        ScreenUtils.pxToDp(mWebView.getHeight()));

                if(wrapUrl != null){
                    ReadCommonWebActivity.gotoActivity(getActivity(), wrapUrl);
                } else {
                    // 解析失败
                    ToastUtils.show(ReadDetailFragment.this, R.string.read_detail_qqlive_parse_vid_failed);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                // 证书错误时取消加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                mWebViewLoadStat.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                mWebViewLoadStat.onPageFinished(url);
                if(!CustomWebView.isAboutBlank(url)){
                    hideLogoAndShowContent();
                }
            }
        });

        // Downloads are not handled; requests are only logged and discarded.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Logger.w("还不支持下载功能");
            }
        });

        mWebView.setErrorPageStateListener(new ErrorPageWebView.ErrorPageStateListener() {
            @Override
            public void onErrorPageShown() {
                mIvWeixinLogo.setVisibility(View.GONE);
            }

            @Override
            public void onErrorPageHidden() {

            }
        });

        // While the font panel is open, the first touch on the page only closes it and is consumed
        // by returning true; otherwise touches pass through.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean disable = false;
                if (mShowFontSizeView) {
                    dismissFontSizeView();
                    disable = true;
                }
                return disable;
            }
        });

        // Starts video resolution early so the result is usually ready by the time the reader taps
        // a video link.
        mGetTencentVideoUrlTask.start();
        // Exposes the JS bridge under JSInvoker.API_NAME; onEvent(FollowState) calls back into
        // page script through the same WebView.
        mWebView.addJavascriptInterface(JSInvokerFactory.createInstance((BaseActivity)getActivity(), mWebView), JSInvoker.API_NAME);
    }

    private void hideLogoAndShowContent(){
        // Guards against a callback after onDestroy; the logo is hidden in both cases.
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        mIvWeixinLogo.setVisibility(View.GONE);
    }

    /**
     * Three outcomes: with transcoding failed or no transcoded link, the original link is used and
     * a toast is shown if it is empty; with a binder and useProxy, the transcoded link is
     * rewritten to the local host; otherwise the transcoded link is used directly.
     */
    private String getValidLink(boolean useProxy){
        String url;

        // 服务端抓取失败直接取原文
        if(!mIsTranscodeSuccessed || TextUtils.isEmpty(mNewsEntity.getTranscodeLink())){
            url = mNewsEntity.getLink();
            if(TextUtils.isEmpty(url)){
                ToastUtils.show(this, R.string.error_link_tip);
            }
        } else{
            if(mHttpServerBinder != null && useProxy){ // 使用本地服务器
                url = mHttpServerBinder.rewriteHost(mNewsEntity.getTranscodeLink());
            } else { // 不使用本地服务器
                url = mNewsEntity.getTranscodeLink();
            }
        }
        return url;
    }

    /**
     * The stored platform name "nothing" turns quick share off; an empty name falls back to a
     * fixed default platform. The platform's client must be installed and the network available
     * before sharing starts.
     */
    private void quickShare(){
        AnalyticsHelper.onEvent("reading_page_hand_share_touch");
        String platName = AppPrefs.getInstance().getShareSkillPlatform();
        Logger.d("share platform = " + platName);
        if(!platName.equals("nothing")){
            if(TextUtils.isEmpty(platName)){
                platName = "朋友圈";
            }

            Platform platform = ShareSDK.getPlatform(platName);
            if(!platform.isClientValid()){
                ToastUtils.show(ReadDetailFragment.this, getString(R.string.share_skill_plz_install_app, PlatformType.getPlatformAppName(platName)));
            } else if(!NetworkUtil.isNetworkAvailable(this.getActivity())){
                ToastUtils.show(ReadDetailFragment.this, getString(R.string.network_no_alert));
            } else{
                LoadingDialog loadingDialog = new LoadingDialog((BaseActivity) getActivity(), new Handler());
                // Share parameters are converted per platform name, so the same article can give
                // different params for different targets.
                ShareParams shareParams = mNewsEntity.createShareParamConverter().convert(platform.getName(), mNewsEntity);
                SharePlatformController.share((BaseActivity) getActivity(), loadingDialog, platform, shareParams, new ShareResultListener(mNewsEntity){
                    @Override
                    public void onSelected(Platform platform, int pos) {
                        super.onSelected(platform, pos);
                        AnalyticsHelper.onEvent("reading_page_hand_share_touch_success");
                    }
                });
            }
        }
    }

    private void showMenuWindow(){
        // Anchored to the More button with a vertical offset of the button's height.
        mPopMenuWindow.show(mBtnMore, Gravity.RIGHT | Gravity.BOTTOM, 0, mBtnMore.getHeight());
    }

    /**
     * Reads the collected state on a background thread and applies it in onPostExecute, where the
     * view is touched.
     */
    private void refreshCollectBtnState(){
        // 异步刷新收藏按钮的状态
        BackgroundExecutor.execute(new BackgroundExecutor.Task() {

            private Boolean queryCollected(){
                return CollectNewsDao.isCollected(mNewsEntity.getLink());
            }

            public void applyCollectState(Boolean isCollect){
                if(isCollect){
                    mBtnCollect.setSelected(true);
                } else {
                    mBtnCollect.setSelected(false);
                }
            }

            @Override
            public Object doInBackground() {
                return queryCollected();
            }

            @Override
            public void onPostExecute(Object result) {
                applyCollectState((Boolean)result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_read_detail_write_comment:
                onWriteCommentClick();
                break;
            case R.id.btn_read_detail_comment:
                onAllCommentClick();
                break;
            case R.id.btn_read_detail_collect:
                onCollectClick();
                break;
            case R.id.btn_read_detail_share:
                onShareClick();
                break;
            case R.id.btn_read_detail_more:
                onMoreClick();
                break;
        }
    }

    /**
     * Toggles on the current database state: it updates the button, writes or deletes the record,
     * shows a toast and reports to the server, and then posts a change event in both cases so
     * collection lists can refresh.
     */
    private void onCollectClick() {
        if(CollectNewsDao.isCollected(mNewsEntity.getLink())){
            // 正在收藏，取消收藏
            mBtnCollect.setSelected(false);
            CollectNewsDao.deleteCollect(mNewsEntity.getLink());
            ToastUtils.show(ReadDetailFragment.this, R.string.read_detail_collect_cancel);
            ApiFactory.getApi().reportUncollect(getActivity(), mNewsEntity, mFrom, null);
            AnalyticsHelper.onEvent("reading_page_bottom_collection_cancel");
        }else{
            // 未收藏，收藏
            mBtnCollect.setSelected(true);
            CollectItem item = CollectItem.fromNews(mNewsEntity);
            CollectNewsDao.saveCollect(item);
            ToastUtils.show(ReadDetailFragment.this, R.string.read_detail_collect_success);
            ApiFactory.getApi().reportCollect(getActivity(), item, mFrom, null);
            AnalyticsHelper.onEvent("reading_page_bottom_collection_add");
        }
        EventBus.getDefault().post(new CollectListActivity.CollectChangeEvent());
    }

    /**
     * On the first refresh while the error page is showing, it re-enters the initial load path: it
     * hides the error page, hides the WebView behind the logo and loads the proxied link. Later
     * refreshes reload in place.
     */
    private void onRefreshClick(){
        if(!NetworkUtil.isNetworkAvailable(getActivity())){
            ToastUtils.show(this, R.string.network_no_alert);
        }else{
            if(mWebView.isShowErrorPage() && !mHasForceRefresh){
                mWebView.hideErrorPageIfNeeded(0);
                mWebView.setVisibility(View.INVISIBLE);
                mIvWeixinLogo.setVisibility(View.VISIBLE);
                mWebView.loadUrl(getValidLink(true));
            }else{

                // A page served by the local server is reloaded from the direct link (useProxy
                // false) instead of through the proxy again; other pages just reload.
                if(OfflineUrlUtils.isLocalServerUrl(mWebView.getUrl())){
                    mWebView.loadUrl(getValidLink(false));
                } else {
                    mWebView.reload();
                }

                mHasForceRefresh = true;
            }

            // Each successful refresh also refetches the comment count and restarts video
            // resolution; offline, nothing is refreshed.
            refreshCommentCount();
            mGetTencentVideoUrlTask.start();
        }
    }

    private void onShareClick() {
        AnalyticsHelper.onEvent("reading_page_bottom_share");
        // The share is reported to the server when the dialog opens, before any platform is
        // chosen.
        ApiFactory.getApi().reportShare(getActivity(), mNewsEntity, mFrom, null);
        new ShareDialog.Builder<>((BaseActivity)getActivity(), mNewsEntity)
                .setOnBeforeCopyLinkClickListener(true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsHelper.onEvent("reading_page_bottom_share_copy");
                            }
                        })
                .setOnShowShareSkillClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ReadDetailActivity)getActivity()).showShareSkillGuide();
                    }
                })
                .setOnPlatformShareActionListener(new ShareResultListener(mNewsEntity))
                .build().show();
    }

    /**
     * Toggles the popup; the More button is marked selected only when the popup is shown.
     */
    private void onMoreClick() {
        if(mPopMenuWindow.isShowing()){
            mPopMenuWindow.dismiss();
        } else{
            showMenuWindow();
            mBtnMore.setSelected(true);
            AnalyticsHelper.onEvent("reading_page_bottom_more");
        }
    }

    /**
     * Only reached while the panel is visible, which means it has been inflated. The flag is
     * cleared at once, but the container becomes GONE only when the hide animation ends. The
     * chosen size is logged on every dismissal.
     */
    private void dismissFontSizeView(){
        mShowFontSizeView = false;
        Animation hideAni = AnimationUtils.loadAnimation(getActivity(), R.anim.bottombar_dismiss);
        mLlFontSizeSetContainer.startAnimation(hideAni);
        hideAni.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mLlFontSizeSetContainer.setVisibility(View.GONE);
            }
        });

        AnalyticsHelper.onEventWithParam("reading_page_adjust_word_size_result", "type",
                "" + mFontSizeSetView.getCurrentFontSize());
    }

    private void onUnlikeClick() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtils.show(this, getString(R.string.network_no_alert));
        } else {
            ToastUtils.show(this, getString(R.string.read_detail_reduce_content));

            ApiFactory.getApi().reportNotInterested(getActivity(), mNewsEntity, mFrom, null);

            NotInterestManager.getInstance().add(mNewsEntity);
            mPopMenuWindow.dismiss();

            AnalyticsHelper.onEvent("reading_page_notintrest");
        }
    }

    private void onTipOffClick() {
        mPopMenuWindow.dismiss();
        ReportActivity.gotoActivity(getActivity(), SearchUrls.getReportUrl(mNewsEntity.getLink()));
        AnalyticsHelper.onEvent("reading_page_report");
    }

    /**
     * The ViewStub can only be inflated once, so the null check on mFontSizeSetView makes later
     * calls reuse the inflated panel.
     */
    private void onFontResizeClick() {
        mPopMenuWindow.dismiss();
        if(mFontSizeSetView == null){
            mLlFontSizeSetContainer = ((ViewStub)mLayoutView.findViewById(R.id.viewstub_read_detail_change_fontsize)).inflate();
            mFontSizeSetView = (FontSizeSetView) mLayoutView.findViewById(R.id.change_font_size_view);
            mFontSizeSetView.setDefaultFontSize(AppPrefs.getInstance().getArticleContentFontSize());
            mFontSizeSetView.setOnFontSizeChangeListener(new FontSizeSetView.OnFontSizeChangeListener() {
                @Override
                public void onFontSizeChanged(int size) {
                    // Each change is saved and then broadcast, so every started reading fragment,
                    // this one included, applies the new size through onEvent.
                    AppPrefs.getInstance().setArticleContentFontSize(size);

                    FontSizeEvent fontSizeEvent = new FontSizeEvent();
                    fontSizeEvent.fontSize = size;
                    EventBus.getDefault().post(fontSizeEvent);
                }
            });
        }

        mLlFontSizeSetContainer.setVisibility(View.VISIBLE);
        mLlFontSizeSetContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottombar_show));

        mShowFontSizeView = true;
        AnalyticsHelper.onEvent("reading_page_adjust_word_size");
    }

    /**
     * The count sent may be -1 if the comment count has not loaded yet; isReply picks between the
     * reply and the publish event name.
     */
    public void reportSubmitCommentStat(boolean isReply){
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("comment_count", "" + mCommentCount);
        valueMap.put("url", mNewsEntity.getLink());
        AnalyticsHelper.onEventWithMap(isReply ? "reading_reviews_reply_url" : "reading_reviews_publish_url", valueMap);
    }

    /**
     * Private event type, so only instances of this fragment post and receive it.
     */
    private static class FontSizeEvent{
        int fontSize;
    }

    /**
     * Called by EventBus while registered, after a font size change.
     */
    public void onEvent(FontSizeEvent event){
        FontSizeHelper.applyFontSize(mWebView, event.fontSize);
    }

    /**
     * Sends the follow state to page script as JSON, for example openid with status 1 when
     * followed and 0 when not.
     */
    public void onEvent(FollowState state){
        JSONObject data = new JSONObject();
        try {
            data.put("openid", state.accountId);
            data.put("status", state.followed ? 1 : 0);
            mWebView.loadUrl("javascript:window.Article.gzhCheckSubCallback (" + data.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts of zero or less, including the unknown -1, hide the label. For example, 9999 shows
     * "9999"; 12345 gives quotient 1 and digit 2 for "1.2" plus the ten-thousand suffix; 990000
     * gives "99" with no decimal because the digit is 0; anything above 990000 shows a fixed
     * string.
     */
    private void refreshCommentCountUI(){
        // 更新评论按钮数字显示
        if(mCommentCount <= 0){
            mTvCommentCount.setVisibility(View.GONE);
        } else {
            mTvCommentCount.setVisibility(View.VISIBLE);
            if(mCommentCount > 0 && mCommentCount <= 9999){
                mTvCommentCount.setText("" + mCommentCount);
            } else if(mCommentCount > 9999 && mCommentCount <= 990000){
                int quotient = (int)(mCommentCount / 10000);
                int dividen = (int)((mCommentCount%10000) / 1000);
                mTvCommentCount.setText(quotient + (dividen != 0 ? ("." + dividen) : "") + getString(R.string.ten_thousand));
            } else {
                mTvCommentCount.setText(getString(R.string.more_then_990000));
            }
            // Counts above 99 get the wider background, which fits three or more characters.
            if(mCommentCount > 99){
                mTvCommentCount.setBackgroundResource(R.drawable.comment_label_big_bg);
            } else{
                mTvCommentCount.setBackgroundResource(R.drawable.comment_label_small_bg);
            }
        }
    }

    /**
     * Does nothing if detached. It sets the waiting flag before the request so page-view tracking
     * waits for this fresh count; on failure the flag stays set, so no page-view event is sent
     * until a later request succeeds.
     */
    private void refreshCommentCount(){
        Logger.d("refreshCommentCount");

        if(getCyController() != null){
            mWaitingRefreshCommentPv = true;
            getCyController().loadCommentCount(mSid, new CyanRequestListener<TopicCountResp>(){
                @Override
                public void onRequestSucceeded(TopicCountResp resp){
                    mCommentCount = resp.count;
                    mWaitingRefreshCommentPv = false;
                    refreshCommentCountUI();
                    trackCommentPvIfNeeded();
                }

                @Override
                public void onRequestFailed(CyanException error) {
                    Logger.d("getCommentCount failed : " + error);
                }
            });
        }
    }

    /**
     * Sends at most one event per resume: it needs the re-armed flag, a known count and no pending
     * request. It can fire from onResume or from the count callback, whichever comes last.
     */
    private void trackCommentPvIfNeeded(){
        // 记录阅读页评论数的统计
        if(mNeedCommentPv && mCommentCount != -1L && !mWaitingRefreshCommentPv){
            AnalyticsHelper.onEventWithParam("reading_page_havereviews", "type",
                    "" + mCommentCount);
            Logger.d("devlog", "READING_PAGE_HAVEREVIEWS count = " + mCommentCount);
            mNeedCommentPv = false;
        }
    }

    /**
     * Reloads comments shown in the page and the count; skipped entirely when detached.
     */
    public void refreshCommentAsync(){
        if(getCyController() != null){
            getCyController().refreshComments(mWebView);
            refreshCommentCount();
        }
    }

    @Nullable
    private ChangyanCommentController getCyController(){
        // Returns null once the fragment is detached, which callers use to skip comment work.
        return getActivity() ==  null ? null : ((ReadDetailActivity)getActivity()).getCyCommentController();
    }

    private void onAllCommentClick() {
        AnalyticsHelper.onEvent("reading_page_reviews_view");

        ((ReadDetailActivity)getActivity()).switchToCommentAllFragment();
    }

    private void onWriteCommentClick() {
        AnalyticsHelper.onEvent("reading_page_reviews_input");

        getCyController().showWriteComment(mSid);
    }

    /**
     * On first use, the flag is cleared before the guide dialog is shown, so the guide appears
     * once; the dialog's button then runs quickShare. After that the gesture shares directly.
     */
    public void onQuickShareGestureTriggered(){
        Logger.d("devlog", "onQuickShareGestureTriggered");
        if(getActivity() == null) return;

        if(AppPrefs.getInstance().isShareFirstUseSkill()){
            String platName = AppPrefs.getInstance().getShareSkillPlatform();
            AppPrefs.getInstance().setShareFirstUseSkill(false);
            // The dialog names a fixed default platform when the stored name is empty or
            // "nothing", matching the fallback in quickShare.
            ShareGetSkillDialog.show(getActivity(), TextUtils.isEmpty(platName) || platName.equals("nothing") ? "朋友圈" : platName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickShare();
                }
            });
        } else{
            quickShare();
        }
    }
}
