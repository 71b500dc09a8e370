/*
 * Queues offline downloads of transcoded article pages on one daemon thread. For each article it
 * asks OfflinePageLoader for the page with the store skipped. On success it starts loading every
 * absolute image through ImageLoadManager and fetches each /wxpage/ js, css or image path not yet
 * in OfflineCacheManager. start queues the removal of pages older than three days onto the same
 * thread, so the cleanup runs before any download queued after it.
 */
package com.evrovan.wxhline.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.listener.ImageLoadListener;
import com.wlx.common.util.Md5Utils;
import com.wlx.common.util.StreamUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 离线下载: fetches article pages ahead of time, with their images (into the image cache) and their
 * /wxpage/ scripts and styles (into the resource cache), so that ReadHttpService can serve them offline.
 */
public class OfflineManager {

    /**
     * 3 * 24 * 3600 * 1000 = 259,200,000 ms, which is three days; the L suffix makes the product a
     * long.
     */
    private static final long PAGE_MAX_AGE_MS = 3 * 24 * 3600 * 1000L;
    private static final Pattern WXPAGE_RESOURCE = Pattern.compile(
            "(?:src|href)\\s*=\\s*[\"'](?:https?://[^/\"']+)?/wxpage/((?:js|css|images)/[^\"'?#]+)", Pattern.CASE_INSENSITIVE);

    private static final OfflineManager instance = new OfflineManager();
    private static final OfflinePageLoader pageLoader = new OfflinePageLoader();
    private static final OfflineCacheManager resourceCache = new OfflineCacheManager();

    // One page at a time, in the order asked.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "OfflineManager");
            t.setDaemon(true);
            return t;
        }
    });

    public static OfflineManager getInstance() {
        return instance;
    }

    public static OfflinePageLoader getPageLoader() {
        return pageLoader;
    }

    public static OfflineCacheManager getResourceCache() {
        return resourceCache;
    }

    /**
     * 清理过期的离线页面
     */
    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Removes the rows first and then deletes the listed files; a file that is already
                // gone is skipped without error.
                for (String file : OfflinePageTable.deleteSavedBefore(System.currentTimeMillis() - PAGE_MAX_AGE_MS)) {
                    new File(file).delete();
                }
            }
        });
    }

    /**
     * Downloads the article at url in the background. Unless force, an article already stored is
     * left alone. callback may be null.
     */
    public void download(Context context, String url, final boolean force, final PageLoadCallback callback) {
        // The queued task keeps only the application context, so a screen that asks for a download
        // is not held until its turn comes.
        final Context appContext = context.getApplicationContext();
        final String pageUrl;
        try {
            // The article link is URL-encoded into the url parameter, and
            // OfflinePageLoader.pageKey later decodes it back as the storage key.
            pageUrl = SearchUrls.getBaseHost() + "/wxpage/tc.php?url=" + URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The check runs on the executor thread, so a page stored by an earlier queued
                // download counts as stored here.
                if (!force && pageLoader.isStored(pageUrl)) {
                    return;
                }
                // useStore is false so a forced or new download always goes to the server.
                // loadPage runs and calls back on this executor thread.
                pageLoader.loadPage(appContext, pageUrl, false, new PageLoadCallback() {
                    @Override
                    public void onLoaded(String content, String url) {
                        // Assets are fetched before the caller hears of success, so on return the
                        // page's scripts and styles are already cached, while image loading has
                        // only been started.
                        downloadImages(content);
                        downloadResources(content);
                        if (callback != null) {
                            callback.onLoaded(content, url);
                        }
                    }

                    @Override
                    public void onFailed(FailedInfo failedInfo, String method, String url) {
                        Logger.debug("offline download failed, " + failedInfo + ", url = " + url);
                        if (callback != null) {
                            callback.onFailed(failedInfo, method, url);
                        }
                    }
                });
            }
        });
    }

    private void downloadImages(String content) {
        for (String image : OfflineUrlUtils.getImageLinks(content)) {
            ImageLoadManager.getInstance().loadImage(image, null, false, new ImageLoadListener() {
                @Override
                public boolean onFileLoaded(FileDescriptor fileDescriptor) {
                    return true;
                }

                @Override
                public boolean onImageLoaded(ImageView view, Bitmap bitmap, ImageLoadListener.LoadSource type) {
                    return true;
                }
            });
        }
    }

    private void downloadResources(String content) {
        Matcher m = WXPAGE_RESOURCE.matcher(content);
        while (m.find()) {
            String path = m.group(1);
            // Paths that repeat on a page or appear on an earlier page are fetched only once.
            if (resourceCache.isCached(path)) {
                continue;
            }
            HttpURLConnection conn = null;
            try {
                conn = OfflinePageLoader.open(SearchUrls.getBaseHost() + "/wxpage/" + path);
                byte[] data = StreamUtils.readStream(conn.getInputStream());
                // The file name is the MD5 of the path, so paths with slashes become flat names
                // under res/.
                String file = OfflineCacheManager.getOfflineDir() + "res" + File.separator + Md5Utils.md5(path);
                OfflinePageLoader.writeFile(file, data);
                resourceCache.store(path, file);
            } catch (IOException e) {
                // A failed resource is logged and skipped, the loop goes on with the next match,
                // and the page still counts as loaded.
                Logger.warn("offline resource download failed, path = " + path + ", " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
