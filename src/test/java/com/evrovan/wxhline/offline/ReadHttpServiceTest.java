/*
 * Checks the local HTTP server that ReadHttpService runs for reading articles. setUp starts the
 * news server as a proxy, creates the service and takes its LocalBinder, whose rewriteHost turns a
 * remote URL into one on the local server. Each test opens such URLs directly, bypassing any proxy
 * and with redirects off, so status codes and Location headers can be read. The tests cover the
 * transcoded page with rewritten images, the image route, a failed transcode, and a downloaded
 * page served with the network off. tearDown destroys the service so every test starts a fresh
 * one.
 */
package com.evrovan.wxhline.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrovan.newsserver.NewsServer;
import com.evrovan.wxhline.base.http.FailedInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReadHttpServiceTest {

    private ServiceController<ReadHttpService> service;
    private ReadHttpService.LocalBinder binder;

    @Before
    public void setUp() throws Exception {
        NewsServer.startAsProxy();
        service = Robolectric.buildService(ReadHttpService.class).create();
        binder = (ReadHttpService.LocalBinder) service.get().onBind(new Intent());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static String transcodeLink(String articleLink) throws Exception {
        // The article link goes in as a URL-encoded query value of the transcode route.
        return "http://search.news.example/wxpage/tc.php?url=" + URLEncoder.encode(articleLink, "utf-8");
    }

    private HttpURLConnection openThroughProxy(String articleLink) throws Exception {
        String url = binder.rewriteHost(transcodeLink(articleLink));
        // The rewritten URL must point at the local server; the URL itself is the failure message.
        assertTrue(url, OfflineUrlUtils.isLocalServerUrl(url));
        // NO_PROXY sends the request straight to the local server, and not following redirects
        // keeps 302 answers visible.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    private static String body(HttpURLConnection conn) throws Exception {
        // The \A delimiter makes the whole stream one token, and an empty body gives an empty
        // string.
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void servesTranscodedPageWithImagesOnTheProxy() throws Exception {
        HttpURLConnection conn = openThroughProxy("http://mp.news.example/s/10001");

        assertEquals(200, conn.getResponseCode());
        String page = body(conn);
        // The local port is only known from the rewritten URL, so the expected image address is
        // built from it.
        String port = String.valueOf(conn.getURL().getPort());
        assertTrue(page, page.contains("<img src=\"http://localhost:" + port + "/dllocalimg?url="
                + URLEncoder.encode("http://img.news.example/a/10001/1.png", "utf-8") + "\""));
        // No image may still load from the original image host.
        assertFalse(page, page.contains("src=\"http://img.news.example"));
    }

    @Test
    public void servesPageImagesAndAnswersNotFoundForOneThatCannotBeLoaded() throws Exception {
        // Rewrites only the route prefix; each image URL is then appended URL-encoded.
        String route = binder.rewriteHost("http://search.news.example/dllocalimg?url=");
        HttpURLConnection image = (HttpURLConnection) new URL(route
                + URLEncoder.encode("http://img.news.example/a/10001/1.png", "utf-8")).openConnection(Proxy.NO_PROXY);
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getContentLength() > 0);
        HttpURLConnection missing = (HttpURLConnection) new URL(route
                + URLEncoder.encode("http://img.news.example/none", "utf-8")).openConnection(Proxy.NO_PROXY);
        // An image the route cannot load answers 404 rather than an empty 200.
        assertEquals(404, missing.getResponseCode());
    }

    @Test
    public void transcodeFailureRedirectsToFailurePage() throws Exception {
        HttpURLConnection conn = openThroughProxy("http://mp.news.example/s/1");

        // This link's transcode fails, so the local server redirects instead of serving a page.
        assertEquals(302, conn.getResponseCode());
        assertEquals("http://locahost/transcode-server-failed", conn.getHeaderField("Location"));
    }

    @Test
    public void downloadedPageOpensWithNetworkOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A failure callback also counts down, so the latch ends the wait either way and loaded
        // tells the outcome.
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] loaded = new boolean[1];
        OfflineManager.getInstance().download(app, "http://mp.news.example/s/10003", false, new PageLoadCallback() {
            @Override
            public void onLoaded(String content, String url) {
                loaded[0] = true;
                done.countDown();
            }

            @Override
            public void onFailed(FailedInfo failedInfo, String method, String url) {
                done.countDown();
            }
        });
        // Waits at most 20 seconds for the download to finish before checking it loaded.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(loaded[0]);

        // Clearing the active network makes the device look offline for the requests below.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        HttpURLConnection stored = openThroughProxy("http://mp.news.example/s/10003");
        assertEquals(200, stored.getResponseCode());
        // The stored page is served with its images still routed through dllocalimg.
        assertTrue(body(stored).contains("/dllocalimg?url="));

        // An article never downloaded cannot be served offline and is redirected instead.
        HttpURLConnection missing = openThroughProxy("http://mp.news.example/s/10002");
        assertEquals(302, missing.getResponseCode());
        assertEquals("http://locahost/404", missing.getHeaderField("Location"));
    }
}
