/*
 * Prompts for an optional update. canShow decides from AppPrefs whether to offer a version, and
 * setVersionBean fills the message and keeps the bean for the listeners. Each dismissal records
 * the version code and today's date, so canShow holds back that same version for the rest of the
 * day. Confirm passes the download to VersionManager.downloadAndNotify, whose progress appears as
 * a notification.
 */
package com.evrovan.wxhline.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.wlx.common.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Offers a new version. "Update now" downloads it with a notification; once closed, the automatic
 * check offers the same version again on a later day only.
 */
public class UpdateNoticeDialog extends CustomAlertDialog {

    private final Activity mActivity;
    private VersionBean mVersionBean;

    public UpdateNoticeDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setTitle(R.string.update_new_version_title);
        setBtnResId(R.string.update_now, R.string.update_later);
        setCallback(new Callback() {
            @Override
            public void onConfirm() {
                ToastUtils.show(mActivity, R.string.update_download_started);
                // The application context is passed because the download can outlast this dialog
                // and its Activity.
                VersionManager.downloadAndNotify(mActivity.getApplicationContext(), mVersionBean);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // mVersionBean must be set before the dialog can be dismissed, since it is read
                // here.
                AppPrefs.getInstance().setVersionUpdateOnlineVersionCode(mVersionBean.getVersionCode());
                AppPrefs.getInstance().setVersionUpdateLastCancelTime(today());
            }
        });
    }

    /**
     * False on the day this version was last offered.
     */
    public static boolean canShow(VersionBean bean) {
        AppPrefs prefs = AppPrefs.getInstance();
        // E.g. with code 120 stored and today's date as the cancel time, bean 120 gives false,
        // bean 121 gives true whatever the date, and bean 120 gives true again the next day.
        return prefs.getVersionUpdateOnlineVersionCode() != bean.getVersionCode()
                || !today().equals(prefs.getVersionUpdateLastCancelTime(""));
    }

    public void setVersionBean(VersionBean bean) {
        mVersionBean = bean;
        StringBuilder message = new StringBuilder(mActivity.getString(R.string.update_version_info, bean.getVersionName()));
        if (!TextUtils.isEmpty(bean.getContent())) {
            message.append('\n').append(bean.getContent().trim());
        }
        // The size is shown exactly as the server sent it, without formatting.
        if (!TextUtils.isEmpty(bean.getFileSize())) {
            message.append('\n').append(mActivity.getString(R.string.update_file_size, bean.getFileSize()));
        }
        setMessage(message.toString());
    }

    public void showDialog() {
        show();
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so stored and compared dates match on every device;
        // the device's time zone applies, so the day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
