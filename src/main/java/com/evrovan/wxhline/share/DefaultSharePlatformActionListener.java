/*
 * Implements every PlatformActionListener callback. Success is only logged; an error or an
 * exception shows the same share-failed toast; a cancel shows its own toast; a selection is
 * ignored. Screens can subclass it to override single callbacks.
 */
package com.evrovan.wxhline.share;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.share.core.PlatformActionListener;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.util.ToastUtils;

import java.util.HashMap;

// A share's result as most screens take it: a cancel or a failure is toasted.
public class DefaultSharePlatformActionListener implements PlatformActionListener {

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Logger.d("share", platform.getName() + " share complete");
    }

    @Override
    public void onError(Platform platform, int action, int errorCode, String errorMsg) {
        Logger.e(platform.getName() + " share error " + errorCode + ": " + errorMsg);
        // Uses the application context, so the toast does not depend on the sharing screen still
        // being alive.
        ToastUtils.show(WxhlineApplication.getInstance(), R.string.share_fail);
    }

    @Override
    public void onException(Platform platform, int action, Throwable throwable) {
        // Prints to standard error rather than through the app's Logger, then shows the same
        // failure toast as onError.
        throwable.printStackTrace();
        ToastUtils.show(WxhlineApplication.getInstance(), R.string.share_fail);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtils.show(WxhlineApplication.getInstance(), R.string.share_cancel);
    }

    @Override
    public void onSelected(Platform platform, int position) {
    }
}
