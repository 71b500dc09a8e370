/*
 * Runs the side navigation drawer. setUp ties a DrawerLayout and an ActionBarDrawerToggle to this
 * fragment, and a tap on a drawer row closes the drawer and passes the row's view id to the host
 * activity through NavigationDrawerCallbacks. The drawer body sits in a ViewStub that
 * initViewIfNessesary inflates once, either on demand or after recreation; a non-null mViewStub is
 * the marker that onResume and onEvent check before touching header views. The user header follows
 * the login state: a tap starts login or asks to confirm logout, a user-info object posted on
 * EventBus while the fragment is started fills in name and avatar, and a pending logout flag is
 * applied on resume. setUp must run once the activity exists, because onConfigurationChanged and
 * onOptionsItemSelected use the toggle it creates.
 */
package com.evrovan.wxhline.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;

import com.evrovan.widget.SImageView;
import com.evrovan.widget.SLinearLayout;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.AccountStateHelper;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.config.AdManager;
import com.evrovan.wxhline.share.LoginController;
import com.evrovan.wxhline.share.core.LoginManager;
import com.evrovan.wxhline.share.core.WeiXinLoginManager;
import com.evrovan.wxhline.share.core.WeixinUserInfoEntity;
import com.evrovan.wxhline.utils.BitmapUtil;
import com.evrovan.wxhline.utils.ClickEffectUtil;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.ImageLoader;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preference key remembering whether the user has opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Bundle key under which onSaveInstanceState records whether the drawer body was inflated, so
     * that onCreateView can inflate it again after recreation.
     */
    private static final String INTENT_KEY_IS_VIEWSTUB_INFLATED = "isViewStubInflated";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;
    private Context mContext;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Both are set only by setUp. Until then, isDrawerOpen reports closed and drawerOpen and
     * drawerClose do nothing. mFragmentContainerView is the view with this fragment's id in the
     * activity layout, which is the view the drawer slides.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * Read from preferences in onCreate. It becomes true, and is written back, the first time the
     * drawer reports being opened.
     */
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    /**
     * True once the ViewStub has been inflated. It is saved with the instance state and read back
     * in onCreateView.
     */
    private boolean mIsViewStubInflated;

    /**
     * Null until initViewIfNessesary inflates the stub. A non-null value is what shows that the
     * header views exist.
     */
    private ViewStub mViewStub;
    private View mRootView;
    private SImageView mIvUser;
    private STextView mTvUser;
    private SLinearLayout mLlUserContainer;
    private MainNavItemLayout mLayoutNavRss;
    private MainNavItemLayout mLayoutNavCollect;
    private MainNavItemLayout mLayoutNavShare;
    private MainNavItemLayout mLayoutNavHistory;
    private MainNavItemLayout mLayoutNavActivities;
    private View mViewNavActivities;
    private View mLayoutSetting;
    private View mLayoutFeedback;
    private LoginManager<WeixinUserInfoEntity> mLoginManager;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that built it;
     * drawerClose schedules its delayed close here.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no stored value, as on a fresh install, the default false applies until the drawer
        // is first opened.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for this fragment to receive onOptionsItemSelected, which hands the action bar
        // icon press to the drawer toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with its ViewStub left empty; the drawer body is built only by
        // initViewIfNessesary.
        mRootView = inflater.inflate(R.layout.fragment_main_navigation_drawer, container, false);
        // On a first creation, only an analytics event is sent, and only for a user who is already
        // logged in. On recreation, the stub is inflated again if it had been inflated before,
        // which also refills the header from the login state.
        if (savedInstanceState == null) {
            if (AppPrefs.getInstance().isWeixinLogin()) {
                AnalyticsHelper.onEvent("personal_login_user");
            }
        } else {
            mIsViewStubInflated = savedInstanceState.getBoolean(INTENT_KEY_IS_VIEWSTUB_INFLATED);
            if (mIsViewStubInflated) {
                initViewIfNessesary();
            }
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logout flagged elsewhere resets the header when this fragment next resumes, and the
        // flag is then cleared so the reset happens once. A header not inflated yet has nothing
        // to reset: initViewIfNessesary fills it from the login state.
        if (AccountStateHelper.isLogoutPending()) {
            if (mViewStub != null) {
                showLogoutUI();
            }
            AccountStateHelper.setLogoutPending(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop only, so a user-info object posted while the fragment
        // is stopped does not reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity has to implement NavigationDrawerCallbacks; if it does not,
            // attaching fails at once with a ClassCastException that says so.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
        Logger.info("onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onClick checks for null, so row taps after detach are not forwarded.
        mCallbacks = null;
        Logger.info("onDetach");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Requires setUp to have run first, since mDrawerToggle is only created there.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INTENT_KEY_IS_VIEWSTUB_INFLATED, mIsViewStubInflated);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the press on the drawer icon; any other item falls through to the
        // default handling. Like onConfigurationChanged, this needs setUp first.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the drawer body at most once; later calls find mViewStub set and return. After
     * wiring the views, it shows the user's name and avatar at once if the login manager reports a
     * login, because a login result handled earlier by onEvent skipped the header while it did not
     * exist.
     */
    public void initViewIfNessesary() {
        if (mViewStub == null) {
            mViewStub = (ViewStub) mRootView.findViewById(R.id.viewstub_main_navigation_drawer);
            View root = mViewStub.inflate();
            initView(root);

            mIsViewStubInflated = true;

            if (getLoginManager().isLogin()) {
                WeixinUserInfoEntity userInfo = getLoginManager().getUserInfo();
                showLoginUI(userInfo);
            }
        }
    }

    /**
     * Created lazily on first use and bound to the current activity. It must be called while the
     * fragment is attached, and the host has to be a BaseActivity for the cast to hold.
     */
    private LoginManager<WeixinUserInfoEntity> getLoginManager() {
        if (mLoginManager == null) {
            mLoginManager = new LoginController<WeixinUserInfoEntity>((BaseActivity) getActivity(), WeiXinLoginManager.getInstance());
        }
        return mLoginManager;
    }

    /**
     * Looks up the header and row views inside the inflated body and sends all their clicks to
     * this fragment's onClick.
     */
    private void initView(View root) {
        mLlUserContainer = (SLinearLayout) root.findViewById(R.id.ll_main_nav_user);
        mIvUser = (SImageView) root.findViewById(R.id.iv_main_nav_user_head);
        mTvUser = (STextView) root.findViewById(R.id.tv_main_nav_user_name);

        mLayoutNavRss = (MainNavItemLayout) root.findViewById(R.id.layout_main_nav_rss);
        mLayoutNavCollect = (MainNavItemLayout) root.findViewById(R.id.layout_main_nav_collect);
        mLayoutNavShare = (MainNavItemLayout) root.findViewById(R.id.layout_main_nav_share);
        mLayoutNavHistory = (MainNavItemLayout) root.findViewById(R.id.layout_main_nav_history);
        mLayoutNavActivities = (MainNavItemLayout) root.findViewById(R.id.layout_main_nav_activities);

        mLayoutSetting = root.findViewById(R.id.rl_main_nav_setting);
        mLayoutFeedback = root.findViewById(R.id.rl_main_nav_feedback);

        mViewNavActivities = root.findViewById(R.id.divider_main_nav_activities);


        // The header gets its listener through ClickEffectUtil with an argument of 2000, while the
        // rows use plain listeners.
        ClickEffectUtil.setOnClickListener(mLlUserContainer, 2000, this);
        mLayoutNavRss.setOnClickListener(this);
        mLayoutNavCollect.setOnClickListener(this);
        mLayoutNavShare.setOnClickListener(this);
        mLayoutNavHistory.setOnClickListener(this);
        mLayoutNavActivities.setOnClickListener(this);

        mLayoutSetting.setOnClickListener(this);
        mLayoutFeedback.setOnClickListener(this);

        // The activities row and its divider are shown only when AdManager returns an entry. The
        // divider copies the row's visibility, so the two match.
        mLayoutNavActivities.setVisibility(AdManager.getInstance().getEntry() == null ? View.GONE : View.VISIBLE);
        mViewNavActivities.setVisibility(mLayoutNavActivities.getVisibility());
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void drawerOpen() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    public void drawerClose() {
        if (mDrawerLayout != null) {
            // The close is posted to run 50 ms later rather than done at once; the layout is
            // checked again when the runnable runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawer(mFragmentContainerView);
                    }
                }
            }, 50);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     * @param fragmentId The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(Context context, int fragmentId, DrawerLayout drawerLayout) {
        mContext = context;
        // getActivity() must be non-null here, so setUp is called after the fragment is attached.
        // The view found by fragmentId is the one that open, close and isDrawerOpen act on.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // ActionBarDrawerToggle ties together the the proper interactions between the navigation
        // drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish closing after the fragment has been removed. getActivity()
                // could then be null, so the menu refresh is skipped. The open handler below does
                // the same.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // commit writes synchronously, so the flag is stored before the callback
                    // returns.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // The toggle is set as the drawer's listener here, so open and close events reach the
        // overrides above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onClick(View v) {
        // The header starts login or logout. Any other view that has this listener closes the
        // drawer and passes its own view id as the navigation id; for example, a tap on the rss
        // row sends R.id.layout_main_nav_rss to the host.
        if (v.getId() == R.id.ll_main_nav_user) {
            onLoginClick();
        } else {
            drawerClose();
            if (mCallbacks != null) {
                mCallbacks.onNavigationDrawerItemSelected(v.getId());
            }
        }
    }

    private void onLoginClick() {
        // With no user logged in, the tap starts login. Otherwise a dialog asks for confirmation,
        // and logout happens only in onConfirm; closing the dialog any other way changes nothing.
        if (!getLoginManager().isLogin()) {
            login();
        } else {
            final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
            dialog.setCanceledOnTouchOutside(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage(R.string.main_logout_tip);
            dialog.setCallback(new CustomAlertDialog.Callback() {
                @Override
                public void onConfirm() {
                    logout();
                }
            });
            dialog.show();
        }
    }

    private void login() {
        AnalyticsHelper.onEvent("personal_login");

        // Checks run in order: the login manager must report support, and then a network must be
        // available. Each failure shows a toast and returns before startLogin.
        if (!getLoginManager().isSupport()) {
            ToastUtils.show(this, R.string.main_login_weixin_plz_install_app);
        } else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtils.show(this, R.string.network_no_alert);
        } else {
            // Nothing here updates the header; that happens in onEvent when a user-info object is
            // posted.
            getLoginManager().startLogin();
        }
    }

    private void logout() {
        AnalyticsHelper.onEvent("personal_logout");

        // The header is reset directly after logging out, with no event involved.
        getLoginManager().logout();
        showLogoutUI();
    }

    /**
     * Touches the header views, so it only works after the stub has been inflated. onResume checks
     * mViewStub first, and logout is reached only from a tap on the header itself.
     */
    private void showLogoutUI() {
        mIvUser.setImageResource(R.drawable.main_nav_user_wechat);
        mTvUser.setText(R.string.main_nav_clicklogin);
        mTvUser.setTextColor(getResources().getColor(R.color.text_a5a7a8));
    }

    /**
     * EventBus calls this for each posted user-info object while the fragment is registered. It
     * returns early when detached. Otherwise it shows a success toast, and it updates the header
     * only if the header is inflated; an uninflated header is filled later by initViewIfNessesary.
     */
    public void onEvent(WeixinUserInfoEntity weixinUserInfoEntity) {
        if(getActivity() == null) {
            return;
        }
        ToastUtils.show(this, R.string.login_success);

        if(mViewStub != null) {
            showLoginUI(weixinUserInfoEntity);
        }
    }

    private void showLoginUI(WeixinUserInfoEntity weixinUserInfoEntity) {
        // Sets the nickname in the logged-in text colour and a placeholder head image. It then
        // asks ImageLoadManager to load the avatar URL into the same view, passing the loaded
        // bitmap through BitmapUtil.transform first.
        mTvUser.setText(weixinUserInfoEntity.getNickname());
        mTvUser.setTextColor(getResources().getColor(R.color.text_5f6061));
        mIvUser.setImageResource(R.drawable.home_drawer_head_bg);
        ImageLoadManager.getInstance().loadImage(weixinUserInfoEntity.getHeadimgurl(), mIvUser, new ImageLoader.BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return BitmapUtil.transform(bitmap);
            }
        });
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int navId);
    }

}
