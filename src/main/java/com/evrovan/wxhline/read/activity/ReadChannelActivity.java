/*
 * Shows the news list of one channel handed in by intent, loads it page by page through a
 * NewsDataLoader, prefetches offline copies of the articles near the visible rows, and offers a
 * subscribe banner when the server reports the channel as not subscribed. onCreate reads the
 * channel, takes the ChannelManager singleton, creates the loader and then runs init, which wires
 * the views and starts the first load. Scrolling to the end or tapping the footer loads more into
 * the same mNewsDataList that the loader is given. Each success caches that list in ChannelManager
 * under the channel key, hands it to the filtering adapter and prefetches. Leaving by the title
 * bar or the back key sets RESULT_OK, carrying the channel back if it is not among the selected
 * channels.
 */
package com.evrovan.wxhline.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.evrovan.widget.SButton;
import com.evrovan.widget.SImageButton;
import com.evrovan.widget.SListView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.ListFooter;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.LoadingView;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.OnCustomScrollListener;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.base.widget.reveal.RevealButtonController;
import com.evrovan.wxhline.base.widget.reveal.RevealFrameLayout;
import com.evrovan.wxhline.offline.OfflineManager;
import com.evrovan.wxhline.read.adapter.NewsAdapter;
import com.evrovan.wxhline.read.entity.AdItem;
import com.evrovan.wxhline.read.entity.Channel;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.read.event.ChannelChangedEvent;
import com.evrovan.wxhline.read.db.ChannelDao;
import com.evrovan.wxhline.read.fragment.ReadNewsFragment;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.NewsDataLoader;
import com.evrovan.wxhline.read.NewsDataLoaderFactory;
import com.wlx.common.util.ListUtils;
import com.wlx.common.util.ToastUtils;
import com.wlx.common.imagecache.ImageLoadManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读频道页面
 */
public class ReadChannelActivity extends SwipeBackActivity implements OnClickListener {
    // 界面元素
    private TitleBar<SImageButton, View, SImageButton> mTitleBar;
    /**
     * Overlays toggled only through showView; at most one of them is visible, and showView never
     * changes the list's own visibility.
     */
    private LoadingView mWidgetLoadingView; // 加载中视图
    private NetErrorView mWidgetFailedView; // 加载失败视图
    private SListView mLvNews;
    private ListFooter mListFooter;
    /**
     * These three stay null unless the channel info request reports the channel as not subscribed,
     * because only that callback assigns them.
     */
    private View mAddChannelPanel;
    private SButton mBtnSub;
    private RevealButtonController mAddBtnController;

    // 在当前浏览位置前后额外加载离线包的新闻数
    private int mExcessPostion = 1;
    /**
     * Added to the last visible position to get an exclusive loop end, so a value of 2 prefetches
     * one row past the last visible one.
     */
    private final int mListDownloadMoreNum = 2;

    /**
     * Built while the activity is constructed on the main thread, so posted runnables can touch
     * views; used only to hide the banner after a successful subscribe.
     */
    private final Handler mhandler = new Handler();

    private ChannelNewsAdapter mNewsAdapter; // 新闻列表适配器
    // 代表频道实例
    private ChannelEntity mChannelEntity;
    // 新闻列表数据实例
    private List<NewsItem> mNewsDataList;
    private NewsDataLoader mDataLoader;

    /**
     * Key for the channel extra, both in launching intents and in the result intent set by
     * backAndCheckAddChannel.
     */
    public static final String INTENT_KEY_CHANNEL_ENTITY = "key.channel.entity";

    /**
     * Same as the three-argument form with a back type of 0.
     */
    public static void gotoActivity(Context context, ChannelEntity entity) {
        gotoActivity(context, entity, 0);
    }

    public static void gotoActivity(Context context,
                                    ChannelEntity entity, int backToActivityType) {
        // A null channel starts nothing, because the screen cannot work without one.
        if (entity != null) {
            Intent intent = new Intent(context, ReadChannelActivity.class);
            intent.putExtra("back_to_activity_type", backToActivityType);
            intent.putExtra(INTENT_KEY_CHANNEL_ENTITY, entity);
            context.startActivity(intent);
        }
    }

    /**
     * 带返回结果，从频道列表
     */
    public static void gotoActivityForResult(ReadNewsFragment fragment, ChannelEntity entity, int requestCode) {
        // Needs both a fragment and a channel; the fragment receives the result that
        // backAndCheckAddChannel sets. No back type is added here.
        if (fragment != null && entity != null) {
            Intent intent = new Intent(fragment.getActivity(), ReadChannelActivity.class);
            intent.putExtra(INTENT_KEY_CHANNEL_ENTITY, entity);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the fragment variant, but also stores the back type extra.
     */
    public static void gotoActivityForResult(Activity activity, ChannelEntity entity, int requestCode, int backToActivityType) {
        if (activity != null && entity != null) {
            Intent intent = new Intent(activity, ReadChannelActivity.class);
            intent.putExtra(INTENT_KEY_CHANNEL_ENTITY, entity);
            intent.putExtra("back_to_activity_type", backToActivityType);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * State codes accepted by showView.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_FAILED = 1;
    private static final int VIEW_CONTENT = 2;

    /**
     * Shared singleton that caches each channel's list by key and tracks which channels are
     * selected.
     */
    private ChannelManager mDataCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_channel);

        // Every launcher in this class puts this extra; init reads the channel's name and id
        // straight away.
        mChannelEntity = (ChannelEntity) getIntent().getSerializableExtra(INTENT_KEY_CHANNEL_ENTITY);
        mDataCenter = ChannelManager.getInstance();
        mExcessPostion = 1;
        // Created before init because init ends with refreshLoadData, which uses the loader.
        mDataLoader = NewsDataLoaderFactory.create(this);
        init();
    }

    @Override
    protected void onResume() {
        // Counted on every resume, including returning from an opened article.
        AnalyticsHelper.onEvent("home_topiccard_details_pv");
        super.onResume();
    }


    private void init() {
        // 初始化标题栏
        mTitleBar = (TitleBar<SImageButton, View, SImageButton>) findViewById(R.id.titlebar);
        // The title bar back button goes through backAndCheckAddChannel, so it sets the same
        // result as the back key.
        new TitleBarBinder<>(this, mTitleBar).init().setBackClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backAndCheckAddChannel();
            }
        }).setTitle(mChannelEntity.getName());

        // 根据频道订阅状态决定是否显示添加频道栏
        checkAndShowAddChannelBanner();

        mLvNews = (SListView) findViewById(R.id.lv_chancel_read_news);
        mWidgetLoadingView = (LoadingView) findViewById(R.id.loadingview_base_loading);
        mWidgetFailedView = (NetErrorView) findViewById(R.id.failedview_base_loading);
        // 初始化ListView的FooterView

        initListFooterView(LayoutInflater.from(this));

        // 设置列表适配器
        mNewsAdapter = new ChannelNewsAdapter(this, new ArrayList<NewsItem>());
        // The adapter does not keep this list itself: setList copies it without the excluded
        // types.
        mNewsDataList = new ArrayList<NewsItem>();
        mNewsAdapter.setList(mNewsDataList);

        mLvNews.setAdapter(mNewsAdapter);

        // 设置加载出错时的刷新点击事件
        mWidgetFailedView.setOnRefreshClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLoadData();
            }
        });

        // A pull-up starts from scrolling only while no load is running; unlike the footer tap,
        // this path does not ask canLoadMore first.
        mLvNews.setOnScrollListener(new OnCustomScrollListener() {
            @Override
            public void onLastItemVisable() {
                if (!mDataLoader.isLoading()) {
                    loadPullUpData();
                }
            }

            @Override
            public void onScrollStateChanged2(AbsListView absListView, int scrollState) {
                // Image loading pauses only during a fling and resumes in any other scroll state.
                ImageLoadManager.getInstance().setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            }
        });

        mNewsAdapter.setNewsAdapterListener(new NewsAdapter.NewsAdapterListener() {
            @Override
            public void onNewsClick(int position, NewsEntity newsEntity) {
                // Items without a link ignore the tap. Otherwise the item is marked read, and
                // getNewsListSuccess resets the adapter so the row redraws before the detail
                // screen opens.
                if (newsEntity.getLink() != null) {
                    AnalyticsHelper.onEvent("home_topiccard_details_article");

                    newsEntity.setReadState(1);
                    getNewsListSuccess();
                    ReadDetailActivity.gotoActivity(ReadChannelActivity.this, newsEntity, ReadSource.Channel);

                }
            }

            // Group and ad clicks do nothing on this screen.
            @Override
            public void onGroupItemClick(int position, int childPosition, AdItem info, NewsEntity newsEntity) {
            }

            @Override
            public void onAdClick(int position, AdItem adItem) {
            }
        });

        // 第一次加载数据
        refreshLoadData();
    }

    private void checkAndShowAddChannelBanner() {
        // 拉取频道信息
        ApiFactory.getApi().loadChannelInfo(this, mChannelEntity.getChannelId(), new HttpCallback<Channel>() {
            @Override
            public void onSuccess(Channel channel) {
                // A subscribed channel leaves the banner in its layout state, and a failed request
                // in onFailure is ignored the same way.
                if (channel.isSubscribed())
                    return;

                mAddChannelPanel = findViewById(R.id.rl_chancel_read_sub_panel);
                mAddChannelPanel.setVisibility(View.VISIBLE);

                STextView textView = (STextView) findViewById(R.id.tv_chancel_read_text);
                textView.setText(Html.fromHtml(getString(R.string.channel_read_list_title, mChannelEntity.getName())));

                mBtnSub = (SButton) findViewById(R.id.btn_chancel_read_sub);
                mBtnSub.setOnClickListener(ReadChannelActivity.this);


                RevealFrameLayout revealFrameLayout = (RevealFrameLayout) findViewById(R.id.fl_chancel_read_sub_btn_container);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_chancel_read_sub);

                // The controller drives the subscribe button through its adding, added and enabled
                // states within the reveal container, showing the progress bar while adding.
                RevealButtonController.RevealButtonBuilder builder = new RevealButtonController.RevealButtonBuilder();
                builder.setContainer(revealFrameLayout).setButton(mBtnSub)
                        .setProgressBar(progressBar)
                        .setAddedText(getString(R.string.added))
                        .setAddText(getString(R.string.add));

                mAddBtnController = new RevealButtonController(builder);
            }

            @Override
            public void onFailure(FailedInfo cause) {
            }
        });
    }

    /**
     * Requires the banner to have been set up, since mAddBtnController is assigned only there.
     * true shows the added state, false re-enables adding, each with or without animation.
     */
    public void updateSubBtnUI(boolean added, boolean anim) {
        if (added) {
            mAddBtnController.setAdded(anim);
        } else {
            mAddBtnController.setAddEnabled(anim);
        }
    }

    /**
     * Runs before setAdapter is called in init; on older Android versions a footer must be added
     * before the adapter is set.
     */
    private void initListFooterView(LayoutInflater inflater) {
        mListFooter = new ListFooter(this);
        mLvNews.addFooterView(mListFooter.getView());
        mListFooter.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap needs both an idle loader and more pages to load.
                if (!mDataLoader.isLoading() && mDataLoader.canLoadMore()) {
                    loadPullUpData();
                }
            }
        });
        // The footer starts without its spinner until a pull-up begins.
        mListFooter.hideLoading();
    }

    /**
     * 获取数据成功后,设置UI
     */
    private void setLoadDataSuccessedUI() {
        // Shows content, caches the full list, rebuilds the adapter's filtered copy and prefetches
        // around the visible rows; refreshListUI below repeats these four steps.
        showView(VIEW_CONTENT);
        mDataCenter.putExtras(mChannelEntity.getKey(), mNewsDataList);
        mNewsAdapter.setList(mNewsDataList);
        downloadCurrentViewItemData();
    }

    /**
     * 加载频道数据
     */
    private void refreshLoadData() {
        // The loading overlay appears only when nothing is shown yet, so a later refresh runs
        // behind the existing list.
        if (ListUtils.isEmpty(mNewsDataList)) {
            // 显示loadingview
            showView(VIEW_LOADING);
        }
        mDataLoader.loadData(mNewsDataList, mChannelEntity, new NewsDataLoader.LoadResultCallback() {
            @Override
            public void onLoadData(int loadType, boolean hasChannelData) {
                // Both arguments are ignored; every success takes the same path.
                setLoadDataSuccessedUI();
            }

            @Override
            public void onLoadNoData() {
                // Errors are shown only when the list is empty; with content already on screen an
                // empty or failed refresh changes nothing.
                if (ListUtils.isEmpty(mNewsDataList)) {
                    mWidgetFailedView.setNoChannelDataErrorStyle();
                    showView(VIEW_FAILED);
                }
            }

            @Override
            public void onLoadFailed() {
                if (ListUtils.isEmpty(mNewsDataList)) {
                    mWidgetFailedView.setNetErrorStyle();
                    // 显示失败界面
                    showView(VIEW_FAILED);
                }
            }
        });
    }

    /**
     * 加载更多频道数据
     */
    private void loadPullUpData() {
        //显示底部加载更多视图
        mListFooter.showLoading();
        // The pull-up goes through the same loadData call, this time with a more-data callback,
        // and appends into mNewsDataList.
        mDataLoader.loadData(mNewsDataList, mChannelEntity, new NewsDataLoader.LoadMoreCallback() {
            @Override
            public void onNoData(int type) {
                // A page already in the list or a failed load just ends the footer spinner; no data
                // from the server shows the end. Any other value leaves the footer as it is.
                if (type == NewsDataLoader.PULLUP_NODATA_NET_SUCCESS_ALLREADY_IN_LIST) {
                    mListFooter.hideLoading();

                } else if (type == NewsDataLoader.PULLUP_NODATA_NET_FAILED_DB_NODATA) {
                    mListFooter.hideLoading();
                } else if (type == NewsDataLoader.PULLUP_NODATA_NET_SUCCESS_DB_NODATA) {
                    mListFooter.showNoMore();
                }
            }

            @Override
            public void onLoadDataFromNet() {
                refreshListUI();
            }

            private void refreshListUI() {
                showView(VIEW_CONTENT);
                mDataCenter.putExtras(mChannelEntity.getKey(), mNewsDataList);
                mNewsAdapter.setList(mNewsDataList);
                downloadCurrentViewItemData();
            }

            @Override
            public void onLoadDataFromDb(int code) {
                // The code is ignored; data from the database updates the list in the same way as
                // data from the network.
                refreshListUI();
            }
        });
    }

    /**
     * 下载当前位置展示的新闻数据
     */
    protected void downloadCurrentViewItemData() {
        // Prefetches offline pages around the visible rows: from one row before the first visible
        // (mExcessPostion) up to one row after the last visible, since the loop end is exclusive.
        // With first=5 and last=9, indices 4 to 10 are downloaded; with only 8 items the end is
        // clamped to 8. The first visible position must fall inside the adapter's list or nothing is
        // fetched.
        if (mNewsAdapter.getList() != null && mNewsAdapter.getList().size() > 0 && mLvNews.getFirstVisiblePosition() >= 0 && mLvNews.getFirstVisiblePosition() < mNewsAdapter.getList().size()) {
            // 向后多下载mListDownloadMoreNum个位置
            int endDownPosition = mLvNews.getLastVisiblePosition() + mListDownloadMoreNum;
            if (endDownPosition >= mNewsAdapter.getList().size())
                endDownPosition = mNewsAdapter.getList().size();

            // 向前多下载mExcessPostion个位置
            int startDownPosition = mLvNews.getFirstVisiblePosition() - mExcessPostion < 0 ? 0 : mLvNews.getFirstVisiblePosition() - mExcessPostion;

            NewsEntity newsItem;
            // Indices here refer to the adapter's list, the rows the list view shows, without the
            // types the adapter filters out.
            for (int i = startDownPosition; i < endDownPosition; i++) {
                // The cast requires each row in the filtered list to be a NewsEntity; rows that
                // are null or have an empty link are skipped.
                newsItem = (NewsEntity) mNewsAdapter.getItem(i);
                if (newsItem != null && !TextUtils.isEmpty(newsItem.getLink())) {
                    OfflineManager.getInstance().download(this, newsItem.getLink(), false, null);
                }
            }
        }
    }

    // 刷新新闻列表项的状态
    private void getNewsListSuccess() {
        // 显示新闻列表内容界面
        showView(VIEW_CONTENT);
        // 设置新闻列表
        if (mDataCenter != null) {
            // Null checks let this run whenever it is called; rebuilding the adapter list makes
            // changed fields such as the read state visible.
            mDataCenter.putExtras(mChannelEntity.getKey(), mNewsDataList);
        }
        if (mNewsAdapter != null) {
            mNewsAdapter.setList(mNewsDataList);
        }
    }

    /**
     * 根据状态显示界面
     */
    private void showView(int state) {
        // Unknown state values change nothing.
        switch (state) {
            case VIEW_LOADING:
                mWidgetLoadingView.setVisibility(View.VISIBLE);
                mWidgetFailedView.setVisibility(View.GONE);
                break;

            case VIEW_FAILED:
                mWidgetFailedView.setVisibility(View.VISIBLE);
                mWidgetLoadingView.setVisibility(View.GONE);
                break;

            case VIEW_CONTENT:
                mWidgetFailedView.setVisibility(View.GONE);
                mWidgetLoadingView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Only the subscribe button registers this activity as its click listener, in the banner
        // setup.
        switch (view.getId()) {
            case R.id.btn_chancel_read_sub:
                AnalyticsHelper.onEvent("home_topiccard_details_add");
                addThisChannel();
                break;
        }
    }

    // 添加这个频道到个人频道
    private void addThisChannel() {
        // Shows the progress state until the request completes.
        mAddBtnController.showAdding();
        // Insertion index in the selected channels: 3 when the manager holds the default channel
        // key, otherwise 2.
        final int position = mDataCenter.containsKey(ChannelEntity.getDefaultChannelKey()) ? 3 : 2;

        // The upload flag is false while the request runs, true after success and false again
        // after failure.
        AppPrefs.getInstance().setChannelDataUpload(false);
        ApiFactory.getApi().subscribeChannel(this, mChannelEntity.getChannelId(), new HttpCallback<Channel>() {
            @Override
            public void onSuccess(Channel channel) {
                AppPrefs.getInstance().setChannelDataUpload(true);
                // The channel joins the local manager only once the server accepts it.
                mDataCenter.moveToSelected(mChannelEntity, position);
                // The manager has already moved the channel, so even when the database insert
                // fails the button shows added, only without animation.
                if (ChannelDao.insertChannel(mChannelEntity, true)) {
                    mDataCenter.markChannel(mChannelEntity);
                    // 通知频道变化; sticky, as the home screen below is stopped while this one is in front
                    EventBus.getDefault().postSticky(new ChannelChangedEvent());
                    // UI updates are skipped once the activity is finishing or destroyed, since
                    // the response can arrive after the user left.
                    if (!isFinishOrDestroy()) {
                        ToastUtils.show(ReadChannelActivity.this, R.string.channel_read_list_add_success);
                        mAddBtnController.setAdded(true);

                        // The banner stays visible for 1500 ms so the added state can be seen
                        // before it disappears.
                        mhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAddChannelPanel.setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                } else {
                    if (!isFinishOrDestroy())
                        mAddBtnController.setAdded(false);
                }
            }

            @Override
            public void onFailure(FailedInfo cause) {
                AppPrefs.getInstance().setChannelDataUpload(false);

                // Failure re-enables the button with animation and shows a toast; the channel is
                // not added to the manager.
                if (!isFinishOrDestroy()) {
                    mAddBtnController.setAddEnabled(true);
                    ToastUtils.show(ReadChannelActivity.this, R.string.channel_read_list_add_fail);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set and finish is requested before the default back handling runs.
        backAndCheckAddChannel();
        super.onBackPressed();
    }

    private void backAndCheckAddChannel() {
        Intent intent = new Intent();
        // 如果频道没加入，则返回频道，让上一界面选中后再加
        if (mChannelEntity != null && !mDataCenter.containsSelected(mChannelEntity)) {
            intent.putExtra(INTENT_KEY_CHANNEL_ENTITY, mChannelEntity);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Drops items of types 3 and 4 each time a list is set, so adapter positions can differ from
     * mNewsDataList indexes. Example: for types [1, 3, 2] the adapter shows two rows, and adapter
     * row 1 is list index 2.
     */
    private class ChannelNewsAdapter extends NewsAdapter {

        private final int[] excludedTypes = new int[]{3, 4};

        public ChannelNewsAdapter(Context context, List<NewsItem> newsList) {
            super(context, newsList);
        }

        @Override
        public void setList(List<NewsItem> list) {
            super.setList(filterExcluded(list));
        }

        /**
         * Always returns a new list; a null or empty input gives an empty list, so the adapter
         * never receives null from here.
         */
        private List<NewsItem> filterExcluded(List<NewsItem> list) {
            List<NewsItem> newList = new ArrayList<NewsItem>();
            if (ListUtils.isNotEmpty(list)) {
                for (NewsItem newsItem : list) {
                    if (isExcludedType(newsItem.getType())) continue;
                    newList.add(newsItem);
                }
            }

            return newList;
        }

        /**
         * Linear scan over the small excluded array; a match stops the loop at once.
         */
        private boolean isExcludedType(int type) {
            boolean excluded = false;
            for (int t : excludedTypes) {
                if (type == t) {
                    excluded = true;
                    break;
                }
            }

            return excluded;
        }
    }
}
