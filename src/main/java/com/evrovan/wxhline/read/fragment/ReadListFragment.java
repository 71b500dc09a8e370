/*
 * Runs the home news screen: one news page per selected channel in a ViewPager, a horizontal
 * channel bar kept in step with it, an expandable channel editor, a title bar that hides as lists
 * scroll, and a floating refresh button. Channel lists live in the ChannelManager singleton. A
 * first start loads them from the database on a background thread, then either uploads unsent
 * local edits or fetches the server list, which is saved back to the database.
 * mCurrentChannelEntity is the shared state that drives the pager position, bar focus, toast
 * filtering and analytics. onCreateView must build the views before onActivityCreated reads the
 * channel and fills the adapter.
 */
package com.evrovan.wxhline.read.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.SImageView;
import com.evrovan.widget.SLinearLayout;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.BaseFragment;
import com.evrovan.wxhline.app.ColdStartTimer;
import com.evrovan.wxhline.app.MainActivity;
import com.evrovan.wxhline.base.AccountStateHelper;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.FailureLogger;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.widget.FragmentStatePagerAdapterEx;
import com.evrovan.wxhline.base.widget.LoadingView;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.base.widget.drag.DynamicGridView;
import com.evrovan.wxhline.base.widget.floatwindowview.FloatWindowManager;
import com.evrovan.wxhline.base.widget.floatwindowview.FloatWindowView;
import com.evrovan.wxhline.base.widget.pullheader.PullHeaderOffsetHelper;
import com.evrovan.wxhline.gzh.AccountDao;
import com.evrovan.wxhline.gzh.GzhAccountList;
import com.evrovan.wxhline.read.adapter.ChannelDynamicIntroAdapter;
import com.evrovan.wxhline.read.entity.Channel;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.event.ChannelChangedEvent;
import com.evrovan.wxhline.read.db.ChannelDao;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.widget.ChannelHorizontalScrollView;
import com.evrovan.wxhline.read.widget.ChannelView;
import com.evrovan.wxhline.search.SearchActivity;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.util.ListUtils;
import com.wlx.common.imagecache.ImageLoadManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * As the float window's click listener it starts a refresh of the visible page. As that page's
 * refresh status listener it stops the button animation once the refresh completes.
 */
public class ReadListFragment extends BaseFragment implements FloatWindowView.FloatWindowClickListener, ReadNewsFragment.RefreshStatusListener
{
    /**
     * These bundle keys are used only by onSaveInstanceState and its readers. The current channel
     * is saved under MainActivity.JUMP_MAINACTIVITY_CHANNEL, the same key the fragment arguments
     * use, so both restore paths in onActivityCreated read one key.
     */
    private static final String KEY_HEADERTOP = "headertop";
    private static final String KEY_IS_CHANNELVIEW_INFLATE = "isChannelViewInflate";
    private static final String KEY_GETSUBBEFORECHANNELFROMNET = "getSubBeforeChannelFromNet";

    /**
     * Handler bound to the thread that creates the fragment. All delayed UI work here is posted to
     * it, and the pending toast-hide runnable can only be cancelled through this same instance.
     */
    private final Handler mHandler = new Handler();

    private MainActivity mMainActivity;
    private View mRootView, mRlChannelBar;
    private ViewPager mNewsListViewPager;
    private PullHeaderOffsetHelper mHiddenHeaderScroller;
    private ChannelHorizontalScrollView mChannelHorizontalScrollBar;
    private SLinearLayout mLlChannelBarLeft;
    private View mLlTitleBarAndChannelBarContainer;
    private ChannelView mChannelView;
    private SImageButton mChannelExpandOrCloseBtn;
    private SImageView mChannelNewRedTipImage;
    private MyPagerAdapter mPagerAdapter;
    private ChannelEntity mCurrentChannelEntity;// 当前显示的channel
    private ChannelManager mDataCenter;// 数据源（维护最新频道列表）
    private View mChannelGuideView;
    private DynamicGridView mChannelGuideDynamicGridView;
    /**
     * Lets onResume skip the Gzh channel check on the first resume, because onActivityCreated has
     * already started loading channels at that point.
     */
    private boolean mIsFirstResume = true;
    private STextView mStatusHintView;

    private TitleBar<SImageButton, SLinearLayout, SImageButton> mTitleBar;
    private Animation mTvRefreshAnim;
    private LoadingView mWidgetLoadingView;
    private NetErrorView mWidgetFailedView;
    private Animation mChannelBarLeftAnimationWhenChannelExpand;
    private Animation mChannelBarLeftAnimationWhenChannelClose;
    private Animation mChannelBarRightSwitchBtnDown2UpAnimation;
    private Animation mChannelBarRightSwitchBtnUp2DownAnimation;
    /**
     * Delays in milliseconds. 300 defers pager and bar updates after channel edits, 600 waits
     * before showing the editor guide, and 3000 is how long a refresh toast stays visible.
     */
    private static final int DELAY_TIME_300 = 300;
    private static final int DELAY_TIME_600 = 600;
    public static final int DELAY_TIME_3000 = 3000;

    /**
     * True when the database returned no channels. getChannelDataFromNet then fetches subscribed
     * accounts first, clears this flag and calls itself again to fetch channels. It is saved so a
     * recreated fragment resumes the same path.
     */
    private boolean mGetSubBeforeChannelFromNet;
    private ReadNewsFragment mCurrentFragment;
    /**
     * Holds the last posted hide task, so a newer toast can cancel it before posting its own.
     */
    private Runnable mHideResultToast;

    /**
     * Prevents onResume from starting a second Gzh check while an upload or fetch is in flight. It
     * is cleared when a channel fetch succeeds or fails, when the account fetch fails, and when an
     * upload with refreshGzh fails.
     */
    private boolean mIsCheckingGzhChannel = false;
    /**
     * Records whether the ViewStub holding ChannelView was inflated. It is saved so a restored
     * instance inflates the panel again.
     */
    private boolean mIsChannelViewInflate = false;

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered between onStart and onStop; a ChannelChangedEvent posted sticky while this
        // screen was stopped (a channel added from its own list) arrives here on the next start.
        EventBus.getDefault().registerSticky(this);
        // The sticky event has already been delivered during registerSticky. Removing it means a
        // later start will not replay the same change.
        EventBus.getDefault().removeStickyEvent(ChannelChangedEvent.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both fields are set before super.onCreate. The cast requires the host activity to be
        // MainActivity, otherwise it throws ClassCastException.
        mMainActivity = (MainActivity) getActivity();
        mDataCenter = ChannelManager.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the XML root's layout params are not resolved against
        // container.
        mRootView = inflater.inflate(R.layout.fragment_read_list, null, false);
        // initView must come first: mHiddenHeaderScroller only exists after initHiddenHeader runs
        // inside it, and the saved offset is applied to it on the next lines.
        initView();
        if (savedInstanceState != null)
        {
            int hiddenHeaderOffset = savedInstanceState.getInt(KEY_HEADERTOP);
            mHiddenHeaderScroller.setOffset(hiddenHeaderOffset);

            mIsChannelViewInflate = savedInstanceState.getBoolean(KEY_IS_CHANNELVIEW_INFLATE);
            // Inflate the channel panel again only if it existed before the state was saved, which
            // keeps the ViewStub untouched otherwise.
            if (mIsChannelViewInflate)
            {
                initChannelViewIfNessesary();
            }
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Whichever source is used must hold a ChannelEntity, because the log line below
            // dereferences it.
            mCurrentChannelEntity = (ChannelEntity) savedInstanceState.getSerializable(MainActivity.JUMP_MAINACTIVITY_CHANNEL);
            mGetSubBeforeChannelFromNet = savedInstanceState.getBoolean(KEY_GETSUBBEFORECHANNELFROMNET);
        }
        else
        {
            mCurrentChannelEntity = (ChannelEntity) getArguments().getSerializable(MainActivity.JUMP_MAINACTIVITY_CHANNEL);
        }
        Logger.debug("onActivityCreated channel = " + mCurrentChannelEntity.getName());

        // ChannelManager is a singleton, so its selected list can outlive this fragment. When it
        // is already filled, the UI is built at once with the pager update deferred by 300 ms.
        // Otherwise channels are read from the database.
        if (ListUtils.isNotEmpty(mDataCenter.getSelectedList()))
        {
            setChannelListSuccUI(true);
        }
        else
        {
            initChannelDataFromDB();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Shown only if the conditions in showFloatWindow hold.
        showFloatWindow();

        // This page-view event fires on every resume and again in onPageSelected on every page
        // switch.
        HashMap<String, String> map = new HashMap<String, String>();
        if (mCurrentChannelEntity != null)
        {
            map.put("channel_name", mCurrentChannelEntity.getName());
        }
        AnalyticsHelper.onEventWithMap("home_channel_pv", map);
        // Both guards are needed: the first resume already loads data, and an in-flight check must
        // not start a second upload or fetch.
        if (!mIsFirstResume && !mIsCheckingGzhChannel)
        {
            checkIfNeedToRefreshGzhChannel();
        }

        ReadNewsFragment readNewsFragment = getCurrentFragment();
        if (readNewsFragment != null)
        {
            // Applied to the visible page each time the screen comes back to the front.
            readNewsFragment.removeUninterestedNews();
        }
        mIsFirstResume = false;

        // 首页PV
        AnalyticsHelper.onEvent("home");

        ColdStartTimer.getInstance().tryReportColdStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with registerSticky in onStart, so events are handled only while the screen is
        // started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach()
    {
        Logger.debug("ReadListFragment -> onDetach.");

        // The float window is attached through the activity, so it is removed here while
        // mMainActivity is still set.
        FloatWindowManager.removeFloatWindow(mMainActivity);

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // mCurrentChannelEntity must be non-null here, since the log line below reads its name.
        outState.putInt(KEY_HEADERTOP, mHiddenHeaderScroller.getOffset());
        outState.putSerializable(MainActivity.JUMP_MAINACTIVITY_CHANNEL, mCurrentChannelEntity);
        outState.putBoolean(KEY_GETSUBBEFORECHANNELFROMNET, mGetSubBeforeChannelFromNet);
        outState.putBoolean(KEY_IS_CHANNELVIEW_INFLATE, mIsChannelViewInflate);

        Logger.debug("onSaveInstanceState -> mCurrentChannelEntity = " + mCurrentChannelEntity.getName());
    }

    /**
     * Runs only when channels exist and the account count disagrees with the presence of the
     * default-channel key. Example: 3 accounts and no default key makes needAddGzhChannel true. If
     * local data is unsent it is uploaded first, and a successful upload calls this method again;
     * the uploaded flag is then true, so the second pass fetches the list from the network.
     */
    private void checkIfNeedToRefreshGzhChannel()
    {
        if (ListUtils.isNotEmpty(mDataCenter.getSelectedList()) && (needAddGzhChannel() || needRemoveGzhChannel()))
        {
            mIsCheckingGzhChannel = true;

            if (!AppPrefs.getInstance().isChannelDataUpload())
            {
                uploadChannelData(true);
            }
            else
            {
                getChannelDataFromNet();
            }
        }
    }

    /**
     * True when accounts are stored but the selected channels lack the default-channel key. The
     * count tests make this and needRemoveGzhChannel mutually exclusive.
     */
    private boolean needAddGzhChannel()
    {
        return AccountDao.getCount() > 0 && !mDataCenter.containsKey(ChannelEntity.getDefaultChannelKey());
    }

    /**
     * True when no accounts are stored yet the default-channel key is still in the channel list.
     */
    private boolean needRemoveGzhChannel()
    {
        return AccountDao.getCount() <= 0 && mDataCenter.containsKey(ChannelEntity.getDefaultChannelKey());
    }

    /**
     * EventBus delivers ChannelChangedEvent to this method by its name. The bar and pager are
     * rebuilt immediately, keeping the current channel selected.
     */
    public void onEvent(ChannelChangedEvent event)
    {
        updateChannelBarAndFragment(mCurrentChannelEntity, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        Logger.debug("ReadListFragment -> onHiddenChanged." + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Copies subId and name into the current entity in place, then updates the matching bar item
     * and focuses it by its new name. A null argument changes nothing. mCurrentChannelEntity and
     * the bar must already exist.
     */
    public void updateCurrentChannelSubidAndName(ChannelEntity channelEntity)
    {
        if (channelEntity != null)
        {
            mCurrentChannelEntity.setSubId(channelEntity.getSubId());
            mCurrentChannelEntity.setName(channelEntity.getName());
            mChannelHorizontalScrollBar.updateChannelSubIdAndName(channelEntity);
            mChannelHorizontalScrollBar.setFocus(channelEntity.getName());
        }
    }

    public void reFocusCurrentChannel()
    {
        // Focus is found by name, so this relies on channel names being distinct in the bar.
        mChannelHorizontalScrollBar.setFocus(mCurrentChannelEntity.getName());
    }

    /**
     * 更新频道栏和fragment
     */
    private void updateChannelBarAndFragment(final ChannelEntity goToChannel, boolean isDelayNotifyPagerAdapter)
    {
        // The index is taken before the bar is refreshed. It is -1 when the channel is not in the
        // selected list; the bar focus and pager page then stay where they are, but both are still
        // reloaded.
        final int position = mDataCenter.indexOf(goToChannel);

        mChannelHorizontalScrollBar.setChannelList(mDataCenter.getSelectedList());
        mChannelHorizontalScrollBar.notifyDataSetChanaged();

        if (position >= 0)
        {
            mChannelHorizontalScrollBar.setFocus(position);
        }

        if (isDelayNotifyPagerAdapter)
        {
            // With the deferred path, the pager reload waits 300 ms and moves to the position
            // computed above, even if the list changes in the meantime.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyPagerAdapter(position);
                }
            }, DELAY_TIME_300);
        }
        else
        {
            notifyPagerAdapter(position);
        }
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager drop and
     * rebuild every page from the copied list, and only then jumps to index. A negative index
     * leaves the page unchanged.
     */
    private void notifyPagerAdapter(int index)
    {
        mPagerAdapter.setChannels(mDataCenter.getSelectedList());
        mPagerAdapter.notifyDataSetChanged();

        if (index >= 0 && mNewsListViewPager != null)
        {
            Logger.debug("setCurrentItem 5. index : " + index);
            mNewsListViewPager.setCurrentItem(index);
        }
    }

    /**
     * Hides the loading and failure views. It then swaps mCurrentChannelEntity for the instance
     * held by ChannelManager, so later isSameChannel and indexOf calls work on the list's own
     * object. findChannel must not return null, because the log line dereferences the result.
     */
    private void setChannelListSuccUI(boolean isDelayNotifyPagerAdapter)
    {
        Logger.debug("setChannelListSuccUI.");
        mWidgetLoadingView.setVisibility(View.GONE);
        mWidgetFailedView.setVisibility(View.GONE);
        // 重新获取频道的实例
        mCurrentChannelEntity = mDataCenter.findChannel(mCurrentChannelEntity);
        Logger.debug("setChannelListSuccUI, channel name = " + mCurrentChannelEntity.getName());

        updateChannelBarAndFragment(mCurrentChannelEntity, isDelayNotifyPagerAdapter);
    }

    /**
     * The refresh animation always stops. The failure view appears only when no channels exist, so
     * a failed reload leaves an already-shown list untouched.
     */
    private void setChannelListFailedUI()
    {
        FloatWindowManager.stopRefreshAnimation(mMainActivity);
        if (ListUtils.isEmpty(mDataCenter.getSelectedList()))
        {
            mWidgetLoadingView.setVisibility(View.GONE);
            mWidgetFailedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * There are three outcomes. The same channel with no edits only refocuses the bar. Edits save
     * the lists, upload them with a Gzh recheck and rebuild the bar and pager at goToChannel. A
     * different channel with no edits just moves the pager, and onPageSelected then updates the
     * bar. In the last two cases mCurrentChannelEntity is set before anything else.
     */
    private void handleChannelViewItemClick(final ChannelEntity goToChannel, boolean isNeedUpdateChannelData)
    {
        Logger.debug("handleChannelViewItemClick. isNeedUpdateChannelData : " + isNeedUpdateChannelData);
        // 同频道且不需要更新直接更新频道条，无需刷新fragment
        if (!isNeedUpdateChannelData && mCurrentChannelEntity.isSameChannel(goToChannel))
        {
            if (mChannelHorizontalScrollBar != null)
            {
                mChannelHorizontalScrollBar.setFocus(goToChannel.getName());
            }
        }
        else
        {
            mCurrentChannelEntity = goToChannel;
            if (isNeedUpdateChannelData)
            {
                // 保存频道编辑后的数据
                mDataCenter.saveChannels();
                uploadChannelData(true);
                updateChannelBarAndFragment(goToChannel, false);
            }
            else
            {
                int position = mDataCenter.indexOf(goToChannel);
                if (position >= 0)
                {
                    mNewsListViewPager.setCurrentItem(position);// 不同频道直接切换到选中频道
                }
            }
        }
    }

    /**
     * The uploaded flag is cleared before sending and set only on success. While it is false, a
     * fetched server list is discarded in onSuccess and not saved in onComplete, so unsent local
     * edits are not overwritten. applyChannels also retries the upload on a later start.
     */
    private void uploadChannelData(final boolean refreshGzh)
    {
        AppPrefs.getInstance().setChannelDataUpload(false);

        ApiFactory.getApi().uploadChannels(mMainActivity, mDataCenter.getSelectedList(), new HttpCallback<Void>()
        {
            @Override
            public void onSuccess(Void entity)
            {
                Logger.debug(" uploadChannelData -> success.");
                AppPrefs.getInstance().setChannelDataUpload(true);
                if (refreshGzh)
                {
                    // After a successful upload the flag is true, so the rerun check fetches
                    // instead of uploading again.
                    checkIfNeedToRefreshGzhChannel();
                }
            }

            @Override
            public void onFailure(FailedInfo failedInfo)
            {
                Logger.debug("uploadChannelData -> failure.");
                // Only the Gzh-triggered upload owns the checking flag, so only that upload clears
                // it on failure.
                if (refreshGzh)
                {
                    mIsCheckingGzhChannel = false;
                }
            }
        });
    }

    public ChannelEntity getCurrentChannelEntity()
    {
        return mCurrentChannelEntity;
    }

    /**
     * Views are looked up before the helpers run: checkAndShowRedNotify needs the tip image, and
     * initHiddenHeader needs the header container and the status hint view.
     */
    private void initView()
    {
        mNewsListViewPager = (ViewPager) mRootView.findViewById(R.id.vp_read_list_news);
        mChannelHorizontalScrollBar = (ChannelHorizontalScrollView) mRootView
                .findViewById(R.id.widget_read_list_channel_horizontalscrollbar);
        mChannelExpandOrCloseBtn = (SImageButton) mRootView.findViewById(R.id.btn_read_list_channels);

        mChannelNewRedTipImage = (SImageView) mRootView.findViewById(R.id.iv_read_list_channel_tips);

        mChannelGuideView = mRootView.findViewById(R.id.layout_main_channel_intro);
        mChannelGuideDynamicGridView = (DynamicGridView) mRootView.findViewById(R.id.grid_read_channel_intro);

        mStatusHintView = (STextView) mRootView.findViewById(R.id.tv_read_list_refersh_result);

        mRlChannelBar = mRootView.findViewById(R.id.rl_read_list_channel_bar);
        mLlTitleBarAndChannelBarContainer = mRootView.findViewById(R.id.ll_read_list_title_root);
        mLlChannelBarLeft = (SLinearLayout) mRootView.findViewById(R.id.ll_read_list_bar_left);

        mWidgetLoadingView = (LoadingView) mRootView.findViewById(R.id.loadingview_base_loading);
        mWidgetFailedView = (NetErrorView) mRootView.findViewById(R.id.failedview_base_loading);

        mWidgetFailedView.setOnRefreshClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The retry button only refetches the channel list; the failure view is shown only
                // while no channels exist.
                getChannelDataFromNet();
            }
        });

        checkAndShowRedNotify();

        initTitleBar(mRootView);
        initAnimation();
        initHiddenHeader();
        initViewPager();
        setListener();
    }

    /**
     * The left, middle and right title-bar buttons, and a tap on the bar itself, all collapse the
     * channel editor first when it is expanded. A button performs its own action only when the
     * editor is closed.
     */
    private void initTitleBar(View contentView)
    {
        // Unchecked cast to the generic TitleBar. The type arguments are not checked at runtime,
        // only the raw TitleBar type.
        mTitleBar = (TitleBar<SImageButton, SLinearLayout, SImageButton>) contentView.findViewById(R.id.titlebar);

        new TitleBarBinder(getActivity(), mTitleBar).init()
                .setLeftButton(R.drawable.read_list_title_btn_menu_bg, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {// 频道展开状态下点击，收起频道
                        if (mChannelView != null && ChannelView.isExpand())
                        {
                            mChannelView.collapse();
                        }
                        else
                        {
                            ((MainActivity) getActivity()).showMenu();
                        }
                    }
                })
                .setRightButton(R.drawable.read_list_title_btn_search_bg, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mChannelView != null && ChannelView.isExpand())
                        {
                            mChannelView.collapse();
                        }
                        else
                        {
                            AnalyticsHelper.onEvent("home_search");
                            SearchActivity.gotoActivity(getActivity(), SearchUrls.SearchType.ARTICLE);
                        }
                    }
                });

        mTitleBar.getViewLeft().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mTitleBar.getViewRight().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The same edge margin is applied to both side buttons, left margin on the left one and
        // right margin on the right one.
        int btnMargin = getResources().getDimensionPixelSize(R.dimen.base_titlebar_btn_margin_main_edge);
        ((ViewGroup.MarginLayoutParams) mTitleBar.getViewLeft().getLayoutParams()).leftMargin = btnMargin;
        ((ViewGroup.MarginLayoutParams) mTitleBar.getViewRight().getLayoutParams()).rightMargin = btnMargin;

        // Inflated with mTitleBar as parent only to build its layout params, without attaching it;
        // addCenter attaches it.
        SLinearLayout middleContainer = (SLinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.view_read_list_titlebar_center, mTitleBar, false);
        mTitleBar.addCenter(middleContainer);

        mTitleBar.getViewMiddle().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mChannelView != null && ChannelView.isExpand())
                {
                    mChannelView.collapse();
                }
                else
                {
                    // With the editor closed, tapping the title middle refreshes the visible page.
                    refreshCurrentChannelData();
                }
            }
        });

        mTitleBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mChannelView != null && ChannelView.isExpand())
                {
                    mChannelView.collapse();
                }
            }
        });

    }

    private void setListener()
    {
        mChannelHorizontalScrollBar.setItemClickListener(new ChannelHorizontalScrollView.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Switches without smooth scrolling. The bar focus and mCurrentChannelEntity
                // follow in onPageSelected.
                mNewsListViewPager.setCurrentItem(position, false);
            }
        });

        mChannelExpandOrCloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Inflated on first use. The panel's top margin is set to the header's current
                // total offset so it starts below the visible bar, then it toggles.
                initChannelViewIfNessesary();
                mChannelView.updateMarginTop(mHiddenHeaderScroller.getTotalOffset());
                mChannelView.onSwitchClick();
            }
        });
    }

    private void initChannelViewIfNessesary()
    {
        // A ViewStub can be inflated only once and is removed from the tree afterwards, so the
        // null check on mChannelView is what keeps this to a single inflate.
        if (mChannelView == null)
        {
            mChannelView = (ChannelView) ((ViewStub) mRootView.findViewById(R.id.viewstub_read_list_channelview))
                    .inflate().findViewById(R.id.widget_main_channel_view);
            mIsChannelViewInflate = true;

            mChannelView.setChannelTopBar(mLlChannelBarLeft);
            mChannelView.setChannelViewStatusChangeListener(new ChannelView.ChannelViewStatusListener()
            {
                
                @Override
                public void onExpanded()
                {
                    AnalyticsHelper.onEvent("home_channel_select");
                    handleChannelViewExpandEvent();
                }
                
                @Override
                public void onChannelClosed(ChannelEntity entity, boolean needUpdate)
                {
                    Logger.debug("onChannelItemSelected.");
                    handleChannelViewItemClick(entity, needUpdate);
                    // After the editor closes on a chosen channel, the left bar is hidden and its
                    // animation cleared 300 ms later.
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mLlChannelBarLeft.setVisibility(View.GONE);
                            mLlChannelBarLeft.clearAnimation();
                        }
                    }, DELAY_TIME_300);
                }
                
                @Override
                public void onCollapsed()
                {
                    handleChannelViewCloseEvent();
                }
            });
        }
    }
    
    /**
     * Returns the first two selected channels, or an empty list when fewer than two exist.
     * Example: 5 selected gives items 0 and 1; 1 selected gives an empty list.
     */
    private ArrayList<ChannelEntity> getIntroArrays()
    {
        ArrayList<ChannelEntity> channels = new ArrayList<ChannelEntity>();
        if ((mDataCenter.getSelectedList().size()) >= 2)
        {
            for (int i = 0; i < 2; i++)
            {
                channels.add(mDataCenter.getSelectedList().get(i));
            }
        }
        return channels;
    }

    /**
     * The hidden header spans the title bar plus one channel row, with a margin of one title bar
     * height. The offset listener keeps a visible toast directly under the header as it moves.
     */
    private void initHiddenHeader()
    {
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.read_list_titlebar_height);

        int hiddenHeaderHeight = titleBarHeight
                + getResources().getDimensionPixelSize(R.dimen.read_channel_item_height_and_line);
        int hiddenHeaderMargin = titleBarHeight;
        mHiddenHeaderScroller = new PullHeaderOffsetHelper(mLlTitleBarAndChannelBarContainer, hiddenHeaderHeight,
        		hiddenHeaderMargin);
        mHiddenHeaderScroller.setOffsetListener(new PullHeaderOffsetHelper.OffsetListener()
        {
            @Override
            public void onOffsetChanged()
            {
                if (mStatusHintView.getVisibility() == View.VISIBLE)
                {
                    ((RelativeLayout.LayoutParams) mStatusHintView.getLayoutParams()).topMargin = mHiddenHeaderScroller
                            .getTotalOffset();
                }
            }

        });
    }

    private void initAnimation()
    {
        // mMainActivity and getActivity are the same activity here, since onCreate stored
        // getActivity as mMainActivity.
        mTvRefreshAnim = AnimationUtils.loadAnimation(mMainActivity, R.anim.read_list_toast_show);
        mChannelBarLeftAnimationWhenChannelExpand = AnimationUtils.loadAnimation(getActivity(),
                R.anim.read_channel_view_alpha_show);
        mChannelBarLeftAnimationWhenChannelClose = AnimationUtils.loadAnimation(getActivity(),
                R.anim.read_channel_view_alpha_close);
        mChannelBarRightSwitchBtnUp2DownAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.read_channel_rotate_up_to_down);
        mChannelBarRightSwitchBtnDown2UpAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.read_channel_rotate_down_to_up);
    }

    /**
     * 收起频道视图
     */
    public void closeChannelView()
    {
        // Does nothing until the panel has been inflated.
        if (mChannelView != null)
        {
            mChannelView.collapse();
        }
    }

    /**
     * While the editor is open the float window is removed, and the editor is reset and filled
     * with the current selected and unselected lists. The red tip is hidden, the left bar fades in
     * and the switch button rotates.
     */
    private void handleChannelViewExpandEvent()
    {
        FloatWindowManager.removeFloatWindow(mMainActivity);

        mChannelView.reset();
        mChannelView.setData(mDataCenter.getSelectedList(), mDataCenter.getUnselectedList(), mCurrentChannelEntity);

        mChannelNewRedTipImage.setVisibility(View.GONE);
        mLlChannelBarLeft.startAnimation(mChannelBarLeftAnimationWhenChannelExpand);
        mChannelBarLeftAnimationWhenChannelExpand.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                // The left bar becomes visible only once the fade-in starts.
                mLlChannelBarLeft.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        mChannelExpandOrCloseBtn.startAnimation(mChannelBarRightSwitchBtnUp2DownAnimation);

        // The intro guide waits 600 ms and then checks again that the activity is alive, the
        // editor is still expanded and the pref still asks for it. The pref is cleared whether or
        // not the guide was shown, so collapsing within 600 ms skips it for good.
        if (AppPrefs.getInstance().isChannelManagerPageIntro(true))
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mMainActivity.isFinishOrDestroy())
                    {
                        return;
                    }

                    if (ChannelView.isExpand() && AppPrefs.getInstance().isChannelManagerPageIntro(true))
                    {
                        if (mChannelGuideDynamicGridView != null)
                        {
                            // The guide grid shows the first two selected channels from
                            // getIntroArrays.
                            ChannelDynamicIntroAdapter channelDynamicIntroAdapter = new ChannelDynamicIntroAdapter(
                                    mMainActivity, getIntroArrays(), 4);

                            mChannelGuideDynamicGridView.setAdapter(channelDynamicIntroAdapter);
                        }
                        if (mChannelGuideView != null)
                        {
                            mChannelGuideView.setVisibility(View.VISIBLE);
                            mChannelGuideView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (mChannelGuideView != null)
                                    {
                                        mChannelGuideView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                    AppPrefs.getInstance().setChannelManagerPageIntro(false);
                }
            }, DELAY_TIME_600);
        }
    }

    private void checkAndShowRedNotify()
    {
        // The tip shows only when the notify has not yet been marked shown and ChannelManager
        // reports tip items; either condition alone hides it.
        mChannelNewRedTipImage.setVisibility(AppPrefs.getInstance().isChannelListNotifyShown() || !mDataCenter.hasTipItems() ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Closing brings the float window back and marks the channel notify as shown, so the red tip
     * stays hidden afterwards. It fades the left bar out and sets it to GONE at the end, rotates
     * the switch button back and clears the intro pref.
     */
    private void handleChannelViewCloseEvent()
    {
        Logger.debug("handleChannelViewCloseEvent.");

        FloatWindowManager.showFloatWindow(mMainActivity, this);

        AppPrefs.getInstance().setChannelListNotifyShown(true);
        mLlChannelBarLeft.startAnimation(mChannelBarLeftAnimationWhenChannelClose);
        mChannelBarLeftAnimationWhenChannelClose.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mLlChannelBarLeft.clearAnimation();
                mLlChannelBarLeft.setVisibility(View.GONE);
            }
        });

        mChannelExpandOrCloseBtn.startAnimation(mChannelBarRightSwitchBtnDown2UpAnimation);

        AppPrefs.getInstance().setChannelManagerPageIntro(false);
    }

    private void initChannelDataFromDB()
    {
        Logger.debug("ReadListFragment -> getChannelDataFromDB.");

        // The database query runs in doInBackground, and applyChannels runs in onPostExecute,
        // where the views are touched.
        BackgroundExecutor.execute(new BackgroundExecutor.Task()
        {
            @Override
            public void onPostExecute(Object result)
            {
                // Unchecked cast of the task result, which is the list returned by loadChannels.
                applyChannels((ArrayList<ChannelEntity>) result);
            }

            @Override
            public Object doInBackground()
            {
                // 数据库取频道
                return loadChannels();
            }

            public ArrayList<ChannelEntity> loadChannels()
            {
                return ChannelDao.queryAllChannels();
            }

            public void applyChannels(ArrayList<ChannelEntity> channels)
            {
                boolean hasData = ListUtils.isNotEmpty(channels);
                // An empty database means the network path fetches subscribed accounts before
                // fetching channels.
                mGetSubBeforeChannelFromNet = !hasData;
                if (hasData)
                {
                    mDataCenter.setSourceList(channels);
                    // 显示数据库取的频道
                    setChannelListSuccUI(true);
                }

                // 没上传并且本地存有频道数据则上传
                if (!AppPrefs.getInstance().isChannelDataUpload() && ListUtils.isNotEmpty(mDataCenter.getSelectedList()))
                {
                    uploadChannelData(true);
                }
                else
                {
                    // 否则从网络获取频道列表
                    getChannelDataFromNet();
                }
            }
        });
    }

    /**
     * 从网络获频道列表
     */
    private void getChannelDataFromNet()
    {
        Logger.debug("getChannelDataFromNet, mGetSubBeforeChannelFromNet = " + mGetSubBeforeChannelFromNet);
        // The full-screen loader appears only when there is nothing to show; an existing list
        // stays visible during the reload.
        if (mDataCenter.getSelectedList().size() == 0)
        {
            mWidgetLoadingView.setVisibility(View.VISIBLE);
            mWidgetFailedView.setVisibility(View.GONE);
        }

        if (mGetSubBeforeChannelFromNet)
        {
            // Stage one stores the fetched accounts, or deletes all stored accounts when the
            // response is empty. It then clears mGetSubBeforeChannelFromNet and calls this method
            // again, which now takes the channel branch.
            ApiFactory.getApi().fetchSubscribedAccounts(getActivity(), 1, new HttpCallback<GzhAccountList>()
            {
                @Override
                public void onSuccess(GzhAccountList entity)
                {
                    Logger.debug("getChannelDataFromNet, getGzhList success");

                    if (ListUtils.isNotEmpty(entity.getAccounts()))
                    {
                        AccountDao.insertAll(entity.getAccounts());
                    }
                    else
                    {
                        AccountDao.deleteAll();
                    }

                    mGetSubBeforeChannelFromNet = false;
                    getChannelDataFromNet();
                }

                @Override
                public void onFailure(FailedInfo failedInfo)
                {
                    Logger.debug("getChannelDataFromNet, getGzhList failed");
                    setChannelListFailedUI();
                    mIsCheckingGzhChannel = false;
                }
            });
        }
        else
        {
            // Stage two fetches the channel list. onSuccess applies it to the UI only when the
            // selection changed, and onComplete saves it to the database.
            ApiFactory.getApi().fetchChannels(mMainActivity, true, new HttpCallback<Channel>()
            {
                @Override
                public void onSuccess(Channel entity)
                {
                    Logger.debug("getChannelDataFromNet -> success.");
                    mIsCheckingGzhChannel = false;

                    // Unsent local edits take precedence: the fetched list is ignored and the
                    // checking flag has already been cleared.
                    if (!AppPrefs.getInstance().isChannelDataUpload())
                    {
                        return;
                    }

                    // The channel bar is shown once a fetched list is about to be applied.
                    mRlChannelBar.setVisibility(View.VISIBLE);
                    FloatWindowManager.stopRefreshAnimation(mMainActivity);// 停止更新频道列表过程中刷新按钮动画
                    ArrayList<ChannelEntity> entities = entity.getChannels();
                    // Nothing is rebuilt when the selection is unchanged. Otherwise a copy of the
                    // list becomes the source, the UI is rebuilt without delay and the red tip is
                    // rechecked.
                    if (mDataCenter.isSelectionChanged(entities))
                    {
                        mDataCenter.setSourceList(new ArrayList<ChannelEntity>(entities));
                        setChannelListSuccUI(false);
                        checkAndShowRedNotify();

                        // If the user was on the default channel and its key is no longer in the
                        // list, both bar and pager go to the first channel. Otherwise they keep
                        // the current channel's new index, or stay put if it is gone.
                        if (mCurrentChannelEntity.isDefault()
                                && !mDataCenter.containsKey(ChannelEntity.getDefaultChannelKey()))
                        {
                            if (mChannelHorizontalScrollBar != null)
                            {
                                Logger.debug("setFocus1 : 0");
                                mChannelHorizontalScrollBar.setFocus(0);
                            }
                            if (mNewsListViewPager != null)
                            {
                                Logger.debug("setCurrentItem 1. index : 0");
                                mNewsListViewPager.setCurrentItem(0);
                            }
                        }
                        else
                        {
                            int index = mDataCenter.indexOf(mCurrentChannelEntity);
                            if (index >= 0 && mChannelHorizontalScrollBar != null)
                            {
                                Logger.debug("setFocus2 : " + index);
                                mChannelHorizontalScrollBar.setFocus(index);
                            }
                            if (index >= 0 && mNewsListViewPager != null)
                            {
                                Logger.debug("setCurrentItem 2. index : " + index);
                                mNewsListViewPager.setCurrentItem(index);
                            }
                        }

                        // The page for the current channel may be newly created by the rebuild, so
                        // it is looked up again before asking it to refresh.
                        mCurrentFragment = getCurrentFragment();
                        if (mCurrentFragment != null)
                        {
                            mCurrentFragment.refreshDataIfNecessary();
                        }
                    }
                }

                @Override
                public void onFailure(FailedInfo failedInfo)
                {
                    Logger.debug("getChannelDataFromNet -> failure.");
                    FailureLogger.logFailure("获取频道列表", failedInfo);
                    mIsCheckingGzhChannel = false;
                    setChannelListFailedUI();
                }

                @Override
                public void onComplete(Channel entity)
                {
                    // Only non-empty lists are persisted, and only when the local data was
                    // uploaded. The old database list is read before it is replaced, so it can
                    // serve as the comparison base.
                    if (entity != null && ListUtils.isNotEmpty(entity.getChannels())
                            && AppPrefs.getInstance().isChannelDataUpload())
                    {
                        String currentChannelVersion = AppPrefs.getInstance().getChannelListNotifyVersion();
                        ArrayList<ChannelEntity> oldList = ChannelDao.queryAllChannels();
                        boolean anyNewChannelDotNotify = checkAnyNewChannelsDotNotify(entity.getChannels(), oldList);
                        boolean isVersionChanged = false;

                        // Example: stored version "a" and received version "b" saves "b" and marks
                        // the version as changed. An empty version changes nothing.
                        if (!TextUtils.isEmpty(entity.getVersion()) && !entity.getVersion().equals(currentChannelVersion))
                        {// 版本号发生改变时保存新版本号
                            AppPrefs.getInstance().setChannelListNotifyVersion(entity.getVersion());
                            isVersionChanged = true;
                        }

                        // 沿用旧频道的订阅类型
                        if (oldList != null && oldList.size() > 0)
                        {
                            for (ChannelEntity newChannel : entity.getChannels())
                            {
                                if (newChannel.isSameKey(ChannelEntity.getDefaultChannelKey()))
                                {
                                    continue;
                                }
                                for (ChannelEntity oldChannel : oldList)
                                {
                                    if (oldChannel.getChannelId() == newChannel.getChannelId()
                                            && oldChannel.getSubId() == newChannel.getSubId())
                                    {
                                        if (oldChannel.getType() == 2)
                                        {// 老的频道是订阅类型，要重置下类型
                                            newChannel.setType(oldChannel.getType());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // 版本号改变且有新频道时才显示红点
                        AppPrefs.getInstance().setChannelListNotifyShown(!isVersionChanged || !anyNewChannelDotNotify);
                        // 改成最新的频道数据
                        ChannelDao.replaceAllChannels(entity.getChannels());
                    }
                    super.onComplete(entity);
                }
            });
        }
    }

    private boolean checkAnyNewChannelsDotNotify(ArrayList<ChannelEntity> newChannels, ArrayList<ChannelEntity> oldChannels)
    {
        // Only channels of type 1 count. The first one not found in the old list returns true. A
        // null or empty new list gives false, while a null or empty old list makes any type-1
        // channel count as new.
        if (newChannels != null && newChannels.size() > 0)
        {
            for (ChannelEntity newChannel : newChannels)
            {
                if (newChannel.getType() == 1)
                {
                    if (!isChannelInChannelList(newChannel, oldChannels))
                    {// 如查找不到该频道，则代表有最新的频道
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isChannelInChannelList(ChannelEntity channel, ArrayList<ChannelEntity> list)
    {
        // Linear scan using isSameChannel. A null channel or a null or empty list returns false.
        if (channel != null && list != null && list.size() > 0)
        {
            for (ChannelEntity c : list)
            {
                if (channel.isSameChannel(c))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void initViewPager()
    {
        // The child fragment manager nests the news pages under this fragment, which is where
        // getCurrentFragment looks for them.
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mNewsListViewPager.setAdapter(mPagerAdapter);
        mNewsListViewPager.setOnPageChangeListener(new MyPagerChangeListener());
    }

    public void onReadNewsFragmentCreated(ReadNewsFragment fragment)
    {
        Logger.debug("onReadNewsFragmentCreated " + fragment.getChannelEntity().getName());
        // Pages report themselves here once created. The current channel's list drives the hidden
        // header, while the others are only registered with it.
        if (fragment.getChannelEntity().isSameChannel(mCurrentChannelEntity))
        {
            mHiddenHeaderScroller.setCurrentView(fragment.getRefreshListView());
        }
        else
        {
            mHiddenHeaderScroller.addView(fragment.getRefreshListView());
        }
    }

    public void onReadNewsFragmentDestroying(ReadNewsFragment fragment)
    {
        Logger.debug("onReadNewsFragmentDestroying " + fragment.getChannelEntity().getName());
        // Both this callback and the adapter's destroyItem remove the page's list from the header
        // helper.
        mHiddenHeaderScroller.removeView(fragment.getRefreshListView());
    }

    /**
     * 设置对应频道显示
     * @param entity
     */
    public void setCurrentChannel(ChannelEntity entity)
    {
        // Does nothing when the channel is already current or not in the selected list. Otherwise
        // it moves bar focus and pager; mCurrentChannelEntity itself changes in onPageSelected.
        if ((mCurrentChannelEntity == null || !mCurrentChannelEntity.isSameChannel(entity)))
        {
            int index = mDataCenter.indexOf(entity);
            if (index >= 0)
            {
                Logger.debug("setFocus3 : " + index);
                mChannelHorizontalScrollBar.setFocus(index);
                Logger.debug("setCurrentItem 3. index : " + index);
                mNewsListViewPager.setCurrentItem(index);
            }
        }
    }

    private ReadNewsFragment getCurrentFragment()
    {
        ReadNewsFragment fragment = null;
        // Returns null when the fragment is not added, no channel is current or no page shows it.
        if (isAdded())
        {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (!ListUtils.isEmpty(fragments) && mCurrentChannelEntity != null)
            {
                // Returns the first ReadNewsFragment whose channel matches the current one.
                for (int i = 0; i < fragments.size(); i++)
                {
                    if (fragments.get(i) instanceof ReadNewsFragment)
                    {
                        fragment = (ReadNewsFragment) fragments.get(i);
                        if (fragment != null && fragment.getChannelEntity() != null
                                && fragment.getChannelEntity().isSameChannel(mCurrentChannelEntity))
                        {
                            break;
                        }
                        // Reset after each non-matching page, so the loop does not end up
                        // returning the last ReadNewsFragment it saw.
                        fragment = null;
                    }
                }
            }
        }
        return fragment;
    }

    public void showRefreshResultToast(int resId, boolean isSuccess)
    {
        // Resolves the string through the activity's resources and delegates; the current channel
        // becomes the filter channel.
        showRefreshResultToast(mMainActivity.getResources().getString(resId), isSuccess);
    }

    public void showRefreshResultToast(int resId, boolean isSuccess, ChannelEntity channelEntity)
    {
        showRefreshResultToast(mMainActivity.getResources().getString(resId), isSuccess, channelEntity);
    }

    public void showRefreshResultToast(String text, boolean isSuccess)
    {
        showRefreshResultToast(text, isSuccess, mCurrentChannelEntity);
    }

    public void showRefreshResultToast(String text, boolean isSuccess, ChannelEntity channelEntity)
    {
        if (isAdded() && getActivity() != null)
        {
            // Results for a channel other than the current one are dropped, so a background page
            // finishing its refresh shows no toast. A null channel always passes; a non-null
            // channel with no current channel is dropped.
            if (channelEntity != null
                    && (mCurrentChannelEntity == null || !channelEntity.isSameChannel(mCurrentChannelEntity)))
            {
                return;
            }

            // Each call hides the previous toast, places it under the header, restarts the show
            // animation, cancels the pending hide and posts a new one. Example: two toasts 1 s
            // apart keep the second visible for a full 3 s.
            invisibleResultToast();// 每次弹出前清除之前未取消的提示
            ((RelativeLayout.LayoutParams) mStatusHintView.getLayoutParams()).topMargin = mHiddenHeaderScroller
                    .getTotalOffset();
            mStatusHintView.clearAnimation();
            mStatusHintView.setText(text);
            if (isSuccess)
            {
                mStatusHintView.setBackgroundResource(R.drawable.home_prompt_box_bg01);
            }
            else
            {
                mStatusHintView.setBackgroundResource(R.drawable.home_prompt_box_bg02);
            }
            mStatusHintView.setTextColor(mMainActivity.getResources().getColor(R.color.text_ffffff));
            mStatusHintView.setVisibility(View.VISIBLE);
            mStatusHintView.startAnimation(mTvRefreshAnim);
            mHandler.removeCallbacks(mHideResultToast);
            mHideResultToast = new Runnable()
            {
                @Override
                public void run()
                {
                    invisibleResultToast();
                }
            };
            mHandler.postDelayed(mHideResultToast, DELAY_TIME_3000);
        }
        else
        {
            Logger.error("isAdded = " + isAdded());
        }
    }

    private void invisibleResultToast()
    {
        // INVISIBLE keeps the view's layout space. The offset listener skips margin updates while
        // it is hidden, and each new toast sets the margin again.
        mStatusHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * 读取当前频道刷新，如果错误页处在显示中，则模拟点击触发重新加载，否则为下拉刷新
     */
    public void refreshCurrentChannelData()
    {
        // The page shown is looked up on each call; an error page takes a simulated retry click
        // instead of a pull refresh.
        mCurrentFragment = getCurrentFragment();
        // Does nothing when no page matches the current channel. The page must return a non-null
        // fail view.
        if (mCurrentFragment != null)
        {
            NetErrorView reloadErrorView = mCurrentFragment.getFailView();
            if (reloadErrorView.getVisibility() == View.VISIBLE)
            {
                reloadErrorView.performRefreshClick();// 重载错误页模拟点击事件
            }
            else
            {
                mCurrentFragment.refreshPullDownData();
            }
        }
    }

    public boolean canHideIntroView()
    {
        boolean result = false;
        // Returns true only when it actually hid a visible guide.
        if (mChannelGuideView != null && mChannelGuideView.isShown())
        {
            mChannelGuideView.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    /**
     * Adapter that creates one news page per channel and identifies pages by channel key.
     * getItemPosition always returns POSITION_NONE, so every notifyDataSetChanged rebuilds all
     * pages.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapterEx
    {
        /**
         * This reference is replaced by setChannels, so it always holds the adapter's own copy.
         */
        public List<ChannelEntity> channels = new ArrayList<ChannelEntity>();

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Copies into a new list, so later changes to ChannelManager's list reach the pager only
         * through the next setChannels call.
         */
        public void setChannels(List<ChannelEntity> channels)
        {
            this.channels.clear();
            this.channels = new ArrayList<ChannelEntity>(channels.size());
            this.channels.addAll(channels);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The pager asks only for positions below getCount, which keeps this index inside the
            // copied list.
            return ReadNewsFragment.newInstance(channels.get(position));
        }

        @Override
        public int getCount()
        {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The cast holds because getItem only creates ReadNewsFragment pages; the page's list
            // is also dropped from the header helper.
            mHiddenHeaderScroller.removeView(((ReadNewsFragment) object).getRefreshListView());
        }

        @Override
        public Object getItemKey(Fragment item)
        {
            // Both key methods use ChannelEntity.getKey, so a page and a list slot match when they
            // hold the same channel key.
            return ((ReadNewsFragment) item).getChannelEntity().getKey();
        }

        @Override
        public Object getKeyAt(int position)
        {
            return channels.get(position).getKey();
        }

        @Override
        public boolean isViewFromObject(Object key)
        {
            // Linear search over the current copy; true when any channel has a key equal to the
            // given one.
            for (ChannelEntity channel : channels)
            {
                if (channel.getKey().equals(key))
                {
                    return true;
                }
            }
            return false;
        }

        // 数据变化后重新把当前频道的列表设给隐藏头部
        @Override
        public void notifyDataSetChanged()
        {
            // The rebuild may create a new page for the current channel, so its list is passed to
            // the header again.
            super.notifyDataSetChanged();
            ReadNewsFragment currentFragment = getCurrentFragment();
            if (currentFragment != null)
            {
                mHiddenHeaderScroller.setCurrentView(currentFragment.getRefreshListView());
            }
        }
    }

    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int index)
        {
            // The channel comes from ChannelManager by index. A null result logs a warning and
            // returns before analytics and refresh.
            mCurrentChannelEntity = mDataCenter.getItemAt(index);

            if (mCurrentChannelEntity == null)
            {
                Logger.warn("MyPagerChangeListener -> onPageSelected mCurrentChannelEntity is null.");
                return;
            }

            Logger.debug("MyPagerChangeListener -> onPageSelected -> pos = " + index + ", name = "
                    + mCurrentChannelEntity.getName());
            // Each real page switch notifies the image loader.
            ImageLoadManager.getInstance().onPageSwitched();

            HashMap<String, String> map = new HashMap<String, String>();
            if (mCurrentChannelEntity != null)
            {
                map.put("channel_name", mCurrentChannelEntity.getName());
            }
            AnalyticsHelper.onEventWithMap("home_channel_pv", map);

            // The bounds check keeps the focus and refresh steps from running for an index outside
            // the selected list.
            if (mDataCenter.getSelectedList() != null && index < mDataCenter.getSelectedList().size() && index >= 0)
            {
                if (mChannelHorizontalScrollBar != null)
                {
                    mChannelHorizontalScrollBar.setFocus(index);
                }
                mCurrentFragment = getCurrentFragment();
                // The page must be found and visible; before its view exists only the bar focus
                // changes.
                if (mCurrentFragment != null && mCurrentFragment.isVisible())
                {
                    mHiddenHeaderScroller.setCurrentView(mCurrentFragment.getRefreshListView());

                    // When the user is logged in, the default channel pull-refreshes on every
                    // selection; other channels refresh only if needed. Every visible page then
                    // checks for a city change.
                    if (mCurrentFragment.getChannelEntity().isDefault() && AccountStateHelper.isLoggedIn())
                    {
                        mCurrentFragment.refreshPullDownData();
                    }
                    else
                    {
                        mCurrentFragment.refreshDataIfNecessary();
                    }
                    mCurrentFragment.checkIsCityChanged();
                }
                // Any running button animation belonged to the page left behind, so it stops on
                // every valid switch.
                FloatWindowManager.stopRefreshAnimation(mMainActivity);
            }
        }
    }

    public void showFloatWindow()
    {
        // Shown only while this fragment is in front, the editor is closed, the activity is set
        // and its drawer is shut.
        if (isAliveInFront() && !isChannelViewExpaned() && mMainActivity != null && !mMainActivity.isDrawerLayoutOpen())
        {
            FloatWindowManager.showFloatWindow(mMainActivity, this);
        }
    }

    private boolean isChannelViewExpaned()
    {
        // isExpand is called on the ChannelView class, not on mChannelView; the null check makes
        // it count only once this fragment has inflated its panel.
        return mChannelView != null && ChannelView.isExpand();
    }

    @Override
    public void onFloatWindowViewClicked()
    {
        // Logs the refresh with the channel name when one is current, otherwise without
        // parameters.
        if (mCurrentChannelEntity != null)
        {
            AnalyticsHelper.onEventWithParam("home_refresh", "channel_name", mCurrentChannelEntity.getName());
        }
        else
        {
            AnalyticsHelper.onEvent("home_refresh");
        }

        // An empty bar means no channel list has been loaded yet, so the tap refetches it. A null
        // bar list falls through to the page branch.
        if (mChannelHorizontalScrollBar != null && mChannelHorizontalScrollBar.getChannelList() != null
                && mChannelHorizontalScrollBar.getChannelList().size() == 0)
        {
            getChannelDataFromNet();
            FloatWindowManager.startRefreshAnimation(mMainActivity);
        }
        else
        {
            // With no current page neither a refresh nor an animation starts. Registering this
            // fragment as listener lets onComplete stop the animation.
            ReadNewsFragment readNewsFragment = getCurrentFragment();
            if (readNewsFragment != null)
            {
                readNewsFragment.refreshPullDownData();
                readNewsFragment.setRefreshStatusChangeListener(this);// 监听刷新完成以停止刷新动画
                FloatWindowManager.startRefreshAnimation(mMainActivity);
            }
        }
    }

    @Override
    public void onComplete(ChannelEntity channelEntity)
    {
        ReadNewsFragment newsFragment = getCurrentFragment();
        // The animation stops only when the finished refresh belongs to the page now current.
        // After a page switch, onPageSelected has already stopped it.
        if (newsFragment != null && newsFragment.getChannelEntity().isSameChannel(channelEntity))
        {
            FloatWindowManager.stopRefreshAnimation(mMainActivity);// 停止刷新动画
        }
    }
}
