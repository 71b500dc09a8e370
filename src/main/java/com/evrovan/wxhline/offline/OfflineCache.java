/*
 * Maps string keys to stored file paths: check, store, look up.
 */
package com.evrovan.wxhline.offline;

public interface OfflineCache {
    boolean isCached(String key);

    boolean store(String key, String filePath);

    String getFilePath(String key);
}
