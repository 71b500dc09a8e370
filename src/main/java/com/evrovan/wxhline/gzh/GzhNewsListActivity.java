/*
 * Shows the articles of one account, passed in as a GzhAccount extra, in a pull-to-refresh list
 * that has loading, failed and content states. A pull-down request (mode 1) sends the newest
 * listed stream id. A paging request (mode 2) sends the time and stream id of the last listed
 * entry. Both results go through DividerFactory.mergeNews into the same adapter, with the third
 * argument false for pull-down and true for paging. The shared flags mIsRefreshing and
 * mIsFooterLoading keep the gestures from starting overlapping requests, and mCurViewState decides
 * whether a failure replaces the screen or only shows a prompt. The title-bar menu offers refresh
 * and share, and also a jump to the account detail unless the screen was opened from there.
 */
package com.evrovan.wxhline.gzh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.SListView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.ListFooter;
import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.LoadingView;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.PopupMenuWindow;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshBase;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshListView;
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
import com.wlx.common.util.ListUtils;
import com.wlx.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GzhNewsListActivity extends SwipeBackActivity {

	private static final String INTENT_KEY_ACCOUNTINFO = "accountinfo";
	/**
	 * Boolean extra; when true, initPopMenu builds the menu without the go-to-account item.
	 */
	private static final String INTENT_KEY_ACCOUNTINFO_FROMGZHDETAIL = "accountinfo_fromgzhdetail";
	
	/**
	 * Sent for whichever stream id a request does not anchor on: pull-down sends it as
	 * offsetStreamId and paging sends it as recentStreamId.
	 */
	private static final int STREAM_ID_DEFAULT = -1;

	private static final int VIEW_LOADING = 0;
	private static final int VIEW_FAILED = 1;
	private static final int VIEW_CONTENT = 2;
	
	/**
	 * Starts in the loading state, so a first pull-down that fails switches to the failed view
	 * instead of showing a toast.
	 */
	private int mCurViewState = VIEW_LOADING;
	
	private TitleBar<SImageButton, STextView, SImageButton> mTitleBar;
	private LoadingView mLoadingView;
	private NetErrorView mFailedView;
	private PullToRefreshListView mPtrRefreshView;
	
	private ListFooter mLvFooter;
	private SListView mLvNews;
	
	private GzhAccount mGzhInfo;
	
	private PopupMenuWindow mPopWindow;
	
	private GzhNewsAdapter mNewsAdapter;
	
	/**
	 * True only while a paging request is in flight; it gates the last-item listener and the
	 * footer click.
	 */
	private boolean mIsFooterLoading = false;
	/**
	 * Set by both kinds of load and cleared in every callback; while it is true, a pull-down
	 * gesture is closed at once without a request.
	 */
	private boolean mIsRefreshing = false;
	private PromptToast mTopToast;
    private Handler mHandler = new Handler();
    /**
     * Becomes true only when a paging request fails; a footer tap then retries paging instead of
     * starting a pull-down refresh.
     */
    private boolean mIsGetMoreDataFromBottom = false;
	
    /**
     * Defaults fromGzhDetail to false, so the menu includes the go-to-account item.
     */
    public static void gotoActivity(Context context,GzhAccount gzhInfo) {
    	gotoActivity(context,gzhInfo,false);
    }
    
    public static void gotoActivity(Context context,GzhAccount gzhInfo,boolean fromGzhDetail) {
    	Intent intent = new Intent();
    	intent.setClass(context, GzhNewsListActivity.class);
    	intent.putExtra(INTENT_KEY_ACCOUNTINFO, gzhInfo);
    	intent.putExtra(INTENT_KEY_ACCOUNTINFO_FROMGZHDETAIL, fromGzhDetail);
    	context.startActivity(intent);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzh_news_list);
		parseIntentData(getIntent());
		// parseIntentData may already have called finish(); returning here keeps initViews from
		// starting a load that reads mGzhInfo.getOpenId().
		if (isFinishing()) {
			return;
		}
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onEvent("publicaccount_page");
	}
	
	private void parseIntentData(Intent intent) {
		mGzhInfo = (GzhAccount) intent.getExtras().get(INTENT_KEY_ACCOUNTINFO);
		// A missing account shows a toast and closes the screen before it builds its views.
		if (mGzhInfo == null || !intent.hasExtra(INTENT_KEY_ACCOUNTINFO)) {
			ToastUtils.show(this, R.string.gzh_news_list_data_error);
			finish();
		}
	}

	private void initViews() {
		// Order matters: initListView creates mNewsAdapter, which initListener and
		// loadPullDownDataFromNet use, so the first load runs last.
		mTitleBar = (TitleBar<SImageButton, STextView, SImageButton>) findViewById(R.id.titlebar);
		mLoadingView = (LoadingView) findViewById(R.id.loadingview_base_loading);
		mFailedView = (NetErrorView) findViewById(R.id.failedview_base_loading);
		mPtrRefreshView = (PullToRefreshListView) findViewById(R.id.lv_gzh_news_list);
		
        STextView tvRefreshResult = (STextView) findViewById(R.id.tv_gzh_list_refersh_result);
        // The prompt shares mHandler with the refresh throttle and writes into the result text
        // view.
        mTopToast = new PromptToast(this, mHandler, tvRefreshResult);
        
		initTitleBar();
		initListView();
		initPopMenu();
		initListener();
		
		// The first load runs with an empty adapter, so the throttle never blocks it and
		// recentStreamId is -1.
		loadPullDownDataFromNet();
	}
	
	/**
	 * Shows the cached articles of the account first, then refreshes from the network.
	 */
	@Deprecated
	private void initData() {
		BackgroundExecutor.runTask(new BackgroundExecutor.Task() {
			@Override
			public void onPostExecute(Object result) {
				onLoaded((List<NewsItem>) result);
			}
			@Override
			public Object doInBackground() {
				return loadNews();
			}
			public List<NewsItem> loadNews() {
				return GzhNewsCache.loadNewsByOpenId(mGzhInfo.getOpenId());
			}
			public void onLoaded(List<NewsItem> newsList) {
				// An empty cache leaves the current view as it is; the network load follows in
				// either case.
				if (newsList.size() > 0) {
					mNewsAdapter.setList(DividerFactory.addDividers(newsList));
					showView(VIEW_CONTENT);
				}
				loadPullDownDataFromNet();
			}
		});
	}

	private void loadPullDownDataFromNet() {
		if (!checkIfPullDownRefreshTooFast()) {
			List<NewsItem> oldNews = mNewsAdapter.getList();
			int streamId = -1;
			// The newest article's stream id (day title rows skipped) is sent as recentStreamId;
			// with no article, -1 is sent.
			for (int i = 0; oldNews != null && i < oldNews.size() && streamId == -1; i++) {
				if (oldNews.get(i).getType() != DividerFactory.TYPE_DIVIDER) {
					streamId = oldNews.get(i).getStreamId();
				}
			}
			// Cleared so that a footer tap after a refresh falls back to pull-down until a paging
			// request fails again.
			mIsGetMoreDataFromBottom = false;
			mIsRefreshing = true;
			ApiFactory.getApi().loadGzhNews(
					this,
					1,
					"0" /* time */,
					mGzhInfo.getOpenId(),
					STREAM_ID_DEFAULT, /* offsetStreamId */
					streamId, /* recentStreamId */
					new HttpCallback<Chapter>() {
						@Override
						public void onSuccess(Chapter mergedChapter) {
							mIsRefreshing = false;

							// The callback can arrive after the screen closes; the UI is touched
							// only while it is alive, but the flag above is reset either way.
							if (!GzhNewsListActivity.this.isFinishOrDestroy()) {
								mPtrRefreshView.onRefreshComplete();
								List<NewsItem> newsList = mergedChapter.getNewsList();
								
								boolean isSuccess = ListUtils.isNotEmpty(newsList);
								// Read before the merge, so it reflects whether anything was
								// listed before this response.
								boolean hasOldData = mNewsAdapter.getCount() > 0;
								if (isSuccess) {
									if (mCurViewState != VIEW_CONTENT) {
										showView(VIEW_CONTENT);
									}
									
									// The count shown is the number of fetched items, not the size
									// of the merged list.
									mTopToast.showPrompt(getString(R.string.read_list_refresh_succ, newsList.size()), true);
									mNewsAdapter.setList(DividerFactory.mergeNews(
											mNewsAdapter.getList(), newsList, false));
								} else {
									// An empty response with nothing listed shows the failed view
									// in its no-data style; with an existing list, only a prompt
									// appears.
									if (!hasOldData) {
										mFailedView.setNoChannelDataErrorStyle();
										showView(VIEW_FAILED);
									} else {
										mTopToast.showPromptRes(R.string.read_list_refresh_no_data_no, true);
									}
								}
							}
						}
						@Override
						public void onFailure(FailedInfo failedInfo) {
							mIsRefreshing = false;
							if (!GzhNewsListActivity.this.isFinishOrDestroy()) {
								mPtrRefreshView.onRefreshComplete();
								// Only the loading state gives the whole screen to a failure; in
								// the content or failed state a toast is shown instead.
								if (mCurViewState == VIEW_LOADING) {
									showView(VIEW_FAILED);
								} else {
									mTopToast.showPromptRes(R.string.read_list_net_error, false);
								}
							}
						}
					});
		}
	}

    /**
     * Holds the time of the last accepted pull-down; it starts at 0 and is not updated when a
     * refresh is rejected.
     */
    private long mLastRefreshTime;

	/**
	 * Rejects a pull-down when the list is non-empty and the last accepted one was under 3000 ms
	 * ago. Example: accepted at 10000 ms, a pull at 12000 ms differs by 2000 and is rejected;
	 * mLastRefreshTime stays at 10000, so a pull at 13500 ms is accepted. An empty list is never
	 * throttled.
	 */
	private boolean checkIfPullDownRefreshTooFast() {
		boolean hasTooFastRefresh = false;
		long curTime = System.currentTimeMillis();
		if (mNewsAdapter.getCount() > 0
				&& Math.abs(curTime - mLastRefreshTime) < 3000) {
			// The rejected path closes the header and shows the prompt 10 ms later through
			// mHandler, not inline.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPtrRefreshView.onRefreshComplete();
					mTopToast.showPromptRes(R.string.read_list_refresh_too_often, false);
				}
			}, 10);
			hasTooFastRefresh = true;
		} else {
			mLastRefreshTime = curTime;
		}
		return hasTooFastRefresh;
	}

	@Deprecated
	private void savePullDownDataAsync(final List<NewsItem> items) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				GzhNewsCache.saveNews(mGzhInfo.getOpenId(), items);
			}
		});
	}

	private void loadPullUpDataFromNet() {
		AnalyticsHelper.onEvent("publicaccount_page_next");
		// Precondition: the adapter holds at least one entry; the last-item listener checks this
		// before calling.
		mLvFooter.showLoading();
		
		// The anchor is the final entry of the list, whatever its type; its time and stream id
		// become the offset.
		NewsItem last = mNewsAdapter.getList().get(mNewsAdapter.getCount() - 1);
		String time = last.getTime();
		int streamId = last.getStreamId();

		Logger.log("pullup, last title = "+last.getTitle()+", time = "+time+", streamid = "+streamId);
		mIsFooterLoading = true;
		// Reset for this attempt; only the failure callback sets it again.
		mIsGetMoreDataFromBottom = false;
		mIsRefreshing = true;
		
		ApiFactory.getApi().loadGzhNews(this, 2, time,
				mGzhInfo.getOpenId(), streamId /* offsetStreamId */,
				STREAM_ID_DEFAULT /* recentStreamId */, new HttpCallback<Chapter>() {
					@Override
					public void onSuccess(Chapter partialChapter) {
						mIsRefreshing = false;
						mIsFooterLoading = false;
						
						if (!GzhNewsListActivity.this.isFinishOrDestroy()) {
							List<NewsItem> newsList = partialChapter.getNewsList();
							// A null or empty page marks the footer as having no more items, and
							// nothing is merged.
							boolean isSuccess = newsList != null && newsList.size() > 0;
							if (isSuccess) {
								mNewsAdapter.setList(DividerFactory.mergeNews(
										mNewsAdapter.getList(), newsList, true));
							} else {
								mLvFooter.showNoMore();
							}
						}
					}

					@Override
					public void onFailure(FailedInfo failedInfo) {
						mIsRefreshing = false;
						mIsFooterLoading = false;
						// Marks that the next footer tap should retry paging rather than refresh
						// from the top.
						mIsGetMoreDataFromBottom = true;
						
						if (!GzhNewsListActivity.this.isFinishOrDestroy()) {
							mLvFooter.showLoadFailed();
							mTopToast.showPromptRes(R.string.network_refresh_fail, false);
						}
					}
				});
	}

	private void initListView() {
		mLvNews = mPtrRefreshView.getRefreshableView();
		// Clears any refreshing indicator before the first load begins.
		mPtrRefreshView.onRefreshComplete();
		mLvFooter = new ListFooter(this);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		mLvNews.addFooterView(mLvFooter.getView());
		mNewsAdapter = new GzhNewsAdapter(this, new ArrayList<>());
		mPtrRefreshView.setAdapter(mNewsAdapter);
	}

	private void initListener() {
		mPtrRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<SListView> refreshView) {
						if (mIsFooterLoading || mIsRefreshing) {
							mPtrRefreshView.onRefreshComplete();
						} else {
							loadPullDownDataFromNet();
						}
					}
				});
		mPtrRefreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The footer shows loading even when a page request is already running;
						// only the request itself is guarded, and it needs a listed article.
						mLvFooter.showLoading();
						if (mIsFooterLoading == false && mNewsAdapter.getCount() > 0) {
							loadPullUpDataFromNet();
						}
					}
				});
		mPtrRefreshView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused only while the list flings and resumes on any other
				// scroll state.
				ImageLoadManager.getInstance().setPauseWork(
						scrollState == SCROLL_STATE_FLING);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mNewsAdapter.setNewsAdapterListener(new NewsAdapter.NewsAdapterListener() {
			@Override
			public void onNewsClick(int position, final NewsEntity news) {
				// Entries that DividerFactory does not mark as clickable are ignored.
				if (DividerFactory.isClickable(news)) {
					AnalyticsHelper.onEvent("publicaccount_page_article_click");
					// The read state is updated in memory and redrawn at once; the database write
					// by link runs on a background thread before the detail screen opens.
					news.setReadState(1);
					mNewsAdapter.notifyDataSetChanged();
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							ArticleDao.updateReadState(news.getLink(), true);
						}
					});
					ReadDetailActivity.gotoActivity(GzhNewsListActivity.this, news, ReadSource.GzhNewsList);
				}
			}
			@Override
			public void onAdClick(int position, AdItem adItem) {
			}
			@Override
			public void onGroupItemClick(int position, int childPosition,
					AdItem adItem, NewsEntity news) {
			}
		});
		mLvFooter.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a page is loading; after a failed page the tap retries
				// it, and otherwise it asks the list to start a pull-down refresh.
				if (mIsFooterLoading == false) {
					if (mIsGetMoreDataFromBottom) {
						mLvFooter.showLoading();
						loadPullUpDataFromNet();
					} else {
						mPtrRefreshView.setRefreshing(true);
					}
				}
			}
		});

		mFailedView.setOnRefreshClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFailedViewRefreshClick();
			}
		});
	}
	
	private void initTitleBar() {
		new TitleBarBinder(this, mTitleBar).init()
				.setBackClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exit();
					}
				}).setRightButton(R.drawable.top_bar_more_ic_selector,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showPopWindow();
							}
						})
				.setTitle(getString(R.string.gzh_all_article));
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		finish();
	}

	private void onFailedViewRefreshClick() {
		showView(VIEW_LOADING);
		loadPullDownDataFromNet();
	}
	
	private void initPopMenu() {
		boolean fromGzhDetail = getIntent().getBooleanExtra(INTENT_KEY_ACCOUNTINFO_FROMGZHDETAIL, false);
		PopupMenuWindow.PopMenuItem refreshItem = new PopupMenuWindow.PopMenuItem(this,
				R.drawable.search_refresh_ic01, R.string.refresh,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPopMenuRefreshClick();
					}
				});
		PopupMenuWindow.PopMenuItem shareItem = new PopupMenuWindow.PopMenuItem(this,
				R.drawable.gzh_detail_public_share_ic_normal,
				R.string.share, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPopMenuShareClick();
					}
				});
		// Opened from the account detail, the menu has only refresh and share; otherwise the
		// go-to-account item is added as a third entry.
		if (fromGzhDetail) {
			mPopWindow = new PopupMenuWindow(this, mTitleBar.getViewRight(),
					PopupMenuWindow.PopupDirection.TOP, refreshItem, shareItem);
		} else {
		PopupMenuWindow.PopMenuItem gotoGzhItem = new PopupMenuWindow.PopMenuItem(this,
				R.drawable.gzh_list_detail_ic, R.string.gzh_news_list_popwindow_gotogzh,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPopMenuGotoGzhClick();
					}
				});
		
		mPopWindow = new PopupMenuWindow(this, mTitleBar.getViewRight(),
				PopupMenuWindow.PopupDirection.TOP, refreshItem, shareItem,gotoGzhItem);
		}
	}
	
	protected void onPopMenuGotoGzhClick() {
		mPopWindow.dismiss();
		GzhDetailActivity.gotoActivity(this, mGzhInfo.getOpenId());
	}

	protected void onPopMenuShareClick() {
		AnalyticsHelper.onEvent("publicaccount_page_top_share");
		mPopWindow.dismiss();
		// Only the share dialog is skipped without an account; the menu is dismissed in either
		// case.
		if (mGzhInfo != null) {
        	new ShareDialog
        	.Builder<GzhAccount>(this, mGzhInfo)
        	.setOnBeforeCopyLinkClickListener(true, null)
        	.setOnPlatformShareActionListener(new DefaultSharePlatformActionListener())
        	.build()
        	.show();
        }
	}

	protected void onPopMenuRefreshClick() {
		AnalyticsHelper.onEvent("publicaccount_page_top_refresh");
		mPopWindow.dismiss();
		// In the content state the refresh goes through the pull header; in the failed state it
		// goes through the loading view; in the loading state nothing happens.
		if (mCurViewState == VIEW_CONTENT) {
			mPtrRefreshView.setRefreshing(true);
		} else if (mCurViewState == VIEW_FAILED) {
			onFailedViewRefreshClick();
		}
	}

	private void showPopWindow() {
		AnalyticsHelper.onEvent("publicaccount_page_top_more");
		// The vertical offset centres the menu on the right button. Example: a 48 px title bar and
		// a 40 px button give (48 - 40) / 2 = 4 px.
		mPopWindow.show(mTitleBar.getViewRight(),
				0,
				(getResources().getDimensionPixelSize(
						R.dimen.base_titlebar_height) - mTitleBar
						.getViewRight().getHeight()) / 2);
	}

	/**
	 * Only the loading and failed views are toggled; the list is never hidden here, and
	 * VIEW_CONTENT just hides the other two.
	 */
	private void showView(int viewIndex) {
		switch (viewIndex) {
		case VIEW_LOADING:
			mFailedView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			break;
		case VIEW_FAILED:
			mFailedView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			break;
		case VIEW_CONTENT:
			mFailedView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// The state is recorded for any index, even one that matches no case.
		mCurViewState = viewIndex;
	}
}
