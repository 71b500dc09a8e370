/*
 * Both public methods make one GET request to the tiny-url prefix from SearchUrls, with the link
 * URL-encoded as its tail. They return the trimmed reply body when the status is 200 and the body
 * is not empty. Any other status, an empty body, or any exception falls back to returning the link
 * that was passed in.
 */
package com.evrovan.wxhline.share;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.util.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// Shortens links through the search host's /gettiny service. Blocking: callers run it off the main thread.
public class TinyUrlApi {

    /**
     * Applies to connecting and to reading alike, so one call can wait up to about 20 seconds.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private TinyUrlApi() {
    }

    /**
     * The short link, or the given one when shortening fails.
     */
    public static String getTinyUrl(Context context, String url) {
        return requestTinyUrl(url);
    }

    /**
     * The short link of an image, or the given one when shortening fails.
     */
    public static String getImageTinyUrl(Context context, String imageUrl) {
        return requestTinyUrl(imageUrl);
    }

    // The reply is the short link as plain text.
    private static String requestTinyUrl(String url) {
        HttpURLConnection connection = null;
        try {
            // The whole link is encoded, for example "a b&c" becomes "a+b%26c", so the link's own
            // query cannot mix with the service's.
            connection = (HttpURLConnection) new URL(SearchUrls.getTinyUrlPrefix() + URLEncoder.encode(url, "UTF-8")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    // trim removes a trailing newline or spaces around the reply.
                    String tinyUrl = StreamUtils.readString(in, "UTF-8").trim();
                    if (!TextUtils.isEmpty(tinyUrl)) {
                        return tinyUrl;
                    }
                } finally {
                    // The stream is closed even when the body turns out empty; the connection
                    // itself is released in the outer finally.
                    in.close();
                }
            }
        } catch (Exception e) {
            Logger.e("get tiny url failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached on every failure path: a status other than 200, an empty body, or a caught
        // exception.
        return url;
    }
}
