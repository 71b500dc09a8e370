/*
 * Runs one platform share with static helpers. A background task prepares the ShareParams in
 * place: it shortens the page URL when asked to, appends the URL to the text for the platform
 * isSinaWeibo matches, and replaces the image URL with a short one for the two isQQorQZone
 * platforms. Back on the main thread it dismisses the loading dialog and then either shows a
 * failure toast or attaches the listener and starts platform.share.
 */
package com.evrovan.wxhline.share;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.base.widget.LoadingDialog;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.share.core.PlatformActionListener;
import com.evrovan.wxhline.share.core.ShareParams;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.ToastUtils;

public class SharePlatformController {

    private SharePlatformController() {
    }

    public static void share(final BaseActivity activity, final LoadingDialog loadingDlg, final Platform platform, final ShareParams shareParams, final PlatformActionListener listener) {
        new AsyncTask<Void, Boolean, Boolean>() {
            @Override
            protected void onPreExecute() {
                loadingDlg.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // A short page URL that comes back empty falls back to the long one. For
                // isSinaWeibo the URL is appended with no separator: text "abc" and URL u become
                // "abcu".
                if (shareParams.isNeedTinyUrl()) {
                    String tinyUrl = TinyUrlApi.getTinyUrl(activity, shareParams.getUrl());
                    if (TextUtils.isEmpty(tinyUrl)) {
                        tinyUrl = shareParams.getUrl();
                    }
                    shareParams.setUrl(tinyUrl);
                    if (isSinaWeibo(platform)) {
                        shareParams.setText(shareParams.getText() + tinyUrl);
                    }
                } else if (isSinaWeibo(platform)) {
                    shareParams.setText(shareParams.getText() + shareParams.getUrl());
                }
                // Unlike the page URL, a failed short image URL aborts the share (false), and
                // onPostExecute then shows a toast.
                if (isQQorQZone(platform)) {
                    String tinyImgUrl = TinyUrlApi.getImageTinyUrl(activity, shareParams.getImageUrl());
                    if (TextUtils.isEmpty(tinyImgUrl)) {
                        return false;
                    }
                    shareParams.setImageUrl(tinyImgUrl);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                loadingDlg.dismiss();
                if (!success) {
                    toastGetTinyUrlFailed(activity);
                } else {
                    platform.setPlatformActionListener(listener);
                    platform.triggerOnSelected(1);
                    platform.share(activity, shareParams, new Platform.OnPrepareCompletedListener() {

                        @Override
                        public void onPrepareStart() {
                        }

                        @Override
                        public void onPrepareCompleted(Throwable error) {
                            // Dismissed again when preparation completes. Only a preparation error
                            // is reported here, as a toast.
                            loadingDlg.dismiss();
                            if (error != null) {
                                error.printStackTrace();
                                toastParepareShareFailed(activity);
                            }
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Matches by exact name against the same literals that ShareUtils.initShare uses as map keys,
     * so the two files must stay in step.
     */
    private static boolean isQQorQZone(Platform platform) {
        return platform.getName().equals("QQ") || platform.getName().equals("QQ\u7a7a\u95f4");
    }

    private static boolean isSinaWeibo(Platform platform) {
        return platform.getName().equals("\u65b0\u6d6a\u5fae\u535a");
    }


    /**
     * Picks the no-network message when offline and the generic failure message otherwise.
     * toastParepareShareFailed below picks the same two messages.
     */
    public static void toastGetTinyUrlFailed(Context ctx) {
        if (!NetworkUtil.isNetworkAvailable(ctx)) {
            ToastUtils.show(ctx, ctx.getString(R.string.network_no_alert));
        } else {
            ToastUtils.show(ctx, ctx.getString(R.string.share_fail));
        }
    }

    private static void toastParepareShareFailed(Context ctx) {
        if (!NetworkUtil.isNetworkAvailable(ctx)) {
            ToastUtils.show(ctx, ctx.getString(R.string.network_no_alert));
        } else {
            ToastUtils.show(ctx, ctx.getString(R.string.share_fail));
        }
    }
}
