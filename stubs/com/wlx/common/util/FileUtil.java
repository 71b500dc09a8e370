// Stand-in for the com.wlx.common utility library: file removal.
package com.wlx.common.util;

import java.io.File;

public class FileUtil {

    /** Deletes the file, or the directory with everything under it. */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
