/*
 * Entry screen of the app. It hosts a ReadListFragment in the content frame and a
 * NavigationDrawerFragment in a DrawerLayout. The channel to open comes from the launching intent.
 * A later intent delivered through onNewIntent switches the channel of the existing fragment.
 * Drawer item clicks open the matching activities. The drawer's open and close events hide and
 * restore the fragment's floating window. Back must be pressed twice within three seconds to exit.
 * Push registration, offline, update and shortcut work starts two seconds after creation. onCreate
 * must call initViews before setUpDrawer, because the drawer setup uses the views found there.
 */
package com.evrovan.wxhline.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.WebActivity;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.ShortcutManager;
import com.evrovan.wxhline.base.scheme.Scheme;
import com.evrovan.wxhline.base.scheme.WxhlineScheme;
import com.evrovan.wxhline.base.scheme.SchemeFactory;
import com.evrovan.wxhline.config.AdManager;
import com.evrovan.wxhline.base.widget.floatwindowview.FloatWindowManager;
import com.evrovan.wxhline.collect.CollectListActivity;
import com.evrovan.wxhline.gzh.GzhSubListActivity;
import com.evrovan.wxhline.offline.OfflineManager;
import com.evrovan.wxhline.push.PushManager;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.fragment.ReadListFragment;
import com.evrovan.wxhline.read.widget.ChannelView;
import com.evrovan.wxhline.readhistory.ReadHistoryListActivity;
import com.evrovan.wxhline.setting.SettingActivity;
import com.evrovan.wxhline.sharehistory.ShareHistoryListActivity;
import com.evrovan.wxhline.update.VersionManager;
import com.evrovan.wxhline.utils.StartupTasks;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.util.StatusBarUtil;

/**
 * 程序入口。
 * 
 * 非常简单，一个NavigationDrawer样式的入口页面
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * The same key is used for the intent extra and for the ReadListFragment argument bundle.
	 */
	public static final String JUMP_MAINACTIVITY_CHANNEL = "jump_mainactivity_channel";
	private NavigationDrawerFragment mFgNavigationDrawer;
	private ReadListFragment mReadListFragment;
	private DrawerLayout mDrawerLayout;
	private boolean mIsDrawerLayoutOpen = false;
	/**
	 * Written by the background timer thread and read on the UI thread, hence volatile.
	 */
	private volatile boolean mBackxist = false;

	public static void gotoActivity(Context context) {
		// Type 0 passes the >= 0 check, so the extras are written with a null channel.
		// getDataFromIntent then finds the key with a null value and falls back to
		// ChannelEntity.getDefault().
		gotoActivity(context, 0, null);
	}

	public static void gotoActivity(Context context, int backToActivityType, ChannelEntity jumpToChannel) {
		Intent i = new Intent(context, MainActivity.class);
		// A negative type skips both extras, so the intent carries no channel at all.
		if (backToActivityType >= 0) {
			i.putExtra("back_to_activity_type", backToActivityType);
			i.putExtra(JUMP_MAINACTIVITY_CHANNEL, jumpToChannel);
		}
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.log("onCreate.");
		Logger.init();

		setContentView(R.layout.activity_main);
		StatusBarUtil.setImmersiveStatusBar(this);// 尝试设置透明色背景。

		// 初始化views
		initViews();

		final ChannelEntity jumpToChannel = getDataFromIntent(getIntent());
		initReadListFragment(jumpToChannel);
		
		// 初始化drawerlayout
		setUpDrawer();

		//应用主界面展示2s之后执行的任务
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//消息推送的注册
				PushManager.register(getApplicationContext());
				//离线包管理器的启动
				OfflineManager.getInstance().start();
				//升级管理器的检查
				VersionManager.checkUpdate(MainActivity.this);
				//app的快捷键
				ShortcutManager.installAppShortcut(MainActivity.this);
				//执行其它延时任务
				StartupTasks.execute(MainActivity.this);
			}
		}, 2 * 1000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An intent without the channel extra also resolves to ChannelEntity.getDefault(), so
		// re-launching through gotoActivity(context) moves the list to the default channel.
		ChannelEntity jumpToChannel = getDataFromIntent(intent);

		if (jumpToChannel != null) {
			mReadListFragment.setCurrentChannel(jumpToChannel);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushManager.unregister(getApplicationContext());
	}

	@Override
	protected void onResume() {
		Logger.log("onResume.");
		super.onResume();

		// 延时再次设置沉浸式状态栏
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				StatusBarUtil.setImmersiveStatusBar(MainActivity.this);
			}
		}, 1000);

	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each ACTION_DOWN first gives the drawer fragment a chance to build its views lazily. The
        // event itself is always passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mFgNavigationDrawer != null) {
                mFgNavigationDrawer.initViewIfNessesary();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

	/**
	 * 从intent中还原数据
	 */
	private ChannelEntity getDataFromIntent(Intent intent) {
		ChannelEntity jumpToChannel = null;
		if (intent.hasExtra(JUMP_MAINACTIVITY_CHANNEL)) {
			jumpToChannel = (ChannelEntity) intent.getSerializableExtra(JUMP_MAINACTIVITY_CHANNEL);
		}

		// Covers both a missing key and a key stored with a null value.
		if (jumpToChannel == null) {
			jumpToChannel = ChannelEntity.getDefault();
		}
		return jumpToChannel;
	}

	/**
	 * navigation drawer
	 */
	private void setUpDrawer() {
		// The fragment and the DrawerLayout are found in initViews, so that must have run first.
		mFgNavigationDrawer.setUp(
				this,
				R.id.fragment_main_navigation_drawer,
				mDrawerLayout);
		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int state) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				AnalyticsHelper.onEvent("home_personal");
				setIsDrawerLayoutOpen(true);

				// The floating window is removed while the drawer is open and restored through the
				// fragment when it closes.
				if (mReadListFragment != null) {
					FloatWindowManager.removeFloatWindow(MainActivity.this);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				setIsDrawerLayoutOpen(false);

				if (mReadListFragment != null) {
					mReadListFragment.showFloatWindow();
				}
			}
		});
	}

	private void initViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		setIsDrawerLayoutOpen(false);

		mFgNavigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_main_navigation_drawer);
	}

	@Override
	public void onNavigationDrawerItemSelected(int layoutViewId) {
		// View ids that match no case are ignored.
		switch (layoutViewId) {
			case R.id.layout_main_nav_history:
				showHistory();
				break;
			case R.id.rl_main_nav_feedback:
				showFeedback();
				break;
			case R.id.layout_main_nav_rss:
				showGzhList();
				break;
			case R.id.layout_main_nav_collect:
				showCollect();
				break;
			case R.id.layout_main_nav_share:
				showShare();
				break;
			case R.id.layout_main_nav_activities:
				showActivities();
				break;
			case R.id.rl_main_nav_setting:
				showSetting();
				break;
		}
	}

	private void initReadListFragment(final ChannelEntity channel) {
		// try to find
		mReadListFragment = (ReadListFragment) getSupportFragmentManager().findFragmentByTag(ReadListFragment.class.getName());
		if (mReadListFragment == null) {
			mReadListFragment = new ReadListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(JUMP_MAINACTIVITY_CHANNEL, channel);
			mReadListFragment.setArguments(bundle);
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_container, mReadListFragment, ReadListFragment.class.getName())
				.commit();
	}

	private void showGzhList() {
		GzhSubListActivity.gotoActivity(MainActivity.this);
	}

	private void showCollect() {
		CollectListActivity.gotoActivity(MainActivity.this);
	}

	private void showShare() {
		ShareHistoryListActivity.gotoActivity(MainActivity.this);
	}

	private void showHistory() {
		ReadHistoryListActivity.gotoActivity(MainActivity.this);
	}

	private void showActivities() {
		AnalyticsHelper.onEvent("settings_page_banner");
		// The ad entry's scheme id is a string, and Integer.parseInt throws NumberFormatException
		// unless it is a decimal integer. The scheme parameter becomes the scheme's URL.
		Scheme scheme = SchemeFactory.create(Integer.parseInt(AdManager.getInstance().getEntry().getSchemeId()));
		scheme.setUrl(AdManager.getInstance().getEntry().getSchemeParam());
		WxhlineScheme.gotoActivity(this, scheme, 0);
	}

	private void showSetting() {
		SettingActivity.gotoActivity(MainActivity.this);
	}

	private void showFeedback() {
		AnalyticsHelper.onEvent("personal_feedback");
		WebActivity.gotoActivity(MainActivity.this,
				getString(R.string.feedback),
				SearchUrls.getFeedbackUrl(),
				false);
	}

	public void showMenu() {
		if (mFgNavigationDrawer.isDrawerOpen()) {
			mFgNavigationDrawer.drawerClose();
		} else {
			mFgNavigationDrawer.drawerOpen();
		}
	}

	public ReadListFragment getReadListFragment() {
		return mReadListFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Menu key: the intro view and then the expanded channel view take priority. Only when
		// neither applies does it open or close the drawer, and the key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mReadListFragment != null && mReadListFragment.canHideIntroView()) {
				// nothing to do
			} else if (ChannelView.isExpand()) {
				mReadListFragment.closeChannelView();
			} else {
				showMenu();
				result = true;
			}

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mReadListFragment != null && mReadListFragment.canHideIntroView()) {
				// nothing to do
			} else if (ChannelView.isExpand()) {
				mReadListFragment.closeChannelView();
			}
			//退出前的双击提醒
			else if (!mBackxist) {
				// First press: show the toast and arm the flag. A background task sleeps 3000 ms
				// and then clears it. A second press within those 3 s reaches exitApp(). An
				// interrupt skips the reset, so the flag stays set.
				mBackxist = true;
				Toast.makeText(MainActivity.this,
                        getString(R.string.activity_entry_exit_toast),
                        Toast.LENGTH_SHORT).show();
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.currentThread().sleep(3000);
							mBackxist = false;
						} catch (InterruptedException e) {
						}
					}
				});
			} else {
				exitApp();
			}
		} else {
			// Keys other than Menu and Back go to the default handling. Menu and Back keep result
			// false except when Menu toggles the drawer.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void playfinishAnim() {
		// 覆盖改方法。不设置退场动画
	}

	public boolean isDrawerLayoutOpen() {
		return mIsDrawerLayoutOpen;
	}

	/**
	 * Called from the drawer listener on open and close, and set to false in initViews before any
	 * drawer event.
	 */
	public void setIsDrawerLayoutOpen(boolean isDrawerLayoutOpen) {
		this.mIsDrawerLayoutOpen = isDrawerLayoutOpen;
	}

}
