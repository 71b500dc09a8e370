/*
 * Shows the blocking signature warning when the update answer asks for it. needsCheck decides from
 * the VersionBean, and setVersionBean must be called before the button can be pressed, because the
 * button reads its download address. Pressing the button sends the address to whatever app views
 * it, then ends this app.
 */
package com.evrovan.wxhline.update;

import android.content.Intent;
import android.net.Uri;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;

/**
 * Tells the user that this build's signature is not the official one. The dialog can't be closed;
 * its only button opens the official download and leaves the app.
 */
public class DefenseChecker {

    private final BaseActivity mActivity;
    /**
     * Read only when the button is pressed; it must be set by then, or getDownloadUrl is called on
     * null.
     */
    private VersionBean mVersionBean;

    public DefenseChecker(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * The server's update answer asks for the signature check with control 1.
     */
    public boolean needsCheck(VersionBean bean) {
        // Any other value skips the dialog, including the 0 of a bean whose control was never set.
        return bean.getControl() == 1;
    }

    public void setVersionBean(VersionBean bean) {
        mVersionBean = bean;
    }

    public void showDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
        dialog.setMessage(R.string.update_defense_message);
        // The cancel text is set and then the button is removed, so the download button is the
        // only way out.
        dialog.setBtnResId(R.string.update_defense_download, R.string.cancel);
        dialog.removeCancelBtn();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new CustomAlertDialog.Callback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionBean.getDownloadUrl()));
                // The viewer runs in its own task, apart from the app that is about to exit.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                // The intent is already sent before the app exits.
                mActivity.exitApp();
            }
        });
        dialog.show();
    }
}
