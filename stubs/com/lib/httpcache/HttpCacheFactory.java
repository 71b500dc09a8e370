// Stand-in for the com.lib.httpcache library: creates the app's HTTP cache under its cache directory.
package com.lib.httpcache;

import android.content.Context;

import java.io.File;

public class HttpCacheFactory {

    public static HttpCache create(Context context) {
        return new HttpCache(new File(context.getCacheDir(), "http"));
    }
}
