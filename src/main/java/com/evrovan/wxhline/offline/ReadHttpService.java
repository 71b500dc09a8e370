/*
 * Runs a local HTTP server inside an Android Service and serves article pages, their scripts,
 * styles and images, and their API calls from it. A bound client gets a LocalBinder whose
 * rewriteHost points a URL at this server. onCreate registers handlers that serve images through
 * the image loader, forward API calls to the base host, and load transcoded pages through the
 * offline page loader, rewriting their image links back to this server. Other /wxpage resources
 * come from the resource cache or the network. onDestroy stops the server.
 */
package com.evrovan.wxhline.offline;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrovan.wxhline.read.server.HttpServerBase.HttpRequestInfo;
import com.evrovan.wxhline.read.server.HttpServerBase.HttpResponse;
import com.evrovan.wxhline.read.server.HttpServerBase.HttpResponse.Status;
import com.evrovan.wxhline.read.server.LocalHttpServer;
import com.evrovan.wxhline.read.server.LocalHttpServer.RequestHandler;
import com.evrovan.wxhline.read.server.ResponseFactory;
import com.evrovan.wxhline.utils.CacheDirs;
import com.evrovan.wxhline.utils.Logger;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.wlx.common.imagecache.CacheKeyGenerator;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.listener.ImageLoadListener;
import com.wlx.common.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

public class ReadHttpService extends Service {

    /**
     * Null until onCreate. Handlers and LocalBinder read it when they run, not when they are
     * created.
     */
    LocalHttpServer proxyServer;
    
    private OfflinePageLoader pageLoader;

    public class LocalBinder extends Binder {
        /**
         * Replaces the first "//authority" with "//localhost:port" and leaves the path and query
         * as they are. Example: with port 41234, a URL for host h and path /wxpage/a becomes the
         * same URL on localhost:41234. If the server is absent or not alive, the URL is returned
         * unchanged.
         */
        public String rewriteHost(String url) {
            if (proxyServer != null && proxyServer.isAlive()) {
                url = url.replaceFirst("\\/\\/[^/]+", "//localhost:" + proxyServer.getListeningPort());
            }
            return url;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Repeats the request at the remote URL using the incoming method but sends no body and no
     * request headers. Text is read as UTF-8 and returned with the given type; other content is
     * read as bytes with a null type. Returns createEmpty for a null stream, and null after any
     * exception or OutOfMemoryError.
     */
    private HttpResponse requestRemote(String url, String type, boolean isTxt, HttpRequestInfo request) {
        HttpURLConnection conn = null;
        try {
            URL realURL = new URL(url);
            conn = (HttpURLConnection) realURL.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setRequestMethod(request.getMethod().name());
            conn.connect();
            InputStream in = conn.getInputStream();
            if (in == null) {
                return ResponseFactory.createEmpty();
            }
            if (isTxt) {
                String s = StreamUtils.readString(in, "utf-8");
                Logger.debug("response, url = " + url + ", result = " + s);
                return ResponseFactory.create(type, s);
            } else {
                return ResponseFactory.create(null, StreamUtils.readStream(in));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            System.gc();
        } finally {
            if (conn != null) {
                try {
                    // Closes the input stream and disconnects; if closing throws IOException, it
                    // still disconnects.
                    if (conn.getInputStream() != null) {
                        conn.getInputStream().close();
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    conn.disconnect();
                }
            }
        }
        return null;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        pageLoader = OfflineManager.getPageLoader();
        // Built with port 0; the real port is always read back through getListeningPort.
        proxyServer = new LocalHttpServer(0);
        
        
        // 从图片缓存获取图片
        proxyServer.get("/dllocalimg.*", new RequestHandler() {

            @Override
            public HttpResponse handle(HttpRequestInfo request) {
                // Rebuilds the local URL exactly as the client requested it, query included, so
                // toImageUri can derive the image uri from it.
                String orginUrl = "http://localhost:" + proxyServer.getListeningPort() + request.getUri();
                if (!TextUtils.isEmpty(request.getQueryString())) {
                    orginUrl += "?" + request.getQueryString();
                }

                Logger.debug("request image, url = " + orginUrl + ", threadid = " + Thread.currentThread().getId());
                final String uri = OfflineUrlUtils.toImageUri(orginUrl);
                class ImageHolder {
                    InputStream stream;
                }
                final ImageHolder holder = new ImageHolder();
                // The load runs on this thread, so holder.stream is read right after loadImage
                // returns; it stays null when the image could not be loaded or read.
                ImageLoadManager.getInstance().loadImage(uri, null, false, new ImageLoadListener() {

                    @Override
                    public boolean onFileLoaded(FileDescriptor fileDescriptor) {
                        FileInputStream fis = new FileInputStream(fileDescriptor);
                        try {
                            byte[] data = StreamUtils.readStream(fis);
                            holder.stream = new ByteArrayInputStream(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean onImageLoaded(ImageView view, Bitmap bitmap, ImageLoadListener.LoadSource type) {
                        // Reads the bytes from the disk-cache file named by the cache key plus
                        // ".0", not from the Bitmap.
                        String name = CacheKeyGenerator.generateKey(uri);
                        String cacheFile = CacheDirs.getImageCacheDir() + name + ".0";
                        File file = new File(cacheFile);
                        try {
                            byte[] data = lib.io.bytes.util.FileByteReader.readAll(file);
                            holder.stream = new ByteArrayInputStream(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                HttpResponse resp = null;
                if (holder.stream == null) {
                    // 404 when neither callback produced a stream.
                    return new HttpResponse(Status.NOT_FOUND, null, null, 0);
                }
                try {
                    Logger.debug("loadimg success");
                    // For a ByteArrayInputStream, available() is the full byte count, so it serves
                    // as the content length. If it throws, resp stays null.
                    resp = new HttpResponse(Status.OK, null, holder.stream, holder.stream.available());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return resp;
            }

        });

        // ajax
        proxyServer.get("/wxpage/api.*", new RequestHandler() {

            @Override
            public HttpResponse handle(HttpRequestInfo request) {
                // Forwards the call to the base host with the same path and query. The request's
                // Content-Type header becomes the response type.
                String orginUrl = SearchUrls.getBaseHost() + request.getUri();
                if (!TextUtils.isEmpty(request.getQueryString())) {
                    orginUrl += "?" + request.getQueryString();
                }
                String type = request.getHeaders().get("Content-Type");
                Logger.debug("ajax get : " + orginUrl);
                return requestRemote(orginUrl, type, true, request);
            }

        });
        proxyServer.post("/wxpage/api.*", new RequestHandler() {

            @Override
            public HttpResponse handle(HttpRequestInfo request) {
                // Forwards like the GET handler. requestRemote sends no body, so only the URL and
                // query reach the remote host.
                String orginUrl = SearchUrls.getBaseHost() + request.getUri();
                if (!TextUtils.isEmpty(request.getQueryString())) {
                    orginUrl += "?" + request.getQueryString();
                }
                String type = request.getHeaders().get("Content-Type");
                Logger.debug("ajax post : " + orginUrl);
                return requestRemote(orginUrl, type, true, request);
            }

        });

        // 阅读页转码
        proxyServer.get("/wxpage/tc.php.*", new RequestHandler() {

            @Override
            public HttpResponse handle(HttpRequestInfo request) {
                String originUrl = SearchUrls.getBaseHost() + request.getUri();
                if (!TextUtils.isEmpty(request.getQueryString())) {
                    originUrl += "?" + request.getQueryString();
                }
                String type = request.getHeaders().get("Content-Type");

                Logger.debug("thread id = " + Thread.currentThread().getId());
                try {
                    // The handler thread blocks on this latch until onLoaded or onFailed counts it
                    // down. await has no timeout.
                    final CountDownLatch latch = new CountDownLatch(1);
                    class Result {
                        String content;
                        boolean ok = true;
                    }
                    final Result result = new Result();
                    pageLoader.loadPage(ReadHttpService.this, originUrl, true, new PageLoadCallback() {

                        @Override
                        public void onLoaded(String content, String url) {
                            // Image links are rewritten to this server's port unless no-image mode
                            // is on. If the rewrite throws, the original content is kept.
                            if (!OfflineUrlUtils.isNoImageMode() && OfflineUrlUtils.containsImageLinks(content)) {
                                try {
                                    content = OfflineUrlUtils.rewriteImageLinks(content, proxyServer.getListeningPort());
                                } catch (Exception e) {
                                    Logger.error("阅读页转换img链接异常: " + e);
                                }
                            }
                            result.content = content;
                            latch.countDown();
                        }

                        @Override
                        public void onFailed(FailedInfo errorinfo, String method, String url) {
                            // Only status 400 or higher sets ok to false. Example: 500 leads to
                            // the transcode-failed redirect, while a status of 0 leaves ok true
                            // with empty content, which leads to the 404 redirect.
                            if (errorinfo.getHttpStatusCode() >= 400) {
                                result.ok = false;
                            }
                            latch.countDown();
                        }

                    });
                    latch.await();
                    if (!result.ok) {
                        return ResponseFactory.redirect("http://locahost/transcode-server-failed");
                    }
                    if (TextUtils.isEmpty(result.content)) {
                        return ResponseFactory.redirect("http://locahost/404");
                    } else {
                        return ResponseFactory.create(type, result.content);
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupted await, ends in the 404 redirect
                    // below.
                    e.printStackTrace();
                }

                return ResponseFactory.redirect("http://locahost/404");

            }

        });

        // js, css, images
        proxyServer.get("/wxpage.*", new RequestHandler() {

            @Override
            public HttpResponse handle(HttpRequestInfo request) {
                String orginUrl = SearchUrls.getBaseHost() + request.getUri();
                String path = extractPath(orginUrl);
                String type = contentType(path);
                HttpResponse resp = null;
                // js css text
                boolean cacheable = isRelativeResourcePath(path);
                // Unknown prefixes give an empty type and, like images, take the binary branch.
                if (type.equals("text/css") || type.equals("text/javascript")) {
                    String cacheFile = cacheable ? OfflineManager.getResourceCache().readText(path) : null;
                    if (!TextUtils.isEmpty(cacheFile)) {
                        resp = ResponseFactory.create(type, cacheFile);
                    } else {
                        Logger.info("从网络获取资源, url = " + orginUrl);
                        resp = requestRemote(orginUrl, type, true, request);
                    }
                } else { // images
                    String requestContentType = request.getHeaders().get("Content-Type");
                    Logger.debug("Content-Type = " + requestContentType);

                    // A cached stream is served with the type from contentType, for example "png".
                    // On a cache miss, or if available() throws, the resource is fetched from the
                    // network as bytes.
                    InputStream stream = cacheable ? OfflineManager.getResourceCache().openStream(path) : null;
                    if (stream != null) {
                        try {
                            return new HttpResponse(Status.OK, type, stream, stream.available());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.info("从网络获取图片资源, url = " + orginUrl);
                    resp = requestRemote(orginUrl, type, false, request);
                }
                return resp;
            }

        });
        
        
        // start http server
        try {
            // A start failure is only logged. The service keeps running with the server not alive,
            // and rewriteHost then returns URLs unchanged.
            proxyServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        Logger.info("ReadHttpService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the server only if it is running.
        if (proxyServer != null && proxyServer.isAlive()) {
            proxyServer.stop();
            Logger.info("ReadHttpService onDestroy");
        }
    }
    
    /**
     * Returns everything after the last "/wxpage/", or null if the URL has none.
     */
    private String extractPath(String url) {
        final String prefix = "/wxpage/";
        int pos = url.lastIndexOf(prefix);
        String path = null;
        if (pos != -1) {
            path = url.substring(pos + prefix.length(), url.length());
        }
        return path;
    }

    /**
     * Splits on "/" and "\". Example: "js/../x" gives false and "css/a.css" gives true; null gives
     * false.
     */
    private boolean isRelativeResourcePath(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: "images/Logo.PNG" gives "png" and "images/logo" gives "". The extension is taken
     * from the last "." anywhere in the path. Prefixes other than js, css and images give "".
     */
    private String contentType(String path) {
        int n;
        String type = "";
        if (path.startsWith("js")) {
            type =  "text/javascript";
        } else if (path.startsWith("css")) {
            type = "text/css";
        } else if (path.startsWith("images")) {
            if ((n = path.lastIndexOf(".")) != -1) {
                type = path.substring(n+1, path.length()).toLowerCase();
            }
        }
        return type;
    }

}
