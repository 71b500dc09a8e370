// Stand-in for the com.wlx.common image cache library: the disk-cache key of an image URL.
package com.wlx.common.imagecache;

import com.wlx.common.util.HashUtils;

public class CacheKeyGenerator {

    /** The image is cached in the file named key + ".0" under the cache directory. */
    public static String generateKey(String url) {
        return HashUtils.hash(url);
    }
}
