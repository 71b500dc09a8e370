/*
 * Shows one news article in a two-page pager, with the reading page first and the full comment
 * list second, under a title bar whose text and refresh button follow the current page. The launch
 * helpers pack a NewsEntity, a ReadSource ordinal and a back_to_activity_type into the intent.
 * onCreate turns these into a sid hashed from the article link, builds both fragments with it, and
 * starts a ReadingTimer that runs only while the reading page is in front. Back presses, title-bar
 * refreshes and page-view tracking go to whichever AbsReadDetailFragment the pager shows, found by
 * index in mFragmentList. Comment windows go through the ChangyanCommentController, and onDestroy
 * reports the reading time together with the source.
 */
package com.evrovan.wxhline.read.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.BaseFragment;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.CustomViewPager;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.offline.ReadHttpService;
import com.evrovan.wxhline.read.ChangyanCommentController;
import com.evrovan.wxhline.read.ReadListenerRegistry;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.ReadingTimer;
import com.evrovan.wxhline.read.fragment.CommentAllFragment;
import com.evrovan.wxhline.read.fragment.ReadDetailFragment;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.share.TwoPointerFlingGestureDetector;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.util.HashUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读详情页，包括评论功能
 */
public class ReadDetailActivity extends SwipeBackActivity implements CommentWindowListener {
    /**
     * Key for the article in both the launch intent and the reading fragment's arguments.
     */
    public static final String INTENT_KEY_NEWSENTITY = "NewsEntity";
    public static final String INTENT_KEY_FROM = "from";
    /**
     * Fragment-argument key for the sid; both fragments receive it.
     */
    public static final String ARGS_KEY_SID = "sid";

    /**
     * Pager positions; mFragmentList is filled in this same order, so an index means the same page
     * in both the pager and the list.
     */
    private static final int VIEWPAGER_INDEX_READ = 0;
    private static final int VIEWPAGER_INDEX_COMMENT = 1;


    /*
     * 通过该静态方法从其他Activity启动本Activity
     */
    public static void gotoActivity(Context context, NewsEntity newsEntity, ReadSource from) {
        // Plain launch with no new-task flag and a back_to_activity_type of 0.
        gotoActivity(context, newsEntity, false, 0, from);
    }

    /*
     * 通过该静态方法从其他Activity启动本Activity，需要设定 back_to_activity_type
     */
    public static void gotoActivityWithNewTaskFlag(Context context, NewsEntity newsEntity, int backActivityType, ReadSource from) {
        // Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the starting context is not an
        // Activity.
        gotoActivity(context, newsEntity, true, backActivityType, from);
    }

    /*
     * 通过该静态方法从其他Activity启动本Activity，需要设定 back_to_activity_type
     */
    public static void gotoActivity(Context context, NewsEntity newsEntity, int backActivityType, ReadSource from) {
        gotoActivity(context, newsEntity, false, backActivityType, from);
    }

    /**
     * 需要为 ReadDetailActivity 设置 back_to_activity_type 参数
     */
    private static void gotoActivity(Context context, NewsEntity newsEntity, boolean setNewTaskFlag,
                                     int backActivityType, ReadSource from) {
        Intent intent = new Intent(context, ReadDetailActivity.class);
        intent.putExtra(INTENT_KEY_NEWSENTITY, newsEntity);
        // The source travels as its ordinal and initData turns it back into a constant, so both
        // sides rely on the declaration order of ReadSource.
        intent.putExtra(INTENT_KEY_FROM, from.ordinal());
        intent.putExtra("back_to_activity_type", backActivityType);
        if (setNewTaskFlag) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Created first in onCreate, before the entity check, so it exists even when the activity
     * finishes early.
     */
    private ChangyanCommentController mCyController;

    private TitleBar<SImageButton, STextView, SImageButton> mTitleBar;
    private CustomViewPager mViewPager;
    private NewsEntity mNewsEntity;
    private ReadSource mFrom;
    private String mSid;
    /**
     * Paused whenever the comment page is shown, or when the activity pauses while the reading
     * page is current.
     */
    private ReadingTimer mReadingTimer;

    private List<AbsReadDetailFragment> mFragmentList;
    private ReadDetailFragment mReadDetailFragment;
    private CommentAllFragment mCommentAllFragment;

    private View mFlShareIntro;
    private View mSwipebackGuideView;
    private TwoPointerFlingGestureDetector mGestureDetector;

    // 是否绑定了 ReadHttpService
    private boolean mIsServiceBound = false;

    /**
     * Base class for the two pager pages. It supplies back handling, a title for the title bar, a
     * refresh hook and page-view tracking that fires once per visit.
     */
    public static abstract class AbsReadDetailFragment extends BaseFragment {
        /**
         * Starts true so that the first visit is tracked, and is set back to true on every pause.
         */
        private boolean mNeedTrackPv = true;

        public abstract void onBackPressed();

        public abstract String getTitle();

        @Override
        public void onPause() {
            super.onPause();

            mNeedTrackPv = true;
        }

        /**
         * 每次Fragment被切换到前台时，都记录一次
         */
        public void trackPvIfNeeded() {
            // Tracks and then disarms itself. A second call with no onPause in between does
            // nothing, so switching pages back and forth tracks each page only once until its
            // fragment is paused.
            if (mNeedTrackPv) {
                doTrackPv();
                mNeedTrackPv = false;
            }
        }

        /** 标题栏刷新事件 */
        public abstract void onRefreshClickInTitleBar();

        protected abstract void doTrackPv();
    }

    public ChangyanCommentController getCyCommentController() {
        return mCyController;
    }

    /*
     * 生命周期回调
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_detail);

        // The controller is built before initData so that even an early finish leaves it in place.
        mCyController = new ChangyanCommentController(this);

        initData();
        // A null entity means initData has already called finish; the view, the fragments, the
        // listener registration and the timer are all skipped.
        if (mNewsEntity == null) {
            return;
        }
        initView();
        initFragments(savedInstanceState);
        showShareSkillGuideIfNecessary();

        ReadListenerRegistry.getInstance().register(this);
        // The timer starts running at once because the pager opens on the reading page.
        mReadingTimer = ReadingTimer.startNew();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume tracks the page view of the page in front; the timer resumes only for the
        // reading page, which mirrors onPause.
        mFragmentList.get(mViewPager.getCurrentItem()).trackPvIfNeeded();
        if (mViewPager.getCurrentItem() == VIEWPAGER_INDEX_READ) {
            mReadingTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mViewPager.getCurrentItem() == VIEWPAGER_INDEX_READ) {
            mReadingTimer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ReadListenerRegistry.getInstance().unregister(this);  // 移除Listener

        // unbindService is wrapped because it throws IllegalArgumentException for a connection
        // that is not registered; the flag is cleared either way.
        if (mIsServiceBound) {
            try {
                unbindService(mConn);
            } catch (Exception e) {
                Logger.error("unbindService exception , " + e);
            }
            mIsServiceBound = false;
        }

        // An activity that finished early has no timer, so nothing is reported.
        if (mNewsEntity == null) {
            return;
        }
        // Dividing by 1000 truncates; for example, 65999 becomes 65.
        long duration = mReadingTimer.getDuration() / 1000;
        Logger.logWithTag("readtag", "readtimer, duration = " + duration
                + ", title = " + mNewsEntity.getTitle());
        ApiFactory.getApi().reportReadDuration(null, mNewsEntity, mFrom, duration, null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The comment controller gets the first chance at every result, and only results it does
        // not handle reach the superclass.
        if (!mCyController.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /*
     * 绑定LocalService
     */
    public void bindLocalHttpService() {
        // Binds ReadHttpService and creates it if needed. Success arrives later through mConn,
        // while a false return or a thrown exception is passed to the reading fragment at once
        // through onBindServiceFailed.
        Intent intent = new Intent(this, ReadHttpService.class);
        try {
            mIsServiceBound = bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.error("bindService exception , " + e);
        }

        if (!mIsServiceBound) {
            mReadDetailFragment.onBindServiceFailed();
        }
    }

    private void initData() {
        // When the extra is absent, index 0 selects the first ReadSource constant; an index
        // outside the values array throws.
        mFrom = ReadSource.values()[getIntent().getIntExtra(INTENT_KEY_FROM, 0)];
        mNewsEntity = (NewsEntity) getIntent().getSerializableExtra(INTENT_KEY_NEWSENTITY);

        if (mNewsEntity == null) {
            Logger.error("news entity = null");
            finish();
            return;
        }

        // The sid is derived from the article link alone, so the same link always gives the same
        // sid.
        mSid = calcSid(mNewsEntity);
    }

    private void initView() {
        initTitleBar();
        initGestureDetector();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar<SImageButton, STextView, SImageButton>) findViewById(R.id.titlebar);

        TitleBarBinder<SImageButton, STextView, SImageButton> helper =
                new TitleBarBinder<SImageButton, STextView, SImageButton>(this, mTitleBar);

        // On the reading page, the back button may show the one-time swipe-back guide instead of
        // going back; on the comment page it always goes through onBackPressed.
        helper.init()
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager.getCurrentItem() == VIEWPAGER_INDEX_READ) {
                            if (!showSwipebackGuideIfNecessary()) {
                                onBackPressed();
                            }
                        } else {
                            onBackPressed();
                        }
                    }
                })
                .setRightButton(R.drawable.read_detail_btn_bottom_refresh_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refresh goes to whichever page is current.
                        mFragmentList.get(mViewPager.getCurrentItem()).onRefreshClickInTitleBar();
                    }
                })
                .setTitle("");
    }

    private void initFragments(Bundle savedInstanceState) {
        initReadDetailFragment(savedInstanceState);
        initCommentAllFragment(savedInstanceState);

        // The list order must match VIEWPAGER_INDEX_READ and VIEWPAGER_INDEX_COMMENT.
        mFragmentList = new ArrayList<AbsReadDetailFragment>();
        mFragmentList.add(mReadDetailFragment);
        mFragmentList.add(mCommentAllFragment);

        mViewPager = (CustomViewPager) findViewById(R.id.vp_read_detail);
        // The adapter returns the fragment instances built above instead of creating new ones.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
        });
        mViewPager.setOnCustomPageChangeListener(new CustomViewPager.OnCustomPageChangeListener() {
            @Override
            public void onPageChanged(int position, boolean isPagedByHandScroll) {
                // Moving to the comment page pauses the reading time, and the analytics event is
                // logged only when the user swiped there by hand; moving back to the reading page
                // resumes the time.
                if (position == VIEWPAGER_INDEX_COMMENT) {
                    if (isPagedByHandScroll) {
                        AnalyticsHelper.onEvent("reading_page_hand_left");
                    }

                    mReadingTimer.pause();

                } else if (position == VIEWPAGER_INDEX_READ) {
                    mReadingTimer.resume();
                }
                mFragmentList.get(position).trackPvIfNeeded();

                mTitleBar.getViewMiddle().setText(mFragmentList.get(position).getTitle());

                // Swipe-back is turned off on the comment page and turned on only for the reading
                // page.
                setSwipeBackEnable(position == VIEWPAGER_INDEX_READ);

            }
        });

        // The screen opens with the article's own title; after that, the title comes from getTitle
        // of each page switched to.
        mTitleBar.getViewMiddle().setText(mNewsEntity.getTitle());
    }

    /**
     * On a fresh start, the fragment gets the entity, the source ordinal and the sid as arguments.
     * After a restore, the fragment manager has already recreated it, and it is fetched by
     * position from getFragments, which relies on the reading fragment being listed first.
     */
    private void initReadDetailFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mReadDetailFragment = new ReadDetailFragment();
            Bundle argument = new Bundle();
            argument.putSerializable(INTENT_KEY_NEWSENTITY, mNewsEntity);
            // The ordinal is stored with putSerializable, so the fragment reads it back as a boxed
            // Integer.
            argument.putSerializable(INTENT_KEY_FROM, mFrom.ordinal());
            argument.putString(ARGS_KEY_SID, mSid);
            mReadDetailFragment.setArguments(argument);
        } else {
            mReadDetailFragment = (ReadDetailFragment) getSupportFragmentManager().getFragments().get(VIEWPAGER_INDEX_READ);
        }
    }

    /**
     * Follows the same scheme as the reading fragment, but the comment page needs only the sid.
     */
    private void initCommentAllFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mCommentAllFragment = new CommentAllFragment();
            Bundle argument = new Bundle();
            argument.putString(ARGS_KEY_SID, mSid);
            mCommentAllFragment.setArguments(argument);
        } else {
            mCommentAllFragment = (CommentAllFragment) getSupportFragmentManager().getFragments().get(VIEWPAGER_INDEX_COMMENT);
        }
    }

    private void initGestureDetector() {
        // An upward fling with two fingers asks the reading fragment to run its quick share.
        mGestureDetector = new TwoPointerFlingGestureDetector(this, new TwoPointerFlingGestureDetector.TwoPointerYUpFlingListener() {
            @Override
            public void onTriggered() {
                mReadDetailFragment.onQuickShareGestureTriggered();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On the reading page, the gesture detector sees every touch first, and an event it
        // consumes never reaches the views; on the comment page, touches go straight to normal
        // dispatch.
        if (mViewPager.getCurrentItem() == VIEWPAGER_INDEX_READ) {
            boolean consumed = mGestureDetector.onTouchEvent(ev);
            if (!consumed) {
                consumed = super.dispatchTouchEvent(ev);
            }
            return consumed;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /* 返回时是否显示了 SwipebackGuide */
    private boolean showSwipebackGuideIfNecessary() {
        // The guide appears at most once ever, because the preference is saved before the view is
        // shown. A true return tells the caller to skip the back action, and tapping the guide
        // then performs the back press.
        boolean isShown = false;
        if (!AppPrefs.getInstance().isReadDetailSwipebackGuideShown()) {
            AppPrefs.getInstance().setReadDetailSwipebackGuideShown(true);
            // The ViewStub is inflated only on first use; later calls reuse the cached view.
            if (mSwipebackGuideView == null) {
                ((ViewStub) findViewById(R.id.viewstub_read_detail_swipeback_guide)).inflate();
                mSwipebackGuideView = findViewById(R.id.rl_article_read_guide_swipeback_root);
                mSwipebackGuideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            mSwipebackGuideView.setVisibility(View.VISIBLE);
            isShown = true;
        }
        return isShown;
    }

    private void showShareSkillGuideIfNecessary() {
        // Also shown only once: the flag is saved immediately, and the guide appears 600 ms later
        // through a Handler bound to the thread running onCreate.
        if (!AppPrefs.getInstance().isReadDetailShareskillGuideShown()) {
            AppPrefs.getInstance().setReadDetailShareskillGuideShown(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareSkillGuide();
                }
            }, 600);
        }
    }

    public void showShareSkillGuide() {
        // Inflated lazily on first use; tapping the overlay hides it again.
        if (mFlShareIntro == null) {
            ((ViewStub) findViewById(R.id.viewstub_read_detail_share_intro)).inflate();
            mFlShareIntro = findViewById(R.id.fl_read_detail_share_intro);
            mFlShareIntro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFlShareIntro.setVisibility(View.GONE);
                }
            });
        }

        mFlShareIntro.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back presses never reach the superclass; the current page decides what back does.
        mFragmentList.get(mViewPager.getCurrentItem()).onBackPressed();
    }

    /*
     * 实现CommentWindowListener接口
     */
    @Override
    public void showWriteCommentWindow(String sid) {
        // Both comment windows are opened through the controller using the activity's own mSid.
        mCyController.showWriteComment(mSid);
    }

    @Override
    public void showReplyCommentWindow(long topicId, long replyId, String nickname) {
        mCyController.showReplyComment(mSid, topicId, replyId, nickname);
    }

    /**
     * After a comment is posted, both pages reload their comments asynchronously, a submit
     * statistic is reported, and the pager moves to the comment page.
     */
    public void onSubmitCommentSuccess(boolean replyToAuthor) {
        //刷新评论
        mReadDetailFragment.refreshCommentAsync();

        mReadDetailFragment.reportSubmitCommentStat(replyToAuthor);

        mCommentAllFragment.refreshCommentAsync();

        switchToCommentAllFragment();
    }

    public void exitActivity() {
        finish();
    }

    public void switchToCommentAllFragment() {
        // Switches with a smooth scroll animation.
        mViewPager.setCurrentItem(VIEWPAGER_INDEX_COMMENT, true);

    }

    public void switchToReadFragment() {
        mViewPager.setCurrentItem(VIEWPAGER_INDEX_READ, true);
    }

    /**
     * When binding completes, the binder is cast to ReadHttpService.LocalBinder and handed to the
     * reading fragment; a disconnection triggers no action.
     */
    private final ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mReadDetailFragment.onBindServiceSuccess((ReadHttpService.LocalBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The sid is the HashUtils hash of the article link.
     */
    private String calcSid(NewsEntity newsEntity) {
        return HashUtils.hash(newsEntity.getLink());
    }
}
