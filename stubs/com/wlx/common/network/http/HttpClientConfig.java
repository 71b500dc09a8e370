// Stand-in for the com.wlx.common library's HTTP client settings: holds the interceptor every request runs first.
package com.wlx.common.network.http;

import com.wlx.common.async.http.RequestInterceptor;

public class HttpClientConfig {

    private static volatile RequestInterceptor interceptor;

    public static void setInterceptor(RequestInterceptor requestInterceptor) {
        interceptor = requestInterceptor;
    }

    public static RequestInterceptor getInterceptor() {
        return interceptor;
    }
}
