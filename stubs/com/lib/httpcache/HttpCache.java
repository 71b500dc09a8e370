// Stand-in for the com.lib.httpcache library: an HTTP cache kept in a directory.
package com.lib.httpcache;

import java.io.File;

public class HttpCache {

    private final File mDir;

    public HttpCache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }
}
