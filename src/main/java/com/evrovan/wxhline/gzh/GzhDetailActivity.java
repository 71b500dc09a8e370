/*
 * Shows one public account identified by an open id from the starting Intent: it fetches the
 * account from the network, fills a header view and a list of its recent articles, and pages more
 * articles in when the list end is reached or the footer is tapped. The header's subscribe button
 * toggles the subscription through SubscribeManager and adjusts the count locally, while follow
 * changes posted on EventBus are applied only when this screen is not in front. Network callbacks
 * check isFinishOrDestroy before touching views. mGzhInfo must have loaded before sharing,
 * subscribing or the article list become available.
 */
package com.evrovan.wxhline.gzh;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.ListFooter;
import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.base.widget.LoadingView;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.OnCustomScrollListener;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.adapter.NewsAdapter;
import com.evrovan.wxhline.read.entity.AdItem;
import com.evrovan.wxhline.read.entity.Chapter;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.share.DefaultSharePlatformActionListener;
import com.evrovan.wxhline.share.ShareDialog;
import com.evrovan.wxhline.utils.DividerFactory;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GzhDetailActivity extends SwipeBackActivity implements GzhDetailInfoView.OnSubClickListener {

    private static final String INTENT_KEY_OPENID = "open_id";
    /**
     * Sent as the last stream id argument of every page request.
     */
    private static final int STREAM_ID_DEFAULT = -1; // 流id置为-1

    /**
     * Read from the Intent in onCreate; used both for the account request and to match incoming
     * follow events.
     */
    private String mGzhOpenId;
    /**
     * Null until the first successful load; replaced by the server's copy when a subscribe
     * succeeds.
     */
    private GzhAccount mGzhInfo;

    private LoadingView mLoadingView;
    private NetErrorView mNetErrorView;
    private TitleBar<SImageButton, STextView, SImageButton> mTitleBar;
    private ListView mLvNews;
    private GzhDetailInfoView mInfoView;
    private GzhNewsAdapter mNewsAdapter;
    private GzhDetailNoNewsAdapter mNoNewsAdapter;

    private Handler mHandler = new Handler();
    /**
     * Shows the page-load failure prompt in the refresh-result text view of the layout.
     */
    private PromptToast mTopToast;

    private ListFooter mLvFooter;
    /**
     * True while a page request is in flight; both the scroll trigger and the footer click check
     * it so only one request runs at a time.
     */
    private boolean mIsFooterLoading = false;
    /**
     * Never cleared once set, so after the last page paging stops for the life of the screen.
     */
    private boolean mIsNoMoreData = false; // 没有更多数据

    public static void gotoActivity(Context context, String openId) {
        gotoActivity(context, openId, false, 0);
    }

    public static void gotoActivityWithNewTaskFlag(Context context, String openId, int backToActivityType) {
        gotoActivity(context, openId, true, backToActivityType);
    }

    public static void gotoActivity(Context context, String openId, int backToActivityType) {
        gotoActivity(context, openId, false, backToActivityType);
    }

    /**
     * Every public entry point ends here with the open id and the back_to_activity_type extra;
     * FLAG_ACTIVITY_NEW_TASK is added on request, which Android needs when the context is not an
     * Activity.
     */
    private static void gotoActivity(Context context, String openId, boolean newTask, int backToActivityType) {
        Intent i = new Intent();
        i.setClass(context, GzhDetailActivity.class);
        i.putExtra(INTENT_KEY_OPENID, openId);
        i.putExtra("back_to_activity_type", backToActivityType);
        if (newTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gzh_detail);

        initView();

        // init data
        Intent intent = getIntent();
        // The open id must be read before loadGzhInfoFromNet sends it; initView runs first so the
        // loading and error views that method toggles already exist.
        mGzhOpenId = intent.getStringExtra(INTENT_KEY_OPENID);
        loadGzhInfoFromNet();
        // Registered for the screen's whole life, so a follow made in a screen above it reaches it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent("publicnum_details");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscriber registered in onCreate so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化整个View
     */
    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_base_loading);
        mNetErrorView = (NetErrorView) findViewById(R.id.failedview_base_loading);
        final STextView failedResultView = (STextView) findViewById(R.id.tv_gzh_detail_refersh_result);
        mTopToast = new PromptToast(this, mHandler, failedResultView);

        // ErrorView的刷新回调
        mNetErrorView.setOnRefreshClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry repeats the whole first load, loading view included.
                loadGzhInfoFromNet();
            }
        });

        // 初始化标题栏
        initTitleBar();

        // 新闻列表
        mLvNews = (ListView) findViewById(R.id.lv_gzh_detail_news);

        // HeaderView
        mInfoView = new GzhDetailInfoView(this);
        mInfoView.setCallback(this);
        // The header is added before any adapter is set, which ListView requires on older Android
        // versions; the footer in updateGzhInfoUI is added before its adapter for the same reason.
        mLvNews.addHeaderView(mInfoView.getRootView());
    }

    /**
     * 设置NewsAdapter的事件监听器
     */
    private void initNewsAdapterListView() {
        mNewsAdapter.setNewsAdapterListener(new NewsAdapter.NewsAdapterListener() {

            @Override
            public void onNewsClick(int position, final NewsEntity entity) {
                // Only entries DividerFactory reports as clickable react to a tap.
                if (DividerFactory.isClickable(entity)) {
                    AnalyticsHelper.onEvent("publicnum_details_recent_article");
                    // The read state changes in memory and the list redraws at once, while the
                    // database write runs on a background thread so the tap does not wait on it.
                    entity.setReadState(1); // 设置已读
                    mNewsAdapter.notifyDataSetChanged();
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ArticleDao.updateReadState(entity.getLink(), true);
                        }
                    });
                    // 跳转至最近文章
                    ReadDetailActivity.gotoActivity(GzhDetailActivity.this, entity, ReadSource.GzhDetail);
                }
            }

            // Group and ad clicks do nothing on this screen.
            @Override
            public void onGroupItemClick(int position, int groupPosition, AdItem groupItem,
                NewsEntity groupEntity) {
            }

            @Override
            public void onAdClick(int position, AdItem adInfo) {
            }
        });

        mLvNews.setOnScrollListener(new OnCustomScrollListener() {

            @Override
            public void onLastItemVisable() {
                // Reaching the last item loads the next page unless one is already loading or the
                // end was reached.
                if (GzhDetailActivity.this.mIsFooterLoading == false && GzhDetailActivity.this.mIsNoMoreData == false) {
                    GzhDetailActivity.this.loadPullUpDataFromNet();
                }
            }

            @Override
            public void onScrollStateChanged2(AbsListView view, int scrollState) {
                // Image loading pauses only during a fling and resumes on any other scroll state.
                ImageLoadManager.getInstance().setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar<SImageButton, STextView, SImageButton>) findViewById(R.id.titlebar);
        // The title starts empty and gets the account name in updateGzhInfoUI.
        new TitleBarBinder(this, mTitleBar).init().setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        }).setRightButton(R.drawable.gzh_detail_titlebar_share_btn_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onShareClick();
            }
        }).setTitle("");
    }

    /**
     * 分享事件点击
     */
    private void onShareClick() {
        AnalyticsHelper.onEvent("publicnum_details_top_share");
        // Before the account has loaded, the share button does nothing.
        if (mGzhInfo != null) {
            new ShareDialog.Builder<GzhAccount>(GzhDetailActivity.this, mGzhInfo)
                    .setOnBeforeCopyLinkClickListener(true, null)
                    .setOnPlatformShareActionListener(new DefaultSharePlatformActionListener()).build().show();
        }
    }

    // ////////////////////////////////
    // //// 更新公众号信息
    // ///////////////////////////////

    private void updateGzhInfoUI() {

        mTitleBar.getViewMiddle().setText(mGzhInfo.getName());

        // 更新HeaderView
        mInfoView.update(mGzhInfo);

        List<NewsItem> newsList = DividerFactory.addDividers(mGzhInfo.getRecArticles());

        // Paging exists only when the account has recent articles: the footer, the GzhNewsAdapter
        // and the scroll listener are all created in this branch, so with no articles mNewsAdapter
        // and mLvFooter stay null and nothing calls loadPullUpDataFromNet.
        if (mGzhInfo.getRecArticles().size() > 0) {

            // Footer
            mLvFooter = new ListFooter(this);
            mLvNews.addFooterView(mLvFooter.getView());
            mLvFooter.getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (GzhDetailActivity.this.mIsFooterLoading == false && GzhDetailActivity.this.mIsNoMoreData == false) {
                        GzhDetailActivity.this.loadPullUpDataFromNet();
                    }
                }
            });

            // Adapter
            mNewsAdapter = new GzhNewsAdapter(this, newsList);
            mLvNews.setAdapter(mNewsAdapter);
            initNewsAdapterListView();
        } else {
            mNoNewsAdapter = new GzhDetailNoNewsAdapter(this);
            mLvNews.setAdapter(mNoNewsAdapter);
            // The placeholder list gets a transparent selector so tapping it shows no highlight.
            mLvNews.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
        }
    }

    /**
     * 返回键返回
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * 退出页面时调用
     */
    private void exit() {
        finish();
    }

    // ///////////////////////////
    // ////// 关注、取消关注
    // //////////////////////////

    @Override
    public void onSubClick() {

        // A null account means nothing has loaded yet, so the click is logged and ignored.
        if (mGzhInfo == null) {
            Logger.error("Cannot reach here, onSubClick mGzhInfo = null");
            return;
        }

        // The button stays in its in-progress state until a callback resolves it; on failure
        // updateSubBtnUI puts it back to the unchanged subscription state of mGzhInfo.
        mInfoView.getSubButtonController().showAdding();

        if (mGzhInfo.isSubscribed()) {
            // 取消订阅
            AnalyticsHelper.onEvent("publicnum_details_unsubscribe");
            SubscribeManager.getInstance().unsubscribe(this, mGzhInfo.getOpenId(), mGzhInfo.getName(), "account_detail",
                    new HttpCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            // The local flag flips only after the server accepts the change, and
                            // then the count and button are refreshed.
                            if (!isFinishOrDestroy()) {
                                mGzhInfo.setSubscribed(false);
                                onRefreshSubUI();
                            }
                        }

                        @Override
                        public void onFailure(FailedInfo failedInfo) {
                            if (!isFinishOrDestroy()) {
                                Logger.error(failedInfo.toString());
                                // 恢复状态
                                mInfoView.updateSubBtnUI(mGzhInfo.isSubscribed(), false);
                                ToastUtils.show(GzhDetailActivity.this, R.string.gzh_unsub_failed_tip);
                            }
                        }
                    });
        } else {
            // 订阅
            AnalyticsHelper.onEvent("publicnum_details_subscribe");
            SubscribeManager.getInstance().subscribe(this, mGzhInfo.getOpenId(), mGzhInfo.getName(), "account_detail",
                    new HttpCallback<GzhAccount>() {
                        @Override
                        public void onSuccess(GzhAccount result) {
                            if (result == null) {
                                Logger.error("Cannot reach here, SubGzh success, return GzhInfoEntity = null");
                            } else if (!isFinishOrDestroy()) {
                                // The server's account replaces the local one before it is marked
                                // subscribed, so onRefreshSubUI adds one to the count the server
                                // returned.
                                mGzhInfo = result;
                                mGzhInfo.setSubscribed(true);
                                if (!isFinishOrDestroy()) {
                                    onRefreshSubUI();
                                    // The first-time flag is cleared before the dialog shows, so
                                    // the tip appears only for the first subscription ever;
                                    // removing the cancel button leaves a single way to close it.
                                    if (AppPrefs.getInstance().isFirstSubAccount()) {
                                        AppPrefs.getInstance().setFirstSubAccount(false);
                                        CustomAlertDialog dialog = new CustomAlertDialog(GzhDetailActivity.this);
                                        dialog.setTitle(R.string.gzh_sub_first_success_title);
                                        dialog.setMessage(R.string.gzh_sub_first_success_tip);
                                        dialog.setCallback(new CustomAlertDialog.Callback());
                                        dialog.show();
                                        dialog.removeCancelBtn();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(FailedInfo failedInfo) {
                            if (!isFinishOrDestroy()) {
                                // 恢复状态
                                mInfoView.updateSubBtnUI(mGzhInfo.isSubscribed(), false);
                                Logger.error(failedInfo.toString());
                                ToastUtils.show(GzhDetailActivity.this, R.string.gzh_sub_failed_tip);
                            }
                        }
                    });
        }
    }

    /**
     * 显示订阅完成后的状态
     */
    private void onRefreshSubUI() {
        // The count is adjusted locally rather than reloaded: +1 after subscribing, -1 after
        // unsubscribing, floored at 0, so a count of 0 that would drop to -1 shows 0.
        int num = mGzhInfo.getSubscribeNum() + (mGzhInfo.isSubscribed() ? 1 : -1);
        if (num < 0) { // 容错处理
            num = 0;
        }
        mGzhInfo.setSubscribeNum(num);
        mInfoView.updateSubBtnUI(mGzhInfo.isSubscribed(), true);
        mInfoView.updateSubNumUI(mGzhInfo.getSubscribeNum());
    }

    //
    // ////////////////////////////////////////////////////////////
    // /// 获取公众号信息
    // ///////////////////////////////////////////////////////////

    private void loadGzhInfoFromNet() {
        mLoadingView.setVisibility(View.VISIBLE);
        mNetErrorView.setVisibility(View.GONE);

        // The same callback serves the first load and every retry; a null result is handled like a
        // failure and shows the error view.
        ApiFactory.getApi().getGzhInfo(this, mGzhOpenId, 1, new HttpCallback<GzhAccount>() {

            @Override
            public void onSuccess(GzhAccount result) {
                if (!isFinishOrDestroy()) {
                    if (result != null) {
                        // 更新公众号信息
                        mGzhInfo = result;
                        updateGzhInfoUI();
                        // Both overlays are hidden only after the list and header are filled, so
                        // the user never sees an empty list.
                        mLoadingView.setVisibility(View.GONE);
                        mNetErrorView.setVisibility(View.GONE);
                    } else {
                        showErrorView();
                    }
                }
            };

            @Override
            public void onFailure(FailedInfo failedInfo) {
                if (!isFinishOrDestroy()) {
                    Logger.error(failedInfo.toString());
                    showErrorView();
                }
            };

            private void showErrorView() {
                // 显示错误提示
                mLoadingView.setVisibility(View.GONE);
                mNetErrorView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 上拉获取数据
     */
    private void loadPullUpDataFromNet() {
        // The recent-articles chapter type passed to loadGzhNews.
        final int CHAPTER_TYPE_RECENT = 2;
        AnalyticsHelper.onEvent("publicnum_details_recent_turnning");
        mLvFooter.showLoading();

        // ////////////// 最近 ///////////////////
        String time = mNewsAdapter.getList().get(mNewsAdapter.getCount() - 1).getTime();
        int streamId = mNewsAdapter.getList().get(mNewsAdapter.getCount() - 1).getStreamId();

        // Set before the request goes out so a second scroll or footer tap cannot start a
        // duplicate request.
        mIsFooterLoading = true;

        ApiFactory.getApi().loadGzhNews(this, CHAPTER_TYPE_RECENT, time, mGzhInfo.getOpenId(), streamId,
                STREAM_ID_DEFAULT, new HttpCallback<Chapter>() {

                    @Override
                    public void onSuccess(Chapter result) {
                        if (!isFinishOrDestroy()) {

                            mIsFooterLoading = false;

                            List<NewsItem> list = result.getNewsList();
                            boolean isHasData = false; // 是否有数据
                            if (list != null && list.size() > 0) {
                                isHasData = true;
                            }

                            if (isHasData) {
                                // The new page is merged with the current list by
                                // DividerFactory.mergeNews and the merged list replaces the
                                // adapter's.
                                mNewsAdapter.setList(DividerFactory.mergeNews(mNewsAdapter.getList(), list, true));
                            } else {
                                // An empty page marks the end. After this neither the footer click
                                // nor the scroll trigger loads again.
                                mLvFooter.showNoMore();
                                mIsNoMoreData = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(FailedInfo info) {
                        if (!isFinishOrDestroy()) {
                            // Clearing the flag on failure lets the next footer tap or scroll
                            // retry the same page, since the cursor is read again from the
                            // unchanged last entry.
                            mIsFooterLoading = false;

                            mLvFooter.showLoadFailed();
                            mTopToast.showPrompt(getResources().getString(R.string.network_refresh_fail), false);
                        }
                    }
                });

    }

    /**
     * 当该公众号订阅状态发生变化时调用
     */
    public void onEvent(FollowState result) {
        // Only changes made elsewhere are applied. While this screen is in front, its own
        // onSubClick callbacks already update the button and the count.
        if (!isActiveInFront() && result.accountId.equals(mGzhOpenId) && mGzhInfo.isSubscribed() != result.followed) {
            mGzhInfo.setSubscribed(result.followed);
            onRefreshSubUI();
        }
    }

}
