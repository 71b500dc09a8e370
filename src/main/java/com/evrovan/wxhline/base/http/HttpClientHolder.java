/*
 * Holds one shared HttpRequestClient using the holder-class idiom: the JVM initialises
 * SingletonHolder, and with it the client, on the first getInstance call.
 */
package com.evrovan.wxhline.base.http;

import com.wlx.common.async.http.client.HttpRequestClient;

public class HttpClientHolder {

    private HttpRequestClient client = new HttpRequestClient();

    public static HttpRequestClient getInstance() {
        return SingletonHolder.INSTANCE.getClient();
    }

    private static class SingletonHolder {

        private static final HttpClientHolder INSTANCE = new HttpClientHolder();
    }

    private HttpClientHolder() {
    }

    public HttpRequestClient getClient() {
        return client;
    }
}
