/*
 * Callback for the config request. A successful answer is handed to AdManager, which applies it at
 * once and saves it; a failure is only logged.
 */
package com.evrovan.wxhline.config;

import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.model.BookInfo;
import com.evrovan.wxhline.utils.Logger;

// Answer of the config request sent at start: the new config goes to AdManager.
public class BaseConfigRequest extends HttpCallback<BookInfo> {

    @Override
    public void onSuccess(BookInfo info) {
        Logger.debug("BaseConfigRequest -> onSuccess.");
        AdManager.getInstance().setConfig(info);
    }

    @Override
    public void onFailure(FailedInfo failedInfo) {
        // Nothing else happens on failure, so AdManager keeps whatever it loaded from the
        // preferences, or has no config at all.
        Logger.debug("BaseConfigRequest -> onFailure : " + failedInfo);
    }
}
