/*
 * Maps a resource path under /wxpage/, such as js/a.js, to a downloaded file through the
 * offline_cache table. store replaces any earlier row for the key. Lookups count a key as cached
 * only while its file still exists. readText and openStream return the file's content, or null
 * when it is not cached. clearOfflineFiles removes the whole offline directory and the rows of
 * both offline tables.
 */
package com.evrovan.wxhline.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.utils.CacheDirs;
import com.wlx.common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * 离线资源缓存: the /wxpage/ scripts, styles and images of offline pages, keyed by their path under /wxpage/
 */
public class OfflineCacheManager implements OfflineCache {

    /**
     * Each row pairs a unique cacheKey (the path after /wxpage/) with the absolute file that holds
     * it.
     */
    private static final String TABLE_NAME = "offline_cache";
    private static final String FLD_KEY = "cacheKey";
    private static final String FLD_FILE = "filePath";

    public static String createTableSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(FLD_KEY).append(" TEXT UNIQUE,");
        sql.append(FLD_FILE).append(" TEXT");
        sql.append(")");
        return sql.toString();
    }

    /**
     * Where offline pages and resources are kept; ends with a separator.
     */
    static String getOfflineDir() {
        // Both pages/ and res/ live under this directory, so deleting it removes every offline
        // file at once.
        return CacheDirs.getCacheDir() + "offline" + File.separator;
    }

    /**
     * 清空离线文件: every offline page and resource, with their records
     */
    public static void clearOfflineFiles() {
        // Files are deleted first and then both tables are emptied, so no row is left pointing at
        // a deleted file.
        FileUtil.deleteFile(getOfflineDir());
        OfflinePageTable.clear();
        DatabaseManager.getInstance().deleteRows(TABLE_NAME, null, null);
    }

    @Override
    public boolean isCached(String key) {
        // Goes through getFilePath, so a row whose file has been deleted counts as not cached, and
        // OfflineManager downloads the resource again.
        return getFilePath(key) != null;
    }

    @Override
    public boolean store(String key, String filePath) {
        // Deletes first because cacheKey is UNIQUE; without this, storing a path a second time
        // would fail to insert.
        DatabaseManager.getInstance().deleteRows(TABLE_NAME, FLD_KEY + "=?", new String[] {key});
        ContentValues cv = new ContentValues();
        cv.put(FLD_KEY, key);
        cv.put(FLD_FILE, filePath);
        return DatabaseManager.getInstance().insertRow(TABLE_NAME, cv);
    }

    /**
     * The file stored for key, or null when there is none or it is gone.
     */
    @Override
    public String getFilePath(String key) {
        Cursor c = null;
        try {
            c = DatabaseManager.getDefaultOperator().query(TABLE_NAME, new String[] {FLD_FILE},
                    FLD_KEY + "=?", new String[] {key}, null, null, null);
            // The file check covers rows that outlived their file, for example after the cache
            // directory was cleared by other means.
            if (c != null && c.moveToFirst() && CacheDirs.fileExists(c.getString(0))) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public String readText(String key) {
        String path = getFilePath(key);
        if (path == null) {
            return null;
        }
        try {
            // Reads the whole file at once and decodes it as UTF-8, so this suits only text
            // resources such as scripts and styles.
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public InputStream openStream(String key) {
        String path = getFilePath(key);
        if (path == null) {
            return null;
        }
        try {
            // The caller owns the returned stream and must close it; any failure to open the file
            // gives null, as a missing key does.
            return new FileInputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
