/*
 * Drives the search screen end to end through Robolectric against the server AppHost starts: the
 * home page and its JS bridge, recent-query history on focus, delayed server suggestions, the
 * three ways to run a search, and the empty-box cancel path. Each test opens a screen with open(),
 * reads what a WebView loaded with loaded() and reads the suggestion list with rows(). History
 * lives in SearchHistoryDao, which setUp empties, so the assertions on saved queries see only what
 * the test itself searched.
 */
package com.evrovan.wxhline.search;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.db.TestDatabases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The search screen as the app opens it, against the replacement server's search host.
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Prefix of every results URL; the tests append the module ("article" or "gzh"), the encoded
     * query and the pid parameter.
     */
    private static final String RESULTS = "http://search.news.example/wxpage/search.php?module=";

    @Before
    public void setUp() {
        // Both steps run before every test, so no search history carries from one test into the
        // next.
        AppHost.startServer();
        TestDatabases.reset();
    }

    @After
    public void tearDown() {
        // SearchUrls is set through a static call, so its override would otherwise outlast this
        // test's application; it is put back after every test.
        SearchUrls.setSearchUrlOverride("");
    }

    @Test
    public void homeShowsTheHotPageOrThePageTheBridgeAsksFor() {
        // The home WebView gets the hot page with this device's mid appended as a query parameter.
        SearchActivity search = open(SearchUrls.SearchType.ARTICLE);
        assertEquals("http://search.news.example/wxpage/hot.php?mid=" + DeviceInfo.getMid(), loaded(search, R.id.webview_search_home));

        // The bridge is the object the screen registered on its home WebView under the name
        // "JSInvoker"; openSearchPage starts a second SearchActivity whose home view loads the
        // given page with "?mid=" and the mid added.
        String page = "http://search.news.example/wxpage/topic.html";
        ((JSInvoker) shadowOf((WebView) search.findViewById(R.id.webview_search_home)).getJavascriptInterface("JSInvoker"))
                .openSearchPage(page);
        SearchActivity opened = AppHost.launch(AppHost.nextStarted());
        assertEquals(page + "?mid=" + DeviceInfo.getMid(), loaded(opened, R.id.webview_search_home));
    }

    @Test
    public void focusShowsTheLastFiveQueriesAndClearingAsksFirst() {
        // Six queries go in, oldest first, so "一" is the one that falls outside the five shown.
        for (String q : Arrays.asList("一", "二", "三", "四", "五", "六")) {
            SearchHistoryDao.saveQuery(q);
        }
        SearchActivity search = open(SearchUrls.SearchType.ARTICLE);
        // Focusing the empty box is what fills the list with history, newest first.
        search.findViewById(R.id.edit_search_titlebar).requestFocus();
        assertEquals(Arrays.asList("六", "五", "四", "三", "二"), rows(search));
        View clear = search.findViewById(R.id.ll_search_sugg_clearhistory);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing only asks; the confirm dialog's OK button empties both the visible list and the
        // stored history.
        clear.performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), search.getString(R.string.base_dialog_ok));
        assertTrue(rows(search).isEmpty());
        assertTrue(SearchHistoryDao.loadRecentQueries(10).isEmpty());
    }

    @Test
    public void typingShowsTheServersSuggestionsAfterTheWaitAndTheArrowCopiesOne() {
        SearchActivity search = open(SearchUrls.SearchType.ARTICLE);
        EditText edit = search.findViewById(R.id.edit_search_titlebar);
        edit.requestFocus();
        edit.setText("城市");
        // At 100 ms the list is still empty, so typing alone does not fetch; the request has gone
        // out by 150 ms, and the test then waits for the server's reply.
        AppHost.idleFor(100);
        assertTrue(rows(search).isEmpty());
        AppHost.idleFor(50);
        AppHost.waitUntil(() -> !rows(search).isEmpty());
        for (String row : rows(search)) {
            assertTrue(row, row.startsWith("城市"));
        }
        assertTrue(rows(search).contains("城市漫步"));

        // Each row has an arrow button; clicking the last row's copies that suggestion into the
        // box. getView builds a fresh row from the adapter, and its button still acts on that
        // position.
        String last = rows(search).get(rows(search).size() - 1);
        ListView list = search.findViewById(R.id.lv_search_sugg_list);
        list.getAdapter().getView(rows(search).size() - 1, null, list).findViewById(R.id.btn_search_sugg_item).performClick();
        assertEquals(last, edit.getText().toString());
    }

    @Test
    public void buttonKeyboardAndRowSearchSaveTheQueryAndLoadTheResults() {
        SearchActivity articles = open(SearchUrls.SearchType.ARTICLE);
        EditText edit = articles.findViewById(R.id.edit_search_titlebar);
        edit.requestFocus();
        edit.setText("跑步 计划");
        // The title bar button searches the typed text; the URL carries it form-encoded as UTF-8,
        // so the space becomes "+".
        articles.findViewById(R.id.btn_search_titlebar_search).performClick();
        assertEquals(RESULTS + "article&query=%E8%B7%91%E6%AD%A5+%E8%AE%A1%E5%88%92&pid=YOUR_PID",
                loaded(articles, R.id.webview_search_result));
        assertEquals(View.VISIBLE, articles.findViewById(R.id.webview_search_result).getVisibility());

        edit.requestFocus();
        edit.setText("天气");
        // The keyboard's search action takes the same path as the button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(RESULTS + "article&query=%E5%A4%A9%E6%B0%94&pid=YOUR_PID", loaded(articles, R.id.webview_search_result));

        // A second screen of type GZH uses the "gzh" module; the history store is shared with the
        // first screen.
        SearchActivity accounts = open(SearchUrls.SearchType.GZH);
        EditText accountEdit = accounts.findViewById(R.id.edit_search_titlebar);
        accountEdit.requestFocus();
        accountEdit.setText("家常");
        AppHost.idleFor(150);
        AppHost.waitUntil(() -> rows(accounts).contains("家常厨房"));
        ListView list = accounts.findViewById(R.id.lv_search_sugg_list);
        // Clicking a suggestion row searches it at once and also puts its text in the box.
        list.performItemClick(null, rows(accounts).indexOf("家常厨房"), 0);
        assertEquals(RESULTS + "gzh&query=%E5%AE%B6%E5%B8%B8%E5%8E%A8%E6%88%BF&pid=YOUR_PID",
                loaded(accounts, R.id.webview_search_result));
        assertEquals("家常厨房", accountEdit.getText().toString());

        // History lists the three searched queries newest first; a suggestion that was only shown
        // is not saved.
        assertEquals(Arrays.asList("家常厨房", "天气", "跑步 计划"), SearchHistoryDao.loadRecentQueries(5));
    }

    @Test
    public void anEmptyBoxSearchesNothingAndItsCancelLeaves() {
        SearchActivity search = open(SearchUrls.SearchType.ARTICLE);
        TextView button = search.findViewById(R.id.btn_search_titlebar_search);
        EditText edit = search.findViewById(R.id.edit_search_titlebar);
        // With nothing typed, neither the button nor the keyboard action loads a results page.
        button.performClick();
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(loaded(search, R.id.webview_search_result));

        // Focused and empty, the button cancels: back to the home page, then out of the screen.
        edit.requestFocus();
        assertEquals(search.getString(R.string.cancel), button.getText().toString());
        button.performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.webview_search_home).getVisibility());
        assertFalse(search.isFinishing());
        button.performClick();
        assertTrue(search.isFinishing());
        assertNull(loaded(search, R.id.webview_search_result));
        assertTrue(SearchHistoryDao.loadRecentQueries(5).isEmpty());
    }

    /**
     * gotoActivity starts an intent from the application context; AppHost.nextStarted takes that
     * intent and AppHost.launch brings the screen up, so each call returns a new instance.
     */
    private static SearchActivity open(SearchUrls.SearchType type) {
        SearchActivity.gotoActivity(RuntimeEnvironment.getApplication(), type);
        return AppHost.launch(AppHost.nextStarted());
    }

    /**
     * Gives null while the WebView has loaded nothing, which the empty-box test relies on.
     */
    private static String loaded(SearchActivity search, int webViewId) {
        return shadowOf((WebView) search.findViewById(webViewId)).getLastLoadedUrl();
    }

    /**
     * Copies the suggestion adapter's items in order; the cast assumes every item is a String.
     */
    private static List<String> rows(SearchActivity search) {
        ListView list = search.findViewById(R.id.lv_search_sugg_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }
}
