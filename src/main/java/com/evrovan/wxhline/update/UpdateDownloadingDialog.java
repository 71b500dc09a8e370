/*
 * Ties a VersionManager download to a progress dialog that can't be dismissed. show starts the
 * download, and callbacks from the download thread are moved to the main thread through mHandler
 * before they touch any view. Success dismisses the dialog, exits the app and opens the installer;
 * failure reveals a retry button that runs the same download again. setNewVersionBean must be
 * called before show, since download reads mVersionBean.
 */
package com.evrovan.wxhline.update;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.utils.AppUtils;

/**
 * Downloads a forced update while showing its progress; installs it when done, offers a retry on
 * failure. It can't be closed.
 */
public class UpdateDownloadingDialog extends Dialog {

    private final BaseActivity mActivity;
    /**
     * Bound to the main looper so the callbacks' view updates run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mTvState;
    private final ProgressBar mProgressBar;
    /**
     * Hidden at the start of each attempt and shown only on failure, so it can't start a second
     * download while one is running.
     */
    private final View mBtnRetry;
    private VersionBean mVersionBean;

    public UpdateDownloadingDialog(BaseActivity activity) {
        super(activity, R.style.dialog);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_downloading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mTvState = (TextView) findViewById(R.id.tv_update_downloading);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_update_downloading);
        mBtnRetry = findViewById(R.id.btn_update_retry);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    public void setNewVersionBean(VersionBean bean) {
        mVersionBean = bean;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the dialog is visible during the download; each show starts a
        // new download.
        download();
    }

    private void download() {
        // Resets all three views, so a retry starts from zero rather than from the failed
        // attempt's state.
        mBtnRetry.setVisibility(View.GONE);
        mTvState.setText(R.string.update_downloading);
        mProgressBar.setProgress(0);
        // The callbacks come on the download thread.
        VersionManager.downloadNewVersion(mVersionBean, new VersionManager.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(final int progress, final int max) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Long arithmetic avoids overflow on large files; e.g. 512 of 2048 gives
                        // 25, and a max of 0 or less gives 0.
                        int percent = max > 0 ? (int) (progress * 100L / max) : 0;
                        mProgressBar.setProgress(percent);
                        mTvState.setText(mActivity.getString(R.string.update_download_progress, percent));
                    }
                });
            }

            @Override
            public void onSuccess(final String path) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the app exits, so the dialog's window is removed while
                        // its Activity is still alive.
                        dismiss();
                        // The same order as InstallDialog: exit the app first, then hand the apk
                        // to the installer with the application context.
                        WxhlineApplication.getInstance().exitApp();
                        AppUtils.installApk(mActivity.getApplicationContext(), path);
                    }
                });
            }

            @Override
            public void onFailure() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bar keeps its last value; only the text and the retry button change.
                        mTvState.setText(R.string.update_download_failed);
                        mBtnRetry.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
