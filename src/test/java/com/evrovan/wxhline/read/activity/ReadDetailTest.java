/*
 * Robolectric tests that drive the article detail screen against a local server. setUp starts the
 * server, resets the test databases and binds ReadHttpService. Each test then gets an article
 * either from feed, which asks the API for a channel's first page, or from the real home screen
 * through startFeed, firstArticle and tap. open and launchDetail build ReadDetailActivity from the
 * intent the app just started, and fetch reads over HTTP whatever URL a web view was given. events
 * reads back what the server recorded, so tests note its size first and then look only past it.
 */
package com.evrovan.wxhline.read.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.app.MainActivity;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.WebActivity;
import com.evrovan.wxhline.base.db.DatabaseManager;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshListView;
import com.evrovan.wxhline.base.widget.webview.ErrorPageWebView;
import com.evrovan.wxhline.offline.OfflineUrlUtils;
import com.evrovan.wxhline.offline.ReadHttpService;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.Chapter;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.readhistory.ReadHistoryListTable;
import com.evrovan.wxhline.share.ShareDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Reading an article: the detail screen as the feed opens it, its bottom bar and more menu, the time
// read, pages the feed prefetched, and the in-app browser for its links. The helpers serve the other
// reading tests too.
@RunWith(RobolectricTestRunner.class)
public class ReadDetailTest {

    @Before
    public void setUp() {
        // The server and fresh databases must exist before the service is bound or any feed is
        // fetched, so these three steps run in this order before every test.
        AppHost.startServer();
        TestDatabases.reset();
        bindReadHttpService();
    }

    /** Lets bindService reach the local proxy, as the system would. */
    public static void bindReadHttpService() {
        // Robolectric runs no real services, so bindService for this ComponentName is told to
        // deliver the binder of a ReadHttpService built and created here; each call builds a new
        // one.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReadHttpService.class),
                Robolectric.buildService(ReadHttpService.class).create().get().onBind(new Intent()));
    }

    /** The articles of a channel's first page, as the feed gets them from the server. */
    public static List<NewsEntity> feed(int channelId) {
        List<NewsEntity> news = new ArrayList<>();
        // The callback fills news. Only the channel id varies, and the remaining arguments are
        // fixed values. NewsItem entries that are not NewsEntity, such as topic cards, are
        // skipped, so a page holding only cards never ends the wait below.
        ApiFactory.getApi().fetchChapter(RuntimeEnvironment.getApplication(), 1, "",
                new ChannelEntity(channelId, -1, "", 1, 1, "0", 0), false, 0, 0, new HttpCallback<Chapter>() {
                    @Override
                    public void onSuccess(Chapter chapter) {
                        for (NewsItem item : chapter.getNewsList()) {
                            if (item instanceof NewsEntity) {
                                news.add((NewsEntity) item);
                            }
                        }
                    }

                    @Override
                    public void onFailure(FailedInfo failedInfo) {
                        // A failed request becomes an AssertionError carrying the failure info's
                        // text.
                        throw new AssertionError(String.valueOf(failedInfo));
                    }
                });
        // The list is filled from the callback, so it is returned only once it holds at least one
        // article.
        AppHost.waitUntil(() -> !news.isEmpty());
        return news;
    }

    /** Opens the article as ReadNewsFragment does, and waits for its page to be asked for. */
    public static ActivityController<ReadDetailActivity> open(NewsEntity news) {
        // gotoActivity only starts the intent; launchDetail takes it from AppHost.nextStarted, so
        // this call must come first.
        ReadDetailActivity.gotoActivity(RuntimeEnvironment.getApplication(), news, ReadSource.Channel);
        return launchDetail();
    }

    static ActivityController<ReadDetailActivity> launchDetail() {
        // setup() takes the activity through create, start and resume with the intent the app last
        // started, which is why callers trigger that start first, by open, a tap or a menu item.
        ActivityController<ReadDetailActivity> controller =
                Robolectric.buildActivity(ReadDetailActivity.class, AppHost.nextStarted()).setup();
        WebView webView = articleView(controller.get());
        // Waiting for a loaded URL lets callers read getLastLoadedUrl without getting null.
        AppHost.waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return controller;
    }

    public static ErrorPageWebView articleView(ReadDetailActivity activity) {
        return (ErrorPageWebView) activity.findViewById(R.id.webview_read_detail);
    }

    /** What the server (the local proxy for its own URLs) answers: the page, or the code and Location. */
    public static String fetch(String url) throws Exception {
        // Local-server URLs are opened with Proxy.NO_PROXY so they go straight to the server on
        // localhost; other URLs use the default connection settings.
        HttpURLConnection conn = (HttpURLConnection) (OfflineUrlUtils.isLocalServerUrl(url)
                ? new URL(url).openConnection(Proxy.NO_PROXY) : new URL(url).openConnection());
        // Redirects are not followed, so a redirect comes back as its code and Location, for
        // example 302 followed by the target; a 404 with no Location reads "404 null".
        conn.setInstanceFollowRedirects(false);
        if (conn.getResponseCode() != 200) {
            return conn.getResponseCode() + " " + conn.getHeaderField("Location");
        }
        // The \A delimiter makes the whole body a single token, so next() returns the full page;
        // an empty body makes next() throw.
        try (Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /** What the server recorded of this device's reports, from index from on. */
    public static List<String> events(int from) {
        // subList is a view from index from to the end. Tests pass a size taken earlier, so only
        // reports made since then are seen; a from past the end throws.
        List<String> all = AppHost.startServer().events(DeviceInfo.getMid());
        return all.subList(from, all.size());
    }

    /**
     * Searches the latest popup window for views whose text contains the string and clicks the
     * parent of the first match, the row holding the label. If nothing matches, get(0) throws.
     */
    public static void clickMenu(int textRes) {
        ArrayList<View> found = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewsWithText(found, app.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /** The first shown view of the type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking a view before its children, and returns null when nothing matches.
        // Hidden views never match, and children of a hidden group are not shown either, so a
        // hidden subtree yields nothing.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The home screen, once its list shows articles. */
    static ActivityController<MainActivity> startFeed() {
        // The ChannelManager singleton is cleared before MainActivity is built, so channels left
        // in it by an earlier test do not shape the feed.
        ChannelManager.getInstance().clearAll();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // More than three rows are required. The count includes rows that are not articles, which
        // firstArticle skips.
        AppHost.waitUntil(() -> feedList(main) != null && feedList(main).getCount() > 3);
        return main;
    }

    static ListView feedList(ActivityController<MainActivity> main) {
        PullToRefreshListView list = find(main.get().getWindow().getDecorView(), PullToRefreshListView.class);
        // Null until the pull-to-refresh list is shown; getRefreshableView is the ListView inside
        // it that holds the rows.
        return list == null ? null : list.getRefreshableView();
    }

    static int firstArticle(ListView list) {
        int pos = list.getFirstVisiblePosition();
        // Starts at the first visible row and steps down past non-article rows. For example, with
        // non-articles at 0 and 1 and an article at 2, it returns 2.
        while (!(list.getItemAtPosition(pos) instanceof NewsEntity)) {
            pos++;
        }
        return pos;
    }

    static NewsEntity tap(ListView list, int pos) {
        // getChildAt counts only the views on screen, so the adapter position is shifted by the
        // first visible one: with first visible 3 and pos 5, child 2 is clicked. The click starts
        // the detail intent that launchDetail then picks up.
        list.getChildAt(pos - list.getFirstVisiblePosition()).performClick();
        return (NewsEntity) list.getItemAtPosition(pos);
    }

    @Test
    public void openedArticleComesThroughTheLocalProxyAndIsRecordedAsRead() throws Exception {
        NewsEntity news = feed(2).get(0);
        String url = shadowOf(articleView(open(news).get())).getLastLoadedUrl();

        // The web view is pointed at the local server, not at news.getLink(). Fetching that URL
        // must give the article with its title as an h1.
        assertTrue(url, OfflineUrlUtils.isLocalServerUrl(url));
        String page = fetch(url);
        assertTrue(page, page.contains("<h1>" + news.getTitle() + "</h1>"));
        // Images are rewritten to the dllocalimg path on the same port the page came from, so they
        // also load through the local server.
        assertTrue(page, page.contains("src=\"http://localhost:" + new URL(url).getPort() + "/dllocalimg?url="));

        // The read-history row does not appear at once, so the test waits for it. The row must
        // equal the opened article and have read state 1.
        AppHost.waitUntil(() -> !ReadHistoryListTable.queryAll().isEmpty());
        NewsEntity read = ReadHistoryListTable.queryAll().get(0);
        assertEquals(news, read);
        assertEquals(1, read.getReadState());
    }

    @Test
    public void transcodeFailureShowsTheErrorPageWhoseRetryLoadsTheOriginal() throws Exception {
        NewsEntity news = feed(5).get(0);
        ErrorPageWebView webView = articleView(open(news).get());

        // The proxy answers a failed transcode with this redirect, which the web view hands its client.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://locahost/transcode-server-failed"));
        // Returning true means the client handled the URL, here by showing the error page instead
        // of loading it.
        assertTrue(webView.isShowErrorPage());
        // The error view is the web view's first child, and its style must be the transcode-error
        // one.
        NetErrorView errorView = (NetErrorView) webView.getChildAt(0);
        assertEquals(NetErrorView.STYLE_TRANSCODE_ERROR, errorView.getStyle());

        // Retry bypasses the proxy: it clears the error page and loads the article's own link,
        // which the server also serves as the article.
        errorView.performRefreshClick();
        assertFalse(webView.isShowErrorPage());
        assertEquals(news.getLink(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(fetch(news.getLink()).contains("<h1>" + news.getTitle() + "</h1>"));
    }

    @Test
    public void moreMenuSetsTheFontDropsTheArticleFromTheFeedAndOpensTheReportPage() throws Exception {
        ActivityController<MainActivity> main = startFeed();
        ListView list = feedList(main);
        NewsEntity news = tap(list, firstArticle(list));
        // The feed is paused as it would be behind the detail screen; launchDetail takes the
        // intent the tap started.
        main.pause();
        ReadDetailActivity detail = launchDetail().get();
        View more = detail.findViewById(R.id.btn_read_detail_more);

        more.performClick();
        clickMenu(R.string.read_detail_font_resize);
        SeekBar seekBar = (SeekBar) detail.findViewById(R.id.seekbar);
        // setProgress alone is not a touch, so onStopTrackingTouch is called by hand. The maximum
        // of 100 maps to font size 5 and a text zoom of 150.
        seekBar.setProgress(100);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(5, AppPrefs.getInstance().getArticleContentFontSize());
        assertEquals(150, articleView(detail).getSettings().getTextZoom());
        AppPrefs.getInstance().setArticleContentFontSize(2); // the preferences outlive the test

        // The number of reports so far is the baseline, so only the not-interested report sent
        // after it is looked for.
        int seen = events(0).size();
        more.performClick();
        clickMenu(R.string.read_detail_no_like);
        assertEquals(detail.getString(R.string.read_detail_reduce_content), ShadowToast.getTextOfLatestToast());
        AppHost.waitUntil(() -> events(seen).contains("not interested " + news.getLink()));

        more.performClick();
        clickMenu(R.string.read_detail_top_off);
        // The report menu item starts ReportActivity, which is launched from the intent it
        // started.
        ReportActivity report = AppHost.launch(AppHost.nextStarted());
        WebView reportView = (WebView) report.findViewById(R.id.webview);
        assertTrue(fetch(shadowOf(reportView).getLastLoadedUrl()).contains("<h1>举报</h1>"));
        String link = "http://search.news.example/wxpage/act.html";
        // A link tapped inside the report page is not loaded there. ReportActivity finishes and
        // starts WebActivity with the link in its url extra.
        shadowOf(reportView).getWebViewClient().shouldOverrideUrlLoading(reportView, link);
        assertTrue(report.isFinishing());
        Intent web = AppHost.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));

        // Back on the feed, the article is gone.
        detail.finish();
        // The list is checked only after the feed resumes, and no row may equal the dropped
        // article.
        main.resume();
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(news.equals(list.getItemAtPosition(i)));
        }
    }

    @Test
    public void writtenCommentCountsOnTheBadgeAndShowsTheAllCommentsPage() throws Exception {
        ReadDetailActivity detail = open(feed(6).get(0)).get();
        TextView badge = (TextView) detail.findViewById(R.id.tv_read_detail_comment_count);
        // The badge is hidden when there are no comments yet, so a hidden badge counts as 0.
        int before = badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;

        detail.findViewById(R.id.ll_read_detail_write_comment).performClick();
        // Writing a comment opens an AlertDialog. Its first shown EditText takes the text, and the
        // positive button submits it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("写得好");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // contentEquals compares the badge's CharSequence directly. The count must read before +
        // 1, for example 3 after 2, and the badge must be shown.
        AppHost.waitUntil(() -> String.valueOf(before + 1).contentEquals(badge.getText()) && badge.isShown());
        assertEquals(detail.getString(R.string.comment_submit_success), ShadowToast.getTextOfLatestToast());

        // After submitting, the pager is on page 1, the all-comments fragment, whose view is the
        // comments WebView.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_read_detail)).getCurrentItem());
        WebView comments = (WebView) detail.getSupportFragmentManager().getFragments().get(1).getView();
        String url = shadowOf(comments).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://search.news.example/wxpage/all-comments.php?sid="));
        String page = fetch(url);
        assertTrue(page, page.contains("写得好"));

        // The page's 回复 on the comment answers it through the bridge; the reply comes first and names it.
        String reply = first("data-reply=\"([^\"]*)\"", page).replace("&quot;", "\"");
        ((JSInvoker) shadowOf(comments).getJavascriptInterface("JSInvoker")).weixin_replyComment(reply);
        // weixin_replyComment opens a new reply dialog, so the latest AlertDialog is now that one.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("同意");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reply also counts on the badge, giving before + 2.
        AppHost.waitUntil(() -> String.valueOf(before + 2).contentEquals(badge.getText()));
        page = fetch(url);
        // The reply is rendered as 回复, then the nickname from the bridge JSON, then the text.
        // answer > 0 rules out -1 for not found, and the reply must come before the first comment
        // on the page.
        int answer = page.indexOf("回复 " + new JSONObject(reply).getString("replyNickname") + "：同意");
        assertTrue(page, answer > 0 && answer < page.indexOf("写得好"));
    }

    @Test
    public void leavingReportsOnlyTheTimeTheArticleWasOnScreen() {
        NewsEntity news = feed(2).get(1);
        int seen = events(0).size();
        ActivityController<ReadDetailActivity> controller = open(news);

        // Five seconds on the article, then twenty on the comment page. Only the first span
        // counts, so the report reads 5s, not 25s.
        AppHost.idleFor(5000);
        controller.get().switchToCommentAllFragment();
        AppHost.idleFor(20000);
        // Leaving through pause, stop and destroy is what sends the read report.
        controller.pause().stop().destroy();

        AppHost.waitUntil(() -> events(seen).contains("read " + news.getLink() + " 5s"));
    }

    @Test
    public void openedWithoutAnArticleTheDetailFinishes() {
        // The intent carries no article, and create alone is enough: the activity is already
        // finishing after onCreate, and destroy releases it.
        ActivityController<ReadDetailActivity> controller = Robolectric.buildActivity(ReadDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadDetailActivity.class)).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void pagesPrefetchedByTheFeedOpenWithTheNetworkOff() throws Exception {
        ListView list = feedList(startFeed());
        int pos = firstArticle(list);
        // Waits until the feed has stored the first article's page in offline_page, before
        // anything is tapped.
        AppHost.waitUntil(() -> stored(((NewsEntity) list.getItemAtPosition(pos)).getLink()));

        // A null active network is how the app sees being offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NewsEntity news = tap(list, pos);
        // With no network, the detail page still comes back from the local proxy with the
        // article's title.
        String page = fetch(shadowOf(articleView(launchDetail().get())).getLastLoadedUrl());
        assertTrue(page, page.contains("<h1>" + news.getTitle() + "</h1>"));
    }

    private static boolean stored(String link) {
        // A row with the exact link means the page is stored. Try-with-resources closes the cursor
        // on either result.
        try (Cursor c = DatabaseManager.getDefaultOperator().rawQuery("SELECT url FROM offline_page WHERE url=?", new String[]{link})) {
            return c.moveToFirst();
        }
    }

    private static String first(String regex, String text) {
        // Returns group 1 of the first match. When there is no match, it fails the test and shows
        // the whole text.
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    /** What the web view does with a page it was given: history entry, progress and title. */
    private static void showPage(WebView webView, String url) throws Exception {
        // Robolectric's WebView loads nothing, so the callbacks a real load would make are fired
        // by hand. Progress 40 is partway, and the title is taken from the page's own title
        // element.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        shadowOf(webView).pushEntryToHistory(url);
        chrome.onProgressChanged(webView, 40);
        chrome.onReceivedTitle(webView, first("<title>([^<]*)</title>", fetch(url)));
    }

    @Test
    public void linkInTheArticleOpensTheBrowserWithTitleProgressErrorPageHistoryAndMenu() throws Exception {
        NewsEntity news = feed(2).get(0);
        ErrorPageWebView article = articleView(open(news).get());
        String link = first("href=\"(http://accounts[^\"]+)\"", fetch(shadowOf(article).getLastLoadedUrl()));
        // Setting the hit test to an anchor makes the URL look like a tapped link. The client then
        // hands it to the in-app browser and returns true instead of loading it in the article.
        shadowOf(article).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, link));

        ReadCommonWebActivity browser = AppHost.launch(AppHost.nextStarted());
        ErrorPageWebView webView = (ErrorPageWebView) browser.findViewById(R.id.webview_read_detail);
        // The title bar's middle view is the TextView that shows page titles.
        TextView title = (TextView) ((TitleBar<?, ?, ?>) browser.findViewById(R.id.titlebar)).getViewMiddle();
        View progress = browser.findViewById(R.id.progress_rl);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        showPage(webView, link);
        // Progress below 100 shows the bar, and 100 hides it.
        assertEquals(View.VISIBLE, progress.getVisibility());
        String accountTitle = title.getText().toString();
        assertTrue(fetch(link).contains("<h1>" + accountTitle + "</h1>"));
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // A link on that page loads in place; when it fails the error page's refresh reloads it.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String next = first("href=\"(http://mp[^\"]+)\"", fetch(link));
        // False means a link on a page already in the browser loads in the same web view.
        assertFalse(client.shouldOverrideUrlLoading(webView, next));
        showPage(webView, next);
        assertFalse(accountTitle.equals(title.getText().toString()));
        // A host lookup failure reported through the older onReceivedError overload switches the
        // web view to its error page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", next);
        assertTrue(webView.isShowErrorPage());
        ((NetErrorView) webView.getChildAt(0)).performRefreshClick();
        assertFalse(webView.isShowErrorPage());
        // The error page's refresh calls reload once; the menu's refresh below makes it two.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The popup menu refreshes and shares.
        View more = ((TitleBar<?, ?, ?>) browser.findViewById(R.id.titlebar)).getViewRight();
        more.performClick();
        clickMenu(R.string.refresh);
        assertEquals(2, shadowOf(webView).getReloadInvocations());
        more.performClick();
        clickMenu(R.string.share);
        // Share opens a ShareDialog and shows it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // BACK goes through the pages, then closes.
        browser.onBackPressed();
        // History holds link and then next, so the first BACK returns to link with its title
        // restored and the screen stays open. The second BACK has no page left to go back to and
        // finishes the browser.
        assertEquals(link, webView.getUrl());
        assertEquals(accountTitle, title.getText().toString());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
