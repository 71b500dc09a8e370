package com.evrovan.wxhline.offline;

import com.evrovan.wxhline.base.http.FailedInfo;

// Result of OfflinePageLoader.loadPage: exactly one of the two is called.
public interface PageLoadCallback {
    void onLoaded(String content, String url);

    void onFailed(FailedInfo failedInfo, String method, String url);
}
