/*
 * Drives the settings screen, where each row leads to a sub-screen, toggles push messages, clears
 * caches, checks for updates or logs the user out. Work done on a background thread or in
 * callbacks reaches the UI only through mHandler messages, which show or hide two lazily created
 * loading dialogs and show toasts. A broadcast receiver is registered in onCreate and unregistered
 * in onDestroy. It tracks the version download broadcasts and disables the check-update row while
 * a download runs. Every click first logs an analytics event.
 */
package com.evrovan.wxhline.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.evrovan.widget.SCheckBox;
import com.evrovan.widget.SImageView;
import com.evrovan.widget.SLinearLayout;
import com.evrovan.widget.SRelativeLayout;
import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.WebActivity;
import com.evrovan.wxhline.base.AccountStateHelper;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.LoadingDialog;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.offline.OfflineCacheManager;
import com.evrovan.wxhline.push.PushManager;
import com.evrovan.wxhline.share.core.LoginManager;
import com.evrovan.wxhline.share.core.ShareSDK;
import com.evrovan.wxhline.share.core.WeiXinLoginManager;
import com.evrovan.wxhline.share.core.WeixinUserInfoEntity;
import com.evrovan.wxhline.update.VersionManager;
import com.evrovan.wxhline.utils.CacheDirs;
import com.evrovan.wxhline.utils.ClickEffectUtil;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.util.FileUtil;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.ToastUtils;

public class SettingActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Each dialog has a show and a hide message id, and the two toasts have one each. Only
     * mHandler interprets them.
     */
    private static final int MSG_ID_SHOW_CHECK_UPDATE_LOADING_DIALOG = 1;
    private static final int MSG_ID_HIDE_CHECK_UPDATE_LOADING_DIALOG = 2;
    private static final int MSG_ID_SHOW_NO_UPDATE = 3;
    private static final int MSG_ID_SHOW_CLEAR_CACHE_DIALOG = 4;
    private static final int MSG_ID_HIDE_CLEAR_CACHE_DIALOG = 5;
    private static final int MSG_ID_SHOW_CLEAR_CACHE_SUCCEED = 6;

    private SImageView mHaveNewVersionFlagIcon = null;
    private SLinearLayout mExitAccountLl = null;
    LoginManager<WeixinUserInfoEntity> mLoginManager;

    private STextView mSharePlatform = null;
    private SRelativeLayout mCheckUpdateRl = null;
    private STextView mCheckUpdateText = null;

    private LoadingDialog mCheckUpdateLoadingDialog = null;
    private LoadingDialog mClearCacheDialog = null;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, which is the main thread. Because of that, background threads can trigger dialog
     * and toast work with sendEmptyMessage.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_ID_SHOW_CHECK_UPDATE_LOADING_DIALOG:
                        // The dialog is created on first use and then reused by later update
                        // checks.
                        if (mCheckUpdateLoadingDialog == null) {
                            mCheckUpdateLoadingDialog = new LoadingDialog(SettingActivity.this,
                                    mHandler, getString(R.string.setting_check_updateing));
                        }
                        mCheckUpdateLoadingDialog.show();
                        break;
                    case MSG_ID_HIDE_CHECK_UPDATE_LOADING_DIALOG:
                        if (mCheckUpdateLoadingDialog != null) {
                            mCheckUpdateLoadingDialog.dismiss();
                        }
                        break;
                    case MSG_ID_SHOW_NO_UPDATE:
                        ToastUtils.show(SettingActivity.this, R.string.setting_already_new_version);
                        break;
                    case MSG_ID_SHOW_CLEAR_CACHE_DIALOG:
                        // The cache dialog is also built lazily, and repeated clears reuse the
                        // same instance.
                        if (mClearCacheDialog == null) {
                            mClearCacheDialog = new LoadingDialog(SettingActivity.this, mHandler,
                                    getString(R.string.setting_clear_caching));
                        }
                        mClearCacheDialog.show();
                        break;
                    case MSG_ID_HIDE_CLEAR_CACHE_DIALOG:
                        if (mClearCacheDialog != null) {
                            mClearCacheDialog.dismiss();
                        }
                        break;
                    case MSG_ID_SHOW_CLEAR_CACHE_SUCCEED:
                        ToastUtils.show(SettingActivity.this, R.string.setting_clear_all_cache_success);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
            }
        }
    };

    private BroadcastReceiver mDownloadVersionStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // START and PROGRESS lock the update row, while SUCCESS and FAILURE unlock it. Any
            // other action is ignored.
            if (action.equals("com.evrovan.wxhline.action.DOWNLOAD_VERSION_START")
                    || action.equals("com.evrovan.wxhline.action.DOWNLOAD_VERSION_PROGRESS")) {
                downloading();
            } else if (action.equals("com.evrovan.wxhline.action.DOWNLOAD_VERSION_SUCCESS")
                    || action.equals("com.evrovan.wxhline.action.DOWNLOAD_VERSION_FAILURE")) {
                finishDownload();
            }
        }
    };

    public static void gotoActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        init();
        registerDownloadVersionStatusReceiver();
    }

    /**
     * The share label is refreshed on every resume, so a choice made in ShareSetActivity appears
     * as soon as the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initSharePlatform();
        AnalyticsHelper.onEvent("settings_page");
    }

    /**
     * 初始化设置当前分享平台
     */
    private void initSharePlatform() {
        String platform = AppPrefs.getInstance().getShareSkillPlatform();
        // If nothing is stored, the label depends on whether the platform returned by
        // ShareSDK.getPlatform has a valid client installed. A stored value of "nothing" shows the
        // none label, and any other stored value is shown exactly as saved.
        if (TextUtils.isEmpty(platform)) {// 默认是否能发布到朋友圈
            if (ShareSDK.getPlatform("微信").isClientValid()) {
                mSharePlatform.setText("朋友圈");
            } else {
                mSharePlatform.setText("无");
            }
        } else {
            if (platform.equals("nothing")) {
                mSharePlatform.setText("无");
            } else {
                mSharePlatform.setText(platform);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onCreate, so this unregistration matches it.
        unRegisterDownloadVersionStatusReceiver();
    }

    private void registerDownloadVersionStatusReceiver() {
        IntentFilter downloadVersionFilter = new IntentFilter();
        downloadVersionFilter.addAction("com.evrovan.wxhline.action.DOWNLOAD_VERSION_START");
        downloadVersionFilter.addAction("com.evrovan.wxhline.action.DOWNLOAD_VERSION_SUCCESS");
        downloadVersionFilter.addAction("com.evrovan.wxhline.action.DOWNLOAD_VERSION_PROGRESS");
        downloadVersionFilter.addAction("com.evrovan.wxhline.action.DOWNLOAD_VERSION_FAILURE");

        registerReceiver(mDownloadVersionStatusReceiver, downloadVersionFilter);
    }

    private void unRegisterDownloadVersionStatusReceiver() {
        if (mDownloadVersionStatusReceiver != null) {
            unregisterReceiver(mDownloadVersionStatusReceiver);
        }
    }

    private void init() {
        new TitleBarBinder(this, (TitleBar) findViewById(R.id.titlebar))
                .init().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        }).setTitle(getString(R.string.setting));

        findViewById(R.id.setting_gesture_quick_share).setOnClickListener(this);

        mSharePlatform = (STextView) findViewById(R.id.setting_shared_platform);

        View fontSizeSetRt = findViewById(R.id.setting_change_font_size);
        fontSizeSetRt.setOnClickListener(this);
        // When the font size cannot be adjusted, the row and its top divider are removed. The
        // bottom divider is made INVISIBLE instead, so it keeps its space in the layout.
        if (!FontSizeHelper.isFontSizeAdjustable()) {
            fontSizeSetRt.setVisibility(View.GONE);
            findViewById(R.id.divider_setting_change_font_size_top).setVisibility(View.GONE);
            findViewById(R.id.divider_setting_change_font_size_bottom).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);

        mCheckUpdateRl = (SRelativeLayout) findViewById(R.id.setting_check_upadte);
        mCheckUpdateText = (STextView) findViewById(R.id.setting_check_upadte_title);
        mCheckUpdateRl.setOnClickListener(this);

        ClickEffectUtil.setClickEffect(mCheckUpdateRl, this);

        findViewById(R.id.setting_disclaimer).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);

        SCheckBox autoNotifyCb = (SCheckBox) findViewById(R.id.setting_auto_notify_cb);
        // The initial state is set before the listener is attached. That way, restoring the saved
        // value does not call enablePush or disablePush.
        autoNotifyCb.setChecked(AppPrefs.getInstance().isAllowPushMsg());
        autoNotifyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsHelper.onEvent("settings_page_push");
                if (isChecked) {
                    PushManager.enablePush(getApplicationContext());
                } else {
                    PushManager.disablePush(getApplicationContext());
                }
            }
        });

        mHaveNewVersionFlagIcon = (SImageView) findViewById(R.id.setting_has_new_version);

        // This check runs once when the screen opens, and its result only sets the new-version
        // badge. INVISIBLE hides the badge but keeps its space, so the row does not shift.
        VersionManager.checkVersion(this, new VersionManager.StatusCallback() {
            @Override
            public void onResult(int status) {
                if (status == VersionManager.UpdateResult.STATUS_UPDATE) {
                    mHaveNewVersionFlagIcon.setVisibility(View.VISIBLE);
                } else {
                    mHaveNewVersionFlagIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        mLoginManager = WeiXinLoginManager.getInstance();
        mExitAccountLl = (SLinearLayout) findViewById(R.id.setting_exit_account_ll);
        // The logout row appears only when a user is logged in and the login manager reports
        // support. Otherwise it takes no space.
        mExitAccountLl.setVisibility(mLoginManager.isLogin() && mLoginManager.isSupport() ? View.VISIBLE : View.GONE);
        findViewById(R.id.setting_exit_account).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitAccountDialog();

            }
        });
    }

    /**
     * 显示退出账号提示对话框
     */
    private void showExitAccountDialog() {
        try {
            CustomAlertDialog dialog = new CustomAlertDialog(SettingActivity.this);
            dialog.setMessage(R.string.setting_exit_account_hint);
            dialog.setBtnResId(R.string.exit, R.string.cancel);
            // The dialog cannot be cancelled, so the user must press one of its two buttons. Only
            // the confirm button triggers logout.
            dialog.setCancelable(false);
            dialog.setTitleBarVisible(false);
            dialog.setCallback(new CustomAlertDialog.Callback() {
                @Override
                public void onConfirm() {
                    exitAccount();
                }
            });
            dialog.show();
                    
        } catch (Exception localException) {
        }
    }

    /**
     * 退出账号
     */
    private void exitAccount() {
        // After logout, the row is hidden at once and AccountStateHelper's login-state-changed
        // flag is set to true.
        mLoginManager.logout();
        mExitAccountLl.setVisibility(View.GONE);
        AccountStateHelper.setLoginStateChanged(true);
    }

    private void exit() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only views registered with this activity as their listener reach this switch. The back
        // button and the logout row have their own listeners.
        switch (v.getId()) {
            case R.id.setting_gesture_quick_share:
                AnalyticsHelper.onEvent("settings_page_sharegesture");
                gestureQuickShare();
                break;
            case R.id.setting_change_font_size:
                AnalyticsHelper.onEvent("settings_page_textsize");
                changeFontSize();
                break;
            case R.id.setting_clear_cache:
                AnalyticsHelper.onEvent("settings_page_clearcache");
                showClearCacheAlert();
                break;
            case R.id.setting_check_upadte:
                AnalyticsHelper.onEvent("settings_page_about_update");
                checkUpdate();
                break;
            case R.id.setting_disclaimer:
                AnalyticsHelper.onEvent("settings_page_disclaimer");
                disclaimer();
                break;
            case R.id.setting_about:
                AnalyticsHelper.onEvent("settings_page_about");
                about();
                break;
            default:
                break;
        }
    }

    /**
     * 手势快速分享
     */
    private void gestureQuickShare() {
        ShareSetActivity.gotoActivity(SettingActivity.this);
    }

    private void changeFontSize() {
        FontSizeSetActivity.gotoActivity(this);
    }

    /**
     * 显示清除缓存对话框
     */
    private void showClearCacheAlert() {
        CustomAlertDialog.showDialog(SettingActivity.this,
                R.string.setting_clear_all_cache_hint, new CustomAlertDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        clearCache();
                    }
                });
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // The show message is queued on mHandler before the background task starts. Because the
        // handler processes messages in order, the hide message that follows can never be handled
        // before the show.
        mHandler.sendEmptyMessage(MSG_ID_SHOW_CLEAR_CACHE_DIALOG);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The success message is sent only after both the cache directory and the
                    // offline files are deleted without an exception; the dialog is hidden either way.
                    FileUtil.deleteFile(CacheDirs.getCacheDir());
                    // 清空离线文件
                    OfflineCacheManager.clearOfflineFiles();
                    mHandler.sendEmptyMessage(MSG_ID_HIDE_CLEAR_CACHE_DIALOG);
                    mHandler.sendEmptyMessage(MSG_ID_SHOW_CLEAR_CACHE_SUCCEED);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, the dialog is hidden but no success toast is shown.
                    mHandler.sendEmptyMessage(MSG_ID_HIDE_CLEAR_CACHE_DIALOG);
                } catch (Error e) {
                    mHandler.sendEmptyMessage(MSG_ID_HIDE_CLEAR_CACHE_DIALOG);
                }
            }
        });
    }

    /**
     * 检测版本更新
     */
    private void checkUpdate() {
        // Without a network, only a toast appears, and no dialog or version request is made.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.no_network_alert);
        } else {
            mHandler.sendEmptyMessage(MSG_ID_SHOW_CHECK_UPDATE_LOADING_DIALOG);
            VersionManager.checkUpdateWithDialog(SettingActivity.this,
                    new VersionManager.StatusCallback() {
                        @Override
                        public void onResult(int status) {
                            // The dialog is hidden whatever the status. STATUS_LATEST and
                            // STATUS_ERROR both show the already-latest toast, and other statuses
                            // show no toast here.
                            mHandler.sendEmptyMessage(MSG_ID_HIDE_CHECK_UPDATE_LOADING_DIALOG);
                            if (status == VersionManager.UpdateResult.STATUS_LATEST) {
                                mHandler.sendEmptyMessage(MSG_ID_SHOW_NO_UPDATE);
                            } else if (status == VersionManager.UpdateResult.STATUS_ERROR) {
                                mHandler.sendEmptyMessage(MSG_ID_SHOW_NO_UPDATE);
                            }
                        }
                    });
        }
    }

    /**
     * 处理下载的版本
     */
    private void downloading() {
        // While a download is running, the row is disabled and its text greyed out, so a new check
        // cannot start. finishDownload undoes all three changes.
        mCheckUpdateRl.setClickable(false);
        mCheckUpdateText.setText(R.string.setting_check_new_version_downloading);
        mCheckUpdateText.setTextColor(getResources().getColor(R.color.text_ababab));
    }

    /**
     * 处理下载版本成功或失败时的情况
     */
    private void finishDownload() {
        mCheckUpdateRl.setClickable(true);
        mCheckUpdateText.setText(R.string.setting_check_new_version);
        mCheckUpdateText.setTextColor(getResources().getColor(R.color.text_383838));
    }

    /**
     * 免责声明
     */
    private void disclaimer() {
        // The disclaimer reuses the generic WebActivity, passing a title and a bundled asset page.
        WebActivity.gotoActivity(SettingActivity.this, getString(R.string.setting_disclaimer),
                "file:///android_asset/setting/disclaimer.html");
    }

    private void about() {
        AboutActivity.gotoActivity(SettingActivity.this);
    }
}
