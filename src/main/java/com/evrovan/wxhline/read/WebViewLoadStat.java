package com.evrovan.wxhline.read;

import android.os.SystemClock;

import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.widget.webview.CustomWebView;
import com.evrovan.wxhline.offline.OfflineUrlUtils;
import com.evrovan.wxhline.utils.Logger;

import java.util.HashMap;

// Reports how an article page loads: the time from start to finish, whether it came through the local proxy, and its errors.
public class WebViewLoadStat {
    private long mStartTime = -1;
    private int mErrorCode;

    public void onPageStarted(String url) {
        if (CustomWebView.isAboutBlank(url)) {
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        mErrorCode = 0;
    }

    public void onReceivedError(String url, int errorCode, String description) {
        mErrorCode = errorCode;
        Logger.debug("page load error, url = " + url + ", code = " + errorCode + ", " + description);
        AnalyticsHelper.onEventWithParam("reading_page_load_error", "code", "" + errorCode);
    }

    public void onPageFinished(String url) {
        if (mStartTime < 0 || CustomWebView.isAboutBlank(url)) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        mStartTime = -1;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("result", mErrorCode == 0 ? "success" : "fail");
        params.put("proxy", OfflineUrlUtils.isLocalServerUrl(url) ? "1" : "0");
        AnalyticsHelper.onEventDuration("reading_page_load_time", params, duration);
    }
}
