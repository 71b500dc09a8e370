/*
 * Gives paths under the app's cache dir as strings ending in a separator.
 */
package com.evrovan.wxhline.utils;

import com.evrovan.wxhline.app.WxhlineApplication;

import java.io.File;

// Cache folders of the app.
public class CacheDirs {

    /**
     * The app's cache dir, ending with a separator so a file name can be appended.
     */
    public static String getCacheDir() {
        // Needs the application instance to exist already, since its cache dir is read on every
        // call.
        return WxhlineApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * Where the image loader keeps its "key.0" files: the app starts it on getCacheDir().
     */
    public static String getImageCacheDir() {
        return getCacheDir();
    }

    public static boolean fileExists(String path) {
        // False both for a missing path and for a directory.
        return new File(path).isFile();
    }
}
