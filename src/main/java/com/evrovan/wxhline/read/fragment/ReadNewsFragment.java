/*
 * Shows one channel's news in a pull-to-refresh list and switches between a loading view, a failed
 * view and the list itself. Items come first from a channel-keyed cache in ChannelManager, then
 * from the NewsDataLoader's initial load, then from network pull-down refreshes and page-turn
 * loads; each success writes the list back to the cache and into the adapter. Optional headers
 * (subscription entry, ad banner, city picker) are added before the adapter is set and are counted
 * in mListHeaderCount, so visible positions can be mapped to list indexes for article
 * pre-download. The host must be MainActivity, and its ReadListFragment is told when this fragment
 * is created and destroyed. City channels also look up the located city and can switch the
 * channel's city through the API.
 */
package com.evrovan.wxhline.read.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.evrovan.widget.SImageView;
import com.evrovan.widget.SListView;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.app.BaseFragment;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.app.MainActivity;
import com.evrovan.wxhline.base.AccountStateHelper;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.ListFooter;
import com.evrovan.wxhline.base.db.ArticleDao;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.scheme.Scheme;
import com.evrovan.wxhline.base.scheme.SchemeFactory;
import com.evrovan.wxhline.base.scheme.WxhlineScheme;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.base.widget.LoadingDialog;
import com.evrovan.wxhline.base.widget.LoadingView;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshBase;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshListView;
import com.evrovan.wxhline.config.AdManager;
import com.evrovan.wxhline.gzh.GzhSubListActivity;
import com.evrovan.wxhline.model.AdItem;
import com.evrovan.wxhline.offline.OfflineManager;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.NewsDataLoader;
import com.evrovan.wxhline.read.NewsDataLoaderFactory;
import com.evrovan.wxhline.read.NotInterestManager;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.activity.ChooseCityActivity;
import com.evrovan.wxhline.read.activity.ReadChannelActivity;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.adapter.NewsAdapter;
import com.evrovan.wxhline.read.db.ChannelDao;
import com.evrovan.wxhline.read.db.CityDbHelper;
import com.evrovan.wxhline.read.db.ReadHistoryTable;
import com.evrovan.wxhline.read.entity.Channel;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.CityEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.read.entity.TopicCardEntity;
import com.evrovan.wxhline.read.entity.TopicEntity;
import com.evrovan.wxhline.read.event.ChannelChangedEvent;
import com.evrovan.wxhline.utils.DividerFactory;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.RecyclingImageView;
import com.wlx.common.util.ListUtils;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.TimeUtils;
import com.wlx.common.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadNewsFragment extends BaseFragment {

	/**
	 * Values accepted by showView; each one picks the single view that is shown.
	 */
	private static final int VIEW_LOADING = 0;
	private static final int VIEW_FAILED = 1;
	private static final int VIEW_CONTENT = 2;

	/**
	 * Request codes matched in onActivityResult. REQUEST_CODE_READCHANNEL is also used when topic
	 * cards and type 3 news open a scheme, so a channel returned from any of those screens leads
	 * to the add-channel dialog.
	 */
	public static final int REQUEST_CODE_CHOOSE_CITY = 1;
	public static final int REQUEST_CODE_READCHANNEL = 2;

	/**
	 * Argument key for the channel and saved-state key for the network-loaded flag.
	 */
	private static final String KEY_CHANNELENTITY = "channelEntity";
	private static final String KEY_ISINITDATAFROMNET = "isInitDataFromNet";

	private View mLayoutView = null;

	private PullToRefreshListView mRefreshView = null;
	private SListView mLvNews = null;
	/**
	 * Backing list for the adapter. It is reassigned by cache lookups, divider insertion and
	 * account-change refreshes, and the same reference is handed to mDataCenter.putExtras.
	 */
	private List<NewsItem> mNewsList = null;

	private NewsAdapter mAdapter = null;
	private LoadingView mWidgetLoadingView = null;
	private NetErrorView mWidgetFailedView = null;

	private STextView mTvChooseCityHeader = null;

	/**
	 * Created in onCreate. refreshData and loadMoreData are given a list to fill, and they report
	 * back through callbacks.
	 */
	private NewsDataLoader mDataLoader;

	private ListFooter mListFooter = null;

	private ChannelManager mDataCenter;

	private MainActivity mMainActivity = null;

	/**
	 * Created the first time a city switch starts, then reused.
	 */
	private LoadingDialog mSwitchCityDialog = null;

	/** 统计是否在前台显示时用 */
	private long mLastShowTimeAnchorInMillis;

	/**
	 * Posts the delayed end of a refresh that checkIfPullDownTooFast rejects.
	 */
	private final Handler mhandler = new Handler();

	/**
	 * Time of the last pull-down that was let through. It starts at 0, so the first refresh is
	 * never treated as too fast.
	 */
	private long mLastRefreshTime;

	private RefreshStatusListener mRefreshStatusChangeListener = null;

	/** 是否已经有从网络加载的数据了 */
	private boolean mIsInitDataFromNet = false;

	private ChannelEntity mChannelEntity = null;

	/**
	 * Starts at 1, goes up once for each header that addListHeader adds, and goes down when the ad
	 * header is closed. downloadCurrentViewItemData subtracts it from the first visible position
	 * to get a list index.
	 */
	private int mListHeaderCount = 1;

	/**
	 * The channel is stored in the arguments bundle, so onCreate can read it back after the system
	 * recreates the fragment.
	 */
	public static ReadNewsFragment newInstance(ChannelEntity channelEntity) {
		ReadNewsFragment fragment = new ReadNewsFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_CHANNELENTITY, channelEntity);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException if the host is not MainActivity;
		// getReadListFragment and the dialogs depend on this reference.
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("ReadNewsFragment -> onCreate.");
		// The loader must exist before restoreState is called on it further down.
		mDataLoader = NewsDataLoaderFactory.create(getActivity());
		mDataCenter = ChannelManager.getInstance();
		mNewsList = new ArrayList<NewsItem>();
		mChannelEntity = (ChannelEntity) getArguments().getSerializable(
				KEY_CHANNELENTITY);

		// The flag and the loader state are restored only when the fragment is recreated; a new
		// instance keeps the defaults.
		if (null != savedInstanceState) {
			mIsInitDataFromNet = savedInstanceState
					.getBoolean(KEY_ISINITDATAFROMNET);
			mDataLoader.restoreState(savedInstanceState);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.debug(mChannelEntity.getName());
		// Pushes whatever list mNewsList currently refers to into the adapter, because loads can
		// replace that field while the fragment is stopped.
		mAdapter.setList(mNewsList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(mChannelEntity.getName());

		// initView must run first, because initListDataIfEmpty uses mAdapter, mRefreshView and
		// showView.
		initView(inflater);

		initListDataIfEmpty();

		// The parent is notified only after the views exist, so it can reach getRefreshListView
		// and getFailView.
		getReadListFragment().onReadNewsFragmentCreated(this);

		return mLayoutView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Changing the visible hint starts or stops the channel's display-time measurement.
		statDuration(isVisibleToUser);
	}

	/**
	 * 统计当前频道在前台显示的时长
	 */
	private void statDuration(boolean isVisibleToUser) {
		// Showing the channel stores a start time. Hiding it reports the elapsed time only when a
		// start time exists, then resets it to 0 so a second hide reports nothing. Example: shown
		// at 10000 ms and hidden at 25000 ms reports a duration of "15000".
		if (isVisibleToUser) {
			if (mChannelEntity != null) {
				mLastShowTimeAnchorInMillis = System.currentTimeMillis();
				Logger.debug(mChannelEntity.getName()
						+ " is visible to user, start timing.");
			}
		} else {
			if (mChannelEntity != null && mLastShowTimeAnchorInMillis > 0) {
				long timeDurationInMillis = System.currentTimeMillis()
						- mLastShowTimeAnchorInMillis;
				mLastShowTimeAnchorInMillis = 0;
				Logger.debug(mChannelEntity.getName()
						+ " is not visible to user. show time duration : "
						+ timeDurationInMillis);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("channel_name", mChannelEntity.getName());
				map.put("duration", timeDurationInMillis + "");
				map.put("user_id", DeviceInfo.getMid());
				AnalyticsHelper.onEventWithMap("home_channel_time", map);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(mChannelEntity.getName());
		// Timing restarts on resume only if this fragment's channel is the selected tab, while
		// onPause always stops it.
		if (getReadListFragment().getCurrentChannelEntity().isSameChannel(mChannelEntity)) {
			statDuration(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(mChannelEntity.getName());
		statDuration(false);
	}

	@Override
	public void onDestroy() {
		// The parent is notified before super.onDestroy tears the fragment down.
		getReadListFragment().onReadNewsFragmentDestroying(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the flag and the loader state that onCreate restores.
		outState.putBoolean(KEY_ISINITDATAFROMNET, mIsInitDataFromNet);
		mDataLoader.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled. A city result counts only for a local channel: picking the
		// same subId just refocuses the current channel, and a different one starts switchCity.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_CHOOSE_CITY
					&& mChannelEntity.isLocalChannel()) {
				if (data != null
						&& data.hasExtra(ChooseCityActivity.INTENT_KEY_CITY_ENTITY)) {
					CityEntity cityEntity = (CityEntity) data
							.getSerializableExtra(ChooseCityActivity.INTENT_KEY_CITY_ENTITY);
					if (mChannelEntity.getSubId() != cityEntity.getSubId()) {
						switchCity(cityEntity);
					} else {
						getReadListFragment().reFocusCurrentChannel();
					}
				}
			} else if (requestCode == REQUEST_CODE_READCHANNEL) {
				// A channel entity returned by the channel screen or a scheme target prompts the
				// user to add that channel.
				if (data != null
						&& data.hasExtra(ReadChannelActivity.INTENT_KEY_CHANNEL_ENTITY)) {
					final ChannelEntity channelEntity = (ChannelEntity) data
							.getSerializableExtra(ReadChannelActivity.INTENT_KEY_CHANNEL_ENTITY);
					showAddChannelDialog(channelEntity);
				}
			}
		}

		// super receives the result after this fragment has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView(final LayoutInflater inflater) {
		// Inflated without a parent; onCreateView returns this view.
		mLayoutView = inflater.inflate(R.layout.fragment_read_news, null);
		initList(inflater);
		initListFooterView(inflater);
		mWidgetLoadingView = (LoadingView) mLayoutView
				.findViewById(R.id.loadingview_read_list_news);
		mWidgetFailedView = (NetErrorView) mLayoutView
				.findViewById(R.id.failedview_read_list_news);
		// In the no-city-data style the retry button opens the city chooser; in any other style it
		// runs a pull-down load.
		mWidgetFailedView.setOnRefreshClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // A city channel whose failed view is in the no-city-channel style opens the city
			    // chooser instead of reloading.
			    if(mChannelEntity.isLocalChannel() && mWidgetFailedView.getStyle() == NetErrorView.STYLE_NO_CITY_CHANNEL_DATA){
			        ChooseCityActivity.gotoActivityForResult(ReadNewsFragment.this, REQUEST_CODE_CHOOSE_CITY);
			    } else {
			        loadPullDownData();
			    }
			}
		});
		// The loading view stays up until a load result or cached data switches to another view.
		showView(VIEW_LOADING);
	}

	@SuppressWarnings("unchecked")
	private void initList(LayoutInflater inflater) {
		mRefreshView = (PullToRefreshListView) mLayoutView
				.findViewById(R.id.ptr_read_list_news);
		mLvNews = mRefreshView.getRefreshableView();
		// Clears any refreshing state before headers and listeners are attached.
		mRefreshView.onRefreshComplete();

		// Headers are added in this order before setAdapter, so the subscription entry sits above
		// the ad, and the ad above the city picker.
		addGzhHeader(inflater);
		addADHeader(inflater);
		addChooseCityHeader(inflater);

		// The adapter starts with an empty list; initListDataIfEmpty and onStart give it the real
		// one.
		mAdapter = new NewsAdapter(getActivity(), new ArrayList<NewsItem>());
		mLvNews.setAdapter(mAdapter);
		mRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<SListView> refreshView) {
						AnalyticsHelper
								.onEventWithParam(
										"home_pull_down_refresh",
										"channel_name",
										mChannelEntity.getName());
						// If a refresh or load-more is already running, the gesture only ends the
						// indicator, so two loads never overlap.
						if (mDataLoader.isRefreshing() || mDataLoader.isLoadingMore()) {
							mRefreshView.onRefreshComplete();
						} else {
							loadPullDownData();
						}
					}
				});

		mRefreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last item starts a page-turn load unless load-more is
						// already in progress.
						if (!mDataLoader.isLoadingMore()) {
							AnalyticsHelper
									.onEventWithParam(
											"home_page_turnning",
											"channel_name",
											mChannelEntity.getName());
							loadPullUpData();
						}
					}
				});
		mRefreshView
				.addOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
						// Image work pauses while the list flings. When scrolling stops, articles
						// around the visible rows are pre-downloaded.
						ImageLoadManager.getInstance().setPauseWork(
								scrollState == SCROLL_STATE_FLING);
						if (scrollState == SCROLL_STATE_IDLE) {
							downloadCurrentViewItemData();
						}
					}

					@Override
					public void onScroll(AbsListView view,
										 int firstVisibleItem, int visibleItemCount,
										 int totalItemCount) {
					}
				});
		mAdapter.setNewsAdapterListener(new NewsAdapter.NewsAdapterListener() {

			@Override
			public void onNewsClick(int position, NewsEntity newsEntity) {
				openNews(newsEntity);
			}

			@Override
			public void onGroupItemClick(int givenPosition, int position,
					com.evrovan.wxhline.read.entity.AdItem topicCard, NewsEntity newsEntity) {
				openNews(newsEntity);
				AnalyticsHelper.onEvent("home_topiccard_article");
			}

			@Override
			public void onAdClick(int position, com.evrovan.wxhline.read.entity.AdItem topicCard) {
				// The clicked item is treated as a TopicCardEntity. Navigation and the analytics
				// event happen only when its topic has a non-empty scheme URL.
				TopicEntity topicEntity = ((TopicCardEntity) topicCard).getTopic();
				if (topicEntity != null
						&& !TextUtils.isEmpty(topicEntity.getSchemeUrl())) {
					Scheme scheme = SchemeFactory.create(topicEntity
							.getSchemeType());
					scheme.setUrl(topicEntity.getSchemeUrl());
					WxhlineScheme.gotoActivity(ReadNewsFragment.this, scheme, REQUEST_CODE_READCHANNEL);
					AnalyticsHelper
							.onEvent("home_topiccard_more");
				}
			}

			// Does nothing unless DividerFactory.isClickable accepts the entity. Otherwise it
			// marks the item read in memory and redraws at once, saves the read state in the
			// background, and then navigates.
			private void openNews(final NewsEntity newsEntity) {
				if (DividerFactory.isClickable(newsEntity)) {
					newsEntity.setReadState(1);
					mAdapter.notifyDataSetChanged();
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							ArticleDao.updateReadState(newsEntity.getLink(),
									true);
						}
					});

					// Entities of type 3 open through a scheme built from their scheme type and
					// the URL DividerFactory derives; every other type opens ReadDetailActivity
					// with the Channel source.
					if(newsEntity.getType() == 3){
					    Scheme scheme = SchemeFactory.create(newsEntity.getSchemeType());
					    scheme.setUrl(DividerFactory.getSchemeUrl(newsEntity));
					    WxhlineScheme.gotoActivity(ReadNewsFragment.this, scheme, REQUEST_CODE_READCHANNEL);
					}else{
					    ReadDetailActivity.gotoActivity(mMainActivity,
					            newsEntity,
					            ReadSource.Channel);
					}
				}
			}
		});
	}

	/**
	 * Confirming subscribes to the channel through addThisChannel; dismissing the dialog does
	 * nothing else.
	 */
	private void showAddChannelDialog(final ChannelEntity channelEntity) {
		AnalyticsHelper.onEvent("home_topiccard_box_add");
		final CustomAlertDialog customAlertDialog = new CustomAlertDialog(
				mMainActivity);
		customAlertDialog.setMessage(getString(
				R.string.read_channel_list_add_alert, channelEntity.getName()));
		customAlertDialog.setCallback(new CustomAlertDialog.Callback() {
			@Override
			public void onConfirm() {
				addThisChannel(channelEntity);
			}
		});
		customAlertDialog.show();
	}

	private void addThisChannel(final ChannelEntity channelEntity) {
		// Insert position 3 when the manager already holds the default channel key, otherwise 2.
		final int place = mDataCenter.containsKey(ChannelEntity
				.getDefaultChannelKey()) ? 3
				: 2;

		// The upload flag is false while the request is pending, set back to true on success and
		// false again on failure.
		AppPrefs.getInstance().setChannelDataUpload(false);
		ApiFactory.getApi().subscribeChannel(mMainActivity,
				channelEntity.getChannelId(), new HttpCallback<Channel>() {
					@Override
					public void onSuccess(Channel params) {
						AppPrefs.getInstance().setChannelDataUpload(true);
						// The channel joins the local manager only once the server accepts it.
						mDataCenter.moveToSelected(channelEntity, place);
						// The channel is moved into the selection before the insert. Only a
						// successful database insert marks it, posts ChannelChangedEvent and shows
						// the success toast.
						if (ChannelDao
								.insertChannel(channelEntity, true)) {
							mDataCenter.markChannel(channelEntity);
							EventBus.getDefault().post(new ChannelChangedEvent());
							Logger.debug("channel_sync", "频道同步成功");
							ToastUtils.show(mMainActivity, R.string.channel_read_list_add_success);
						}
					}

					@Override
					public void onFailure(FailedInfo failedInfo) {
						Logger.debug("channel_sync", "频道同步失败");
						AppPrefs.getInstance().setChannelDataUpload(false);
						ToastUtils.show(mMainActivity, R.string.channel_read_list_add_fail);
					}
				});
	}

	/**
	 * 预下载当前可见条目及其后两条的文章
	 */
	private void downloadCurrentViewItemData() {
		// Covers the visible rows plus two more, with the end capped at the list size. Example:
		// first visible 3, last visible 8, header count 2, 20 items gives start max(3-2,0)=1 and
		// end 8+2=10, so indexes 1 to 9 are downloaded.
		int downloadIndexGap = 2;
		if (ListUtils.isNotEmpty(mNewsList)
				&& mLvNews.getFirstVisiblePosition() >= 0
				&& mLvNews.getFirstVisiblePosition() < mNewsList.size()) {
			int endPositionIndex = mLvNews.getLastVisiblePosition()
					+ downloadIndexGap;
			if (endPositionIndex >= mNewsList.size()) {
				endPositionIndex = mNewsList.size();
			}
			for (int i = Math.max(mLvNews.getFirstVisiblePosition()
					- mListHeaderCount, 0); i < endPositionIndex; i++) {
				NewsItem item = mNewsList.get(i);
				// Plain entities are downloaded directly, topic cards download each nested
				// article, and any other item type is skipped.
				if (item instanceof NewsEntity) {
					downloadNewsEntity((NewsEntity) mNewsList.get(i));
				} else if (item instanceof TopicCardEntity) {
					List<NewsEntity> newsEntities = ((TopicCardEntity) mNewsList
							.get(i)).getNewsList();
					if (ListUtils.isNotEmpty(newsEntities)) {
						for (NewsEntity topicNewsTmp : newsEntities) {
							downloadNewsEntity(topicNewsTmp);
						}
					}
				}
			}
		}
	}

	private void downloadNewsEntity(NewsEntity entity) {
		// Entries that are null or have no link are skipped.
		if (entity != null && !TextUtils.isEmpty(entity.getLink())) {
			OfflineManager.getInstance().download(mMainActivity,
					entity.getLink(), false, null);
		}
	}

	/**
	 * 频道支持且广告未被关闭时，添加广告 header
	 */
	private void addADHeader(LayoutInflater inflater) {
		// Added only when the channel allows an ad header and AdManager returns an ad that has not
		// been closed.
		if (mChannelEntity.hasAdHeader()) {
			final AdItem adItem = AdManager.getInstance().getAd();
			if (adItem != null && !adItem.isClosed()) {
				final View adHeaderView = inflater.inflate(
						R.layout.layout_read_list_ad_header, null);
				RecyclingImageView imageView = (RecyclingImageView) adHeaderView
						.findViewById(R.id.iv_read_list_ad_head_thumble);
				SImageView closeView = (SImageView) adHeaderView.findViewById(R.id.iv_read_list_ad_head_close);
				setAdHeaderImage(adItem, imageView);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The scheme type is stored as a string and parsed to an int here; a
						// non-numeric value throws NumberFormatException.
						Scheme scheme = SchemeFactory.create(Integer.parseInt(adItem.getSchemeType()));
						scheme.setUrl(adItem.getSchemeUrl());
						WxhlineScheme.gotoActivity(ReadNewsFragment.this, scheme, 0);
						AnalyticsHelper.onEventWithParam("home_banner", "channel_name", mChannelEntity.getName());
					}
				});
				closeView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The closed flag is saved first, so this and later list builds skip the
						// ad. The counter is decremented so downloadCurrentViewItemData still maps
						// positions correctly.
						AdManager.getInstance().setAdClosed(true);
						mLvNews.removeHeaderView(adHeaderView);
						mListHeaderCount--;
						AnalyticsHelper.onEventWithParam("home_banner_close", "channel_name", mChannelEntity.getName());
					}
				});
				addListHeader(adHeaderView);
			}
		}
	}

	private void setAdHeaderImage(final AdItem adItem, final RecyclingImageView imageView) {
		// An empty image URL leaves the header image untouched.
		if (!TextUtils.isEmpty(adItem.getImageUrl())) {
			ImageLoadManager.getInstance().loadImage(adItem
					.getImageUrl(), imageView);
		}
	}

	/**
	 * 仅当前频道为 微信公众频道时，添加 微信公众号 header
	 */
	private void addGzhHeader(LayoutInflater inflater) {
		// Added only for the channel whose isDefault is true.
		if (mChannelEntity.isDefault()) {
			View gzhHeaderView = inflater.inflate(
					R.layout.layout_read_list_gzh_header, null);
			gzhHeaderView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GzhSubListActivity.gotoActivity(getActivity());
				}
			});
			addListHeader(gzhHeaderView);
		}
	}

	private void addChooseCityHeader(LayoutInflater inflater) {
		// Only local channels get the city header, and only then is mTvChooseCityHeader set.
		if (mChannelEntity.isLocalChannel()) {
			View chooseCityHeaderView = inflater.inflate(
					R.layout.layout_read_list_choose_city_header, null);
			mTvChooseCityHeader = (STextView) chooseCityHeaderView
					.findViewById(R.id.tv_read_list_choose_city_header_text);
			// The text is set before the header is added, so the first frame already shows the
			// city.
			updateChooseCityHeader();
			chooseCityHeaderView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsHelper
							.onEvent("home_city_entry");
					ChooseCityActivity.gotoActivityForResult(ReadNewsFragment.this,
							REQUEST_CODE_CHOOSE_CITY);
				}
			});
			addListHeader(chooseCityHeaderView);
		}
	}

	/**
	 * Every header must go through here so that mListHeaderCount stays in step with the list's
	 * headers.
	 */
	protected void addListHeader(View headerView) {
		mLvNews.addHeaderView(headerView, null, true);
		mListHeaderCount++;
	}

	/**
	 * The null check covers non-local channels, which have no city header. A subId of -1 or lower
	 * shows the failure text; otherwise the text is the channel name followed by the change-city
	 * suffix.
	 */
	private void updateChooseCityHeader() {
		if (mTvChooseCityHeader != null) {
			if(mChannelEntity.getSubId() <= -1){
			    mTvChooseCityHeader.setText(getString(R.string.change_city_fiale));
			} else {
			    mTvChooseCityHeader.setText(mChannelEntity.getName()
	                    + getString(R.string.change_city));
			}
		}
	}

	/**
	 * 如果 mNewsList 为空，先从 mDataCenter 缓存中取；缓存也为空则加载数据库，
	 * 加载完成后若当前频道在前台且尚未从网络加载过，则触发下拉刷新。
	 */
	private void initListDataIfEmpty() {
		// A list that is already filled, for example when the view is recreated, is kept as is.
		// Otherwise the cache is tried first and the loader's initial data second.
		if (!ListUtils.isNotEmpty(mNewsList)) {
			// The cached list reference is used directly as the backing list.
			mNewsList = mDataCenter.getExtras(mChannelEntity.getKey());

			if (ListUtils.isNotEmpty(mNewsList)) {
				mAdapter.setList(mNewsList);
				showView(VIEW_CONTENT);
			} else {
				// A fresh list is handed to loadInitData; the callback receives the loaded items
				// separately.
				mNewsList = new ArrayList<NewsItem>();
				mDataLoader
						.loadInitData(mNewsList, mChannelEntity, new NewsDataLoader.OnLoadListener() {
							@Override
							public void onLoadFinished(ArrayList<NewsItem> newsItems) {
								// Loaded items get dividers inserted; that result becomes the
								// backing list and is cached under the channel key.
								if (ListUtils.isNotEmpty(newsItems)) {
									mNewsList = DividerFactory.addDividers(newsItems);
									mAdapter.setList(mNewsList);
									showView(VIEW_CONTENT);
									mDataCenter.putExtras(
											mChannelEntity
													.getKey(),
											mNewsList);
								}
								// This runs even when nothing was loaded. A focused channel that
								// has never had network data starts a visible refresh.
								if (isFocus() && !mIsInitDataFromNet) {
									mRefreshView
											.setRefreshing(true);
								}
							}
						});
			}
		}
	}

	private boolean isFocus() {
		// Unlike isLocalChannelDisplaying, this checks for a missing current channel before
		// comparing.
		return getReadListFragment().getCurrentChannelEntity() != null
				&& getReadListFragment().getCurrentChannelEntity().isSameChannel(
						mChannelEntity);
	}

	protected ReadListFragment getReadListFragment() {
		return mMainActivity.getReadListFragment();
	}

	/**
	 * 下拉刷新数据，主动显示进度条并触发刷新
	 */
	public void refreshPullDownData() {
		// Called by the footer when there is no more data and by resetChannelData after a city
		// switch.
		mRefreshView.setRefreshing(true);
	}

	/** 尚未从网络加载过数据或列表为空时刷新数据 */
	public void refreshDataIfNecessary() {
		boolean isListEmpty = ListUtils.isEmpty(mNewsList);
		// Refreshes only when there is no network data yet or the list is empty, and passes
		// whether the list has items to setRefreshing. Example: network data plus 10 items does
		// nothing, no network data plus 10 items passes true, and an empty list passes false.
		if (!mIsInitDataFromNet || isListEmpty) {
			mRefreshView.setRefreshing(ListUtils
					.isNotEmpty(mNewsList));
		}
	}

	/**
	 * Only a non-empty list is throttled. A request within 3000 ms of the last accepted one is
	 * rejected without updating mLastRefreshTime. Example: last accepted at 100000 and now 101500
	 * gives a gap of 1500, so it is rejected; the indicator ends and a toast appears 10 ms later.
	 * Math.abs also catches a clock that moved backwards.
	 */
	private boolean checkIfPullDownTooFast() {
		long cur = System.currentTimeMillis();
		if (ListUtils.isNotEmpty(mNewsList)
				&& Math.abs(cur - mLastRefreshTime) < 3000L) {
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endRefresh();
                    getReadListFragment()
                            .showRefreshResultToast(
                                    R.string.read_list_refresh_too_often,
                                    false);
                }
            }, 10);
			return true;
		}
		mLastRefreshTime = cur;
		return false;
	}

	private void loadPullUpData() {
		// The footer shows progress before the request and changes again when a callback arrives.
		mListFooter.showLoading();
		mDataLoader.loadMoreData(mNewsList, mChannelEntity, new NewsDataLoader.LoadMoreCallback() {

			@Override
			public void onLoadDataFromDb(int value) {
				if (!isActivityFinishOrDestroy()) {
					setLoadDataSuccessedUI();
					if (value == 1) {
						Logger.info("read_news",
								"上翻 onLoadDataFromDb -> PULLUP_DB_CONTINUITY_STREAMID");
					} else if (value == NewsDataLoader.PULLUP_DB_INCONTINUITY_STREAMID_AND_NET_NODATA) {
						Logger.info("read_news",
								"上翻 onLoadDataFromDb -> PULLUP_DB_INCONTINUITY_STREAMID_AND_NET_NODATA");
					} else if (value == NewsDataLoader.PULLUP_DB_NET_FAILED) {
						Logger.info("read_news",
								"上翻 onLoadDataFromDb -> PULLUP_DB_INCONTINUITY_STREAMID_AND_NET_NODATA");
					}
				}
			}

			@Override
			public void onNoData(int value) {
				if (!isActivityFinishOrDestroy()) {
					// Data already in the list or none stored means nothing more to load. A
					// network failure shows a retryable footer and a toast.
					if (value == NewsDataLoader.PULLUP_NODATA_NET_SUCCESS_ALLREADY_IN_LIST) {
						// The list already holds everything, or nothing is stored: the footer
						// shows no more data.
						mListFooter.showNoMore();
						Logger.info("read_news",
								"上翻 nodata -> PULLUP_NODATA_NET_SUCCESS_ALLREADY_IN_LIST");
					} else if (value == NewsDataLoader.PULLUP_NODATA_NET_SUCCESS_DB_NODATA) {
						mListFooter.showNoMore();
						Logger.info("read_news",
								"上翻 nodata -> PULLUP_NODATA_NET_SUCCESS_DB_NODATA");
					} else if (value == NewsDataLoader.PULLUP_NODATA_NET_FAILED_DB_NODATA) {
						// Only a network failure with no stored data makes the footer retryable;
						// clicking it goes back through the footer's click listener.
						mListFooter.showLoadFailed();
						getReadListFragment().showRefreshResultToast(
								R.string.network_refresh_fail, false);
						Logger.info("read_news",
								"上翻 nodata -> PULLUP_NODATA_NET_FAILED_DB_NODATA");
					}
				}
			}

			@Override
			public void onLoadDataFromNet() {
				if (!isActivityFinishOrDestroy()) {
					setLoadDataSuccessedUI();
					Logger.info("read_news",
							"上翻 onLoadDataFromNet -> onLoadDataFromNet");
				}
			}
		});
	}

	private void loadPullDownData() {
		// The full-screen loading view is used only when there is nothing to show; otherwise the
		// current items stay visible under the indicator.
		if (ListUtils.isEmpty(mNewsList)) {
			showView(VIEW_LOADING);
		}
		if (!checkIfPullDownTooFast()) {
			// 公众号频道在账号状态变化后用新列表加载，成功后替换原列表
			final boolean clearList = mChannelEntity.isDefault() && AccountStateHelper.isAccountChanged();
			// Without an account change the loader fills mNewsList itself, so new items go
			// straight into the visible list.
			final List<NewsItem> pendingList = clearList ? new ArrayList<NewsItem>() : mNewsList;
			mDataLoader.refreshData(pendingList, mChannelEntity, new NewsDataLoader.LoadResultCallback() {
				@Override
				public void onLoadNoData() {
					if (!isActivityFinishOrDestroy()) {
						endRefresh();
						// No data and an empty list means the failed view is shown, styled for a
						// city channel or a normal channel. With items already shown, only a
						// no-update toast appears.
						if (ListUtils.isEmpty(mNewsList)) {
							if(mChannelEntity.isLocalChannel()){
							    mWidgetFailedView.setNoCityChannelDataErrorStyle();
							}else{
							    mWidgetFailedView.setNoChannelDataErrorStyle();
							}
							showView(VIEW_FAILED);
							Logger.info("read_news", "下拉 onLoadNodata - > 频道无数据");
						} else {
							getReadListFragment().showRefreshResultToast(
									R.string.read_list_refresh_no_data_no,
									true, mChannelEntity);
							Logger.info("read_news", "下拉 onLoadNodata -> 没有更新");
						}
					}
				}

				@Override
				public void onLoadData(int newDataCount, boolean isContinuityStreamId) {
					if (!isActivityFinishOrDestroy()) {
						endRefresh();
						// Once set, initListDataIfEmpty and refreshDataIfNecessary no longer start
						// an automatic refresh for a non-empty list.
						mIsInitDataFromNet = true;

						// The fresh list replaces the old one only on success. After no data or a
						// failure the old list stays and the account-changed flag stays set, so
						// the next refresh tries again with a fresh list.
						if (clearList) {
							mNewsList = pendingList;
							AccountStateHelper.setAccountChanged(false);
						}

						// Shows the content, caches the list and pre-downloads before the success
						// toast reports how many items are new.
						setLoadDataSuccessedUI();
						getReadListFragment().showRefreshResultToast(
								getString(R.string.read_list_refresh_succ,
										newDataCount), true, mChannelEntity);
						Logger.info(
								"read_news",
								"下拉 onLoadData -> newDataCount = "
										+ newDataCount
										+ ", continuityStreamId ? "
										+ isContinuityStreamId);
					}
				}

				@Override
				public void onLoadFailed() {
					if (!isActivityFinishOrDestroy()) {
						endRefresh();
						getReadListFragment().showRefreshResultToast(
								R.string.read_list_net_error, false, mChannelEntity);
						// The toast always appears, but the failed view only replaces an empty
						// list. A local channel with a working network gets the no-city style,
						// whose retry button opens the city chooser.
						if (ListUtils.isEmpty(mNewsList)) {
                            mWidgetFailedView.setNetErrorStyle();
                            if (mChannelEntity.isLocalChannel()
                                    && NetworkUtil.isNetworkAvailable(mMainActivity)) {
                                mWidgetFailedView.setNoCityChannelDataErrorStyle();
                            } 
                            showView(VIEW_FAILED);
                        }
						Logger.info("read_news", "下拉 onLoadFailed");
					}
				}
			});
		}
	}

	/**
	 * 切换视图显示
	 *
	 * @param view
	 *            VIEW_LOADING、VIEW_FAILED 或 VIEW_CONTENT
	 */
	private void showView(int view) {
		// Exactly one view is visible afterwards. The list becomes INVISIBLE rather than GONE, and
		// unknown values change nothing.
		switch (view) {
		case VIEW_LOADING:
			mWidgetLoadingView.setVisibility(View.VISIBLE);
			mWidgetFailedView.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.INVISIBLE);
			break;
		case VIEW_FAILED:
			mWidgetFailedView.setVisibility(View.VISIBLE);
			mWidgetLoadingView.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.INVISIBLE);
			break;
		case VIEW_CONTENT:
			mWidgetFailedView.setVisibility(View.GONE);
			mWidgetLoadingView.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the indicator and tells the registered listener, if any, which channel finished.
	 */
	private void endRefresh() {
		mRefreshView.onRefreshComplete();
		if (mRefreshStatusChangeListener != null) {
			mRefreshStatusChangeListener.onComplete(mChannelEntity);
		}
	}

	public NetErrorView getFailView() {
		return mWidgetFailedView;
	}

	public PullToRefreshListView getRefreshListView() {
		return mRefreshView;
	}

	private void setLoadDataSuccessedUI() {
		// The order is content view, cache, adapter update, then pre-download of articles around
		// the visible rows.
		showView(VIEW_CONTENT);
		mDataCenter.putExtras(mChannelEntity.getKey(), mNewsList);
		mAdapter.setList(mNewsList);
		downloadCurrentViewItemData();
	}

	/**
	 * The footer is added after the headers and before any data. A click does nothing while
	 * load-more runs; otherwise it loads the next page while the loader reports more data, and
	 * starts a full refresh when it does not.
	 */
	private void initListFooterView(LayoutInflater inflater) {
		mListFooter = new ListFooter(getActivity());
		mLvNews.addFooterView(mListFooter.getView());
		mListFooter.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDataLoader.isLoadingMore()) {
					if (mDataLoader.hasMoreData()) {
						loadPullUpData();
					} else {
						refreshPullDownData();
					}
				}
			}
		});
		// The footer starts hidden until the first page-turn.
		mListFooter.hideLoading();
	}

	public RefreshStatusListener getRefreshStatusChangeListener() {
		return mRefreshStatusChangeListener;
	}

	public void setRefreshStatusChangeListener(
			RefreshStatusListener mRefreshStatusChangeListener) {
		this.mRefreshStatusChangeListener = mRefreshStatusChangeListener;
	}

	/** 在mNewsList中删去不感兴趣的新闻 */
	public void removeUninterestedNews() {
		// Runs only when the list has items and the manager has uninterested news. Matching uses
		// contains and remove, so it relies on NewsEntity.equals. Stream ids of removed items are
		// deleted from the read history, and the manager is cleared. The cache is updated only if
		// items remain, while the adapter is always reset.
		if (ListUtils.isNotEmpty(mNewsList)
				&& NotInterestManager.getInstance().hasUninterestedNews()) {
			List<NewsEntity> list = NotInterestManager.getInstance().getUninterestedNews();
			int size = list.size();
			List<String> streamIdList = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				NewsEntity newsEntity = list.get(i);
				if (mNewsList.contains(newsEntity)) {
					mNewsList.remove(newsEntity);
					streamIdList.add(String.valueOf(newsEntity.getStreamId()));
				}
			}
			ReadHistoryTable
					.deleteByStreamIds(streamIdList, mChannelEntity);
			NotInterestManager.getInstance().clear();
			if (mNewsList.size() > 0) {
				mDataCenter.putExtras(mChannelEntity.getKey(),
						mNewsList);
			}
			mAdapter.setList(mNewsList);
		}
	}

	public ChannelEntity getChannelEntity() {
		return mChannelEntity;
	}

	/** 本地频道显示时，若时间标记有变化则从网络检查定位城市，城市变化时提示切换 */
	public void checkIsCityChanged() {
		// The display check runs before posting and again after the 300 ms delay, because the
		// selected tab may change in between. The network lookup happens only when the current
		// time anchor differs from the stored one, and the anchor is stored only on success, so a
		// failed lookup is retried on a later call.
		if (isLocalChannelDisplaying()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isLocalChannelDisplaying()) {
						final String lastCheckTimeAnchor = AppPrefs
								.getInstance()
								.getCheckIsCityChangedTimeAnchor();
						final String curTimeAnchor = TimeUtils
								.getCurrentTimeAnchor();
						Logger.debug(
								"ReadNewsFragment -> checkIsCityChanged lastCheckTimeAnchor : "
										+ lastCheckTimeAnchor);
						Logger.debug(
								"ReadNewsFragment -> checkIsCityChanged curTimeAnchor : "
										+ curTimeAnchor);
						if (!curTimeAnchor.equals(lastCheckTimeAnchor)) {
							ApiFactory.getApi().getCurrentCity(getActivity(),
									new HttpCallback<CityEntity>() {

										@Override
										public void onSuccess(final CityEntity locatedCity) {
											Logger.debug("ReadNewsFragment -> checkIsCityChanged success.");
											AppPrefs
													.getInstance()
													.setCheckIsCityChangedTimeAnchor(
															curTimeAnchor);
											if (locatedCity != null) {
												int latestSwichCitySubId = AppPrefs
														.getInstance()
														.getSwitchedCitySubid();
												int preSwitchCitySubId = AppPrefs
														.getInstance()
														.getSwitchBeforeCitySubid();
												// When no switch has been recorded (-1), the dialog
												// appears if the located city differs from the
												// channel's. After a switch it also requires the
												// located city to differ from the city used before
												// that switch. Example: switched from 10 to 20,
												// channel at 20, located at 10 gives no dialog.
												boolean needShow = latestSwichCitySubId == -1 ? mChannelEntity
														.getSubId() != locatedCity
														.getSubId()
														: (mChannelEntity
																.getSubId() != locatedCity
																.getSubId()
																&& preSwitchCitySubId != locatedCity
																.getSubId());
												if (needShow) {
													showCityChangedDialog(locatedCity);
												}
											}
										}

										@Override
										public void onFailure(
												FailedInfo failedInfo) {

										}
									});
						}
					}
				}
			}, 300);
		}
	}

	private void showCityChangedDialog(final CityEntity cityEntity) {
		Logger.debug("ReadNewsFragment -> showCityChangedDialog.");
		// If there is no activity, the channel is not displayed or no dialog is built, the stored
		// anchor is cleared instead.
		if (getActivity() != null && isLocalChannelDisplaying()) {
			AnalyticsHelper.onEvent("home_city_checkbox_pv");
			// The '#' in the message template becomes the quoted city name.
			String msg = getString(R.string.change_city_alert_msg).replace("#",
					"\"" + cityEntity.getName() + "\"");
			CustomAlertDialog dialog = CustomAlertDialog
					.genDialogWithoutTitle(getActivity(), msg,
							R.string.change_city_alert_btn_switch,
							R.string.cancel, new CustomAlertDialog.Callback() {
								@Override
								public void onConfirm() {
									if (isLocalChannelDisplaying()) {
										AnalyticsHelper
												.onEvent("home_city_checkbox_yes");
										switchCity(cityEntity);
									}
								}
							});
			if (dialog != null && isLocalChannelDisplaying()) {
				dialog.show();
			} else {
				AppPrefs.getInstance().setCheckIsCityChangedTimeAnchor("");
			}
		} else {
			AppPrefs.getInstance().setCheckIsCityChangedTimeAnchor("");
		}
	}

	private void switchCity(final CityEntity cityEntity) {
		// The city is saved locally in the background whatever the API result, then the blocking
		// dialog is shown. On success the channel update is posted to a Handler after the dialog
		// is dismissed.
		if (isLocalChannelDisplaying()) {
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					CityDbHelper.saveCity(cityEntity);
				}
			});
			showSwitchCityLoadingDialog();
			ApiFactory.getApi().switchCity(getActivity(),
					cityEntity.getSubId(), new HttpCallback<Void>() {

						@Override
						public void onSuccess(Void params) {
							Logger.debug("switchCity -> success.");
							hidenSwitchCityLoadingDialog();
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									switchCurrentCity(cityEntity);
								}
							});
						}

						@Override
						public void onFailure(FailedInfo failedInfo) {
							Logger.debug("switchCity -> failur : "
									+ failedInfo.toString());
							hidenSwitchCityLoadingDialog();
							if (getActivity() != null) {
								ToastUtils.show(getActivity(),
										R.string.change_city_switch_failed);
							}
						}
					});
		}
	}

	/**
	 * True only for a local channel that is the selected tab; all city-switch steps check this
	 * again before acting.
	 */
	private boolean isLocalChannelDisplaying() {
		return mChannelEntity.isLocalChannel()
				&& mMainActivity.getReadListFragment().getCurrentChannelEntity()
						.isSameChannel(mChannelEntity);
	}

	private void showSwitchCityLoadingDialog() {
		// Built once with this fragment's activity and reused for later switches.
		if (mSwitchCityDialog == null) {
			mSwitchCityDialog = new LoadingDialog((BaseActivity) getActivity(),
					new Handler(),
					getString(R.string.change_city_hint_switching));
		}
		mSwitchCityDialog.show();
	}

	private void hidenSwitchCityLoadingDialog() {
		if (mSwitchCityDialog != null) {
			mSwitchCityDialog.dismiss();
		}
	}

	/**
	 * The old subId is saved as the previous city before the entity is changed, which the needShow
	 * check later relies on. The entity is then renamed in place and its data reset.
	 */
	private void switchCurrentCity(CityEntity cityEntity) {
		if (isLocalChannelDisplaying()) {
			AppPrefs.getInstance()
					.setSwitchBeforeCitySubid(mChannelEntity.getSubId());
			AppPrefs.getInstance().setSwitchedCitySubid(cityEntity.getSubId());
			mChannelEntity.setSubId(cityEntity.getSubId());
			mChannelEntity.setName(cityEntity.getName());
			resetChannelData();
		}
	}

	/**
	 * The database clear and rename run in the background. On the calling thread the cache entry
	 * is dropped, the parent tab is updated, the list is emptied, a refresh starts and the header
	 * text shows the new name.
	 */
	public void resetChannelData() {
		Logger.debug("resetChannelData.");
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ChannelDao.clearNews(mChannelEntity);
				ChannelDao.updateChannelNameAndSubid(mChannelEntity);
			}
		});
		mDataCenter.removeExtras(mChannelEntity);
		getReadListFragment().updateCurrentChannelSubidAndName(mChannelEntity);
		clearListView();
		refreshPullDownData();
		updateChooseCityHeader();
	}

	/**
	 * The adapter gets null first, then the backing list is cleared in place.
	 */
	protected void clearListView() {
		mAdapter.setList(null);
		mNewsList.clear();
	}

	/**
	 * Called from endRefresh with the channel whose pull-down finished.
	 */
	public interface RefreshStatusListener {
		public void onComplete(ChannelEntity channelEntity);
	}

}
