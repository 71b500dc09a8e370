/*
 * Calls three server-backed features and waits on their asynchronous results: the start-page
 * config that SplashActivity fetches into AdManager, SuggestionFetcher's query suggestions, and
 * VersionManager's update check. Each test starts the request, polls with AppHost.waitUntil until
 * a result is visible, then checks the fields of that result.
 */
package com.evrovan.wxhline.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.app.SplashActivity;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.config.AdManager;
import com.evrovan.wxhline.config.StartPageConfig;
import com.evrovan.wxhline.model.BookInfo;
import com.evrovan.wxhline.update.VersionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

// The server calls made outside ApiService's callers: the start-page config, suggestions and the update check.
@RunWith(RobolectricTestRunner.class)
public class ServerCallersTest {

    private Context ctx;

    @Before
    public void setUp() {
        AppHost.startServer();
        // The application context is what the fetchers and the update check are given.
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startPageConfigIsKeptForSplash() throws Exception {
        // Replacing AdManager's config with one parsed from an empty JSON object clears the
        // start-page config, so a non-null value later can only come from the splash screen's
        // request.
        AdManager.getInstance().setConfig(BookInfo.parser.fromJson(new JSONObject()));
        assertNull(AdManager.getInstance().getStartPageConfig());

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The idle lets the splash screen's request start before the polling begins.
        AppHost.idleFor(500);
        AppHost.waitUntil(() -> AdManager.getInstance().getStartPageConfig() != null);

        StartPageConfig config = AdManager.getInstance().getStartPageConfig();
        assertEquals("http://img.news.example/splash/start.png", config.getImageUrl());
        assertEquals("2", config.getType());
        assertEquals("http://search.news.example/wxpage/act.html", config.getResult());
    }

    @Test
    public void suggestionsForAPrefixComeBack() {
        // One slot holds whichever callback ran, the list on success or the FailedInfo on failure,
        // so the wait ends either way; after a failure the cast below throws and the test fails
        // there.
        final Object[] reply = new Object[1];
        SuggestionFetcher.getInstance().fetchSuggestions(ctx, "科技", new HttpCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> suggestions) {
                reply[0] = suggestions;
            }

            @Override
            public void onFailure(FailedInfo failedInfo) {
                reply[0] = failedInfo;
            }
        });
        AppHost.waitUntil(() -> reply[0] != null);

        @SuppressWarnings("unchecked")
        List<String> suggestions = (List<String>) reply[0];
        // The first suggestion is fixed by the server's reply, and every one keeps the typed
        // prefix.
        assertEquals("科技日报观察", suggestions.get(0));
        for (String s : suggestions) {
            assertTrue(s, s.startsWith("科技"));
        }
    }

    @Test
    public void updateCheckReadsTheNewerVersion() {
        // status[0] starts at 0, and the wait ends on any non-zero result the callback writes.
        final int[] status = new int[1];
        VersionManager.checkVersion(ctx, result -> status[0] = result);
        AppHost.waitUntil(() -> status[0] != 0);

        assertEquals(VersionManager.UpdateResult.STATUS_UPDATE, status[0]);
    }
}
