/*
 * Fails the interception step by throwing InterceptorException when the application context
 * reports that no network is available.
 */
package com.evrovan.wxhline.base.http;

import com.evrovan.wxhline.app.WxhlineApplication;
import com.wlx.common.async.http.InterceptorException;
import com.wlx.common.async.http.RequestInterceptor;
import com.wlx.common.util.NetworkUtil;

/**
 * 检查当前系统是否有网络。
 */
public class NetworkCheckInterceptor implements RequestInterceptor {

    @Override
    public void intercept() throws InterceptorException {

        if (!NetworkUtil.isNetworkAvailable(WxhlineApplication.getInstance())) {
            throw new InterceptorException();
        }
    }
}
