/*
 * Sets up a CustomAlertDialog with install and later buttons. setVersionBean supplies both the
 * message and the apk path that confirm installs, so it must be called before the dialog is shown.
 */
package com.evrovan.wxhline.update;

import android.app.Activity;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.utils.AppUtils;

/**
 * Offers to install a version whose apk is already downloaded.
 */
public class InstallDialog extends CustomAlertDialog {

    private final Activity mActivity;
    private VersionBean mVersionBean;

    public InstallDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setTitle(R.string.update_install_title);
        setBtnResId(R.string.update_install, R.string.update_later);
        setCallback(new Callback() {
            @Override
            public void onConfirm() {
                // The app exits before the installer opens; installApk adds
                // FLAG_ACTIVITY_NEW_TASK, which makes starting from the application context valid
                // after the exit.
                WxhlineApplication.getInstance().exitApp();
                AppUtils.installApk(mActivity.getApplicationContext(), mVersionBean.getApkPath());
            }
        });
    }

    public void setVersionBean(VersionBean bean) {
        mVersionBean = bean;
        setMessage(mActivity.getString(R.string.update_install_message, bean.getVersionName()));
    }
}
