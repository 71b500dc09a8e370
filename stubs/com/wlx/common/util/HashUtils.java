// Stand-in for the com.wlx.common utility library: the string hash used for keys and ids (MD5 hex).
package com.wlx.common.util;

public class HashUtils {

    public static String hash(String s) {
        return Md5Utils.md5(s);
    }
}
