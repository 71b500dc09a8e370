// Stand-in for the com.wlx.common library's request interceptor, run before each request is sent.
package com.wlx.common.async.http;

public interface RequestInterceptor {

    void intercept() throws InterceptorException;
}
