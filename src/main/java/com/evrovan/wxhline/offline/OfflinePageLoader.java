/*
 * Gets a transcoded page's HTML and hands it to exactly one callback. When asked, it first tries
 * the stored copy by article key. Otherwise it needs a network connection and a response below
 * 400. Non-empty HTML is written under pages/ and recorded in OfflinePageTable before the callback
 * runs. open and writeFile are also used by OfflineManager for resource downloads.
 */
package com.evrovan.wxhline.offline;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.util.Md5Utils;
import com.wlx.common.util.NetworkUtil;
import com.wlx.common.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Loads transcoded article pages (.../wxpage/tc.php?url=<article link>): from the offline store when
 * asked and present, otherwise from the server, storing what it gets. Pages are stored under the
 * article link, so a page stays the same page whatever else its tc.php link carries.
 */
public class OfflinePageLoader {

    /**
     * Used for both the connect timeout and the read timeout, so a slow server can hold the single
     * download thread for about 15 s per stage.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Runs on the calling thread and always ends in exactly one callback call.
     */
    public void loadPage(Context context, String url, boolean useStore, PageLoadCallback callback) {
        // The same key is used for the lookup and the save, so a page saved through one tc.php
        // link is found through another link for the same article.
        String key = pageKey(url);
        if (useStore) {
            String stored = readStored(key);
            if (stored != null) {
                Logger.debug("offline page from store, url = " + url);
                callback.onLoaded(stored, url);
                return;
            }
        }
        // Checked only after the store, so a stored page still loads with no network.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callback.onFailed(FailedInfo.networkError(new IOException("network not connected")), "GET", url);
            return;
        }
        String content;
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            int code = conn.getResponseCode();
            // Any code from 400 up counts as a failure and nothing is read or saved; redirects and
            // other codes below 400 go on to read the body.
            if (code >= 400) {
                Logger.warn("transcode failed, code = " + code + ", url = " + url);
                callback.onFailed(FailedInfo.httpError(code), "GET", url);
                return;
            }
            content = StreamUtils.readString(conn.getInputStream(), "utf-8");
        } catch (IOException e) {
            callback.onFailed(FailedInfo.networkError(e), "GET", url);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // An empty page is passed to onLoaded but not stored, so the next load with the store
        // tries the server again.
        if (!TextUtils.isEmpty(content)) {
            try {
                // The MD5 of the article key names the file, so a new save for the same article
                // overwrites the old file.
                String file = OfflineCacheManager.getOfflineDir() + "pages" + File.separator + Md5Utils.md5(key) + ".html";
                writeFile(file, content.getBytes("UTF-8"));
                OfflinePageTable.save(key, file, System.currentTimeMillis());
            } catch (IOException e) {
                // A failed save is only logged, and the content still goes to onLoaded.
                Logger.error("save offline page failed: " + e);
            }
        }
        callback.onLoaded(content, url);
    }

    boolean isStored(String url) {
        return readStored(pageKey(url)) != null;
    }

    private static String pageKey(String url) {
        String article = Uri.parse(url).getQueryParameter("url");
        return TextUtils.isEmpty(article) ? url : article;
    }

    /**
     * A row whose file cannot be read reads as not stored; the row is left in place.
     */
    private static String readStored(String key) {
        String file = OfflinePageTable.queryFile(key);
        if (file == null) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // Caches are turned off so every fetch, forced or not, reaches the server.
        conn.setUseCaches(false);
        return conn;
    }

    static void writeFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        // Creates pages/ or res/ under the offline directory on first use, since clearOfflineFiles
        // may have removed them.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
