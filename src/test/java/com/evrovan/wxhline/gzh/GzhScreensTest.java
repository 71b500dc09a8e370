/*
 * Drives the followed-accounts screens through real activities against the replacement server. It
 * covers the account list, an account's article list, the account detail page and follows made
 * through the search page's JavaScript bridge. Because the server keeps its state across tests,
 * setUp snapshots the server's follows and restoreServer, run after each test, withdraws any
 * articles the test published and undoes any follow changes. Server queries and follow calls go
 * through await, which sends a request and blocks until its callback answers. scrollToEnd fakes
 * the end-of-list drag that triggers paging, and find and indexOf locate views by text and
 * accounts by openId.
 */
package com.evrovan.wxhline.gzh;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.newsserver.NewsServer;
import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshListView;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.adapter.NewsAdapter;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.search.SearchActivity;
import com.evrovan.wxhline.share.ShareDialog;
import com.evrovan.wxhline.utils.DividerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The followed-accounts screens as the app opens them, against the replacement server.
@RunWith(RobolectricTestRunner.class)
public class GzhScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    // The server's follows when the test began, newest first; put back afterwards (the server's
    // per-mid state outlives the test).
    private List<GzhAccount> followedBefore;
    private NewsServer server;
    // Articles this test published on the server; withdrawn afterwards.
    private final List<Integer> published = new ArrayList<>();

    @Before
    public void setUp() {
        // The returned server is kept so tests can publish articles and restoreServer can withdraw
        // them.
        server = AppHost.startServer();
        TestDatabases.reset();
        // Taken after the database reset and before any test action, so it is the baseline
        // restoreServer goes back to.
        followedBefore = serverFollows();
    }

    @After
    public void restoreServer() {
        for (int id : published) {
            server.withdraw(id);
        }
        // First drops follows the test added, by comparing each current follow with the snapshot
        // by openId.
        List<GzhAccount> now = serverFollows();
        for (GzhAccount a : now) {
            if (indexOf(followedBefore, a.getOpenId()) < 0) {
                unfollow(a.getOpenId());
            }
        }
        // Walks the snapshot from its end, its oldest follow, so the account that was newest is
        // followed again last.
        for (int i = followedBefore.size() - 1; i >= 0; i--) {
            GzhAccount a = followedBefore.get(i);
            if (indexOf(now, a.getOpenId()) < 0) {
                follow(a.getOpenId());
            }
        }
    }

    @Test
    public void accountListShowsStoredThenServerFollowsOpensAndUnfollows() {
        follow("oGZH_city_walk");
        // This account exists only in the local DB, not on the server, so its disappearance shows
        // the server list replacing the stored one.
        AccountDao.insert(new GzhAccount("oGZH_run_club", "跑步俱乐部", "runclub", 2, "", "", 0, 0, "", 1, 1,
                null, "1717210800000", "旧标题"));

        // The activity is only created, not started, so what the adapter holds here came from the
        // DB.
        ActivityController<GzhSubListActivity> controller = Robolectric.buildActivity(GzhSubListActivity.class).create();
        GzhSubListActivity activity = controller.get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_gzh_list)).getRefreshableView();
        // The list's adapter is wrapped by a HeaderViewListAdapter, so the app's adapter is taken
        // from inside it.
        GzhSubListAdapter adapter = (GzhSubListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The stored accounts at once; then the server's follows replace them, on screen and in the DB.
        assertTrue(indexOf(adapter.getList(), "oGZH_run_club") >= 0);
        controller.start().postCreate(null).resume().visible();
        AppHost.waitUntil(() -> indexOf(adapter.getList(), "oGZH_run_club") < 0);
        int follows = serverFollows().size();
        // Screen, DB and title must all agree with the server's count once the reload is done.
        assertEquals(follows, adapter.getCount());
        assertEquals(follows, AccountDao.queryAll().size());
        TextView title = (TextView) ((TitleBar<?, ?, ?>) activity.findViewById(R.id.titlebar)).getViewMiddle();
        assertEquals(activity.getString(R.string.gzh_list_sub_title_withnum, follows), title.getText().toString());

        // A tap clears the unread dot (here, in the DB and, through the report, on the server) and opens the articles.
        int row = indexOf(adapter.getList(), "oGZH_city_walk");
        assertTrue(adapter.getItem(row).getUnreadCount() > 0);
        // List positions include the header row, so adapter row r is list position r + 1; for
        // example, row 0 is position 1.
        list.performItemClick(null, row + 1, 0);
        Intent opened = AppHost.nextStarted();
        assertEquals(GzhNewsListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("oGZH_city_walk", ((GzhAccount) opened.getSerializableExtra("accountinfo")).getOpenId());
        // The adapter's row is cleared at the tap, while the DB and server copies follow
        // asynchronously.
        assertEquals(0, adapter.getItem(row).getUnreadCount());
        AppHost.waitUntil(() -> AccountDao.queryByOpenId("oGZH_city_walk").getUnreadCount() == 0);
        assertEquals(0, serverFollows().get(indexOf(serverFollows(), "oGZH_city_walk")).getUnreadCount());

        // A long press asks, then unfollows; the last one leaves the empty view, whose Add searches accounts.
        while (adapter.getCount() > 0) {
            GzhAccount account = adapter.getItem(0);
            String openId = account.getOpenId();
            // Position 1 is adapter row 0 because of the header row.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
            View asked = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(find(asked, activity.getString(R.string.gzh_cancel_sub_tip, account.getName())));
            AppHost.clickText(asked, activity.getString(R.string.base_dialog_ok));
            AppHost.waitUntil(() -> indexOf(adapter.getList(), openId) < 0);
            // Each unfollow must show the success toast and delete the account's DB row.
            assertEquals(activity.getString(R.string.gzh_unsub_success_tip), ShadowToast.getTextOfLatestToast());
            assertNull(AccountDao.queryByOpenId(openId));
        }
        assertTrue(serverFollows().isEmpty());
        // With no follows left, the title drops its count and the empty container shows.
        assertEquals(activity.getString(R.string.gzh_list_sub_title), title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_gzh_list_none_container).getVisibility());
        activity.findViewById(R.id.btn_gzh_list_add).performClick();
        Intent search = AppHost.nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The Add button must open search on the accounts tab, passed as the enum's ordinal.
        assertEquals(SearchUrls.SearchType.GZH.ordinal(), search.getIntExtra("search_type", -1));
    }

    @Test
    public void accountArticlesPageBothWaysOpenAndOfferThePopup() {
        for (int i = 0; i < 6; i++) {
            // Six new articles are published for the account and recorded so restoreServer
            // withdraws them.
            published.add(server.publish("oGZH_city_walk", 8, "漫步新作" + i));
        }
        GzhNewsListActivity.gotoActivity(app, accountInfo("oGZH_city_walk"));
        GzhNewsListActivity activity = AppHost.launch(AppHost.nextStarted());
        PullToRefreshListView ptr = activity.findViewById(R.id.lv_gzh_news_list);
        ListView list = ptr.getRefreshableView();
        GzhNewsAdapter adapter = (GzhNewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TextView prompt = activity.findViewById(R.id.tv_gzh_list_refersh_result);
        // The first page holds ten articles; articles() skips divider rows, so only real entries
        // are counted.
        AppHost.waitUntil(() -> articles(adapter).size() == 10);
        assertEquals("漫步新作5", articles(adapter).get(0).getTitle());

        // The end of the list brings the older ones, then nothing more.
        scrollToEnd(list);
        AppHost.waitUntil(() -> articles(adapter).size() == 11);
        scrollToEnd(list);
        // A second end-of-list drag finds nothing more, so the footer's no-more text must appear.
        AppHost.waitUntil(() -> find(list, activity.getString(R.string.base_footer_no_more)) != null);

        // A pull brings the newer ones on top; another within 3 s is refused.
        sleep(3000); // the screen's throttle reads the wall clock
        published.add(server.publish("oGZH_city_walk", 8, "漫步最新"));
        // Starts a pull-to-refresh as the user's pull would; the prompt must report the one new
        // article.
        ptr.setRefreshing(true);
        AppHost.waitUntil(() -> articles(adapter).size() == 12);
        assertEquals("漫步最新", articles(adapter).get(0).getTitle());
        assertEquals(activity.getString(R.string.read_list_refresh_succ, 1), prompt.getText().toString());
        ptr.setRefreshing(true);
        // A second pull inside the 3 s window is refused, and the prompt says so after a short
        // idle.
        AppHost.idleFor(20);
        assertEquals(activity.getString(R.string.read_list_refresh_too_often), prompt.getText().toString());

        // A tap marks the article read and opens it.
        NewsEntity newest = articles(adapter).get(0);
        // The adapter's own row view is clicked, since the read marking and opening hang on that
        // view.
        adapter.getView(adapter.getList().indexOf(newest), null, list).performClick();
        assertEquals(1, newest.getReadState());
        assertEquals(ReadDetailActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // The popup shares the account or opens its detail.
        ((TitleBar<?, ?, ?>) activity.findViewById(R.id.titlebar)).getViewRight().performClick();
        // The title bar's right view opens a popup window; its entries are found by their label
        // text.
        AppHost.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), activity.getString(R.string.share));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ((TitleBar<?, ?, ?>) activity.findViewById(R.id.titlebar)).getViewRight().performClick();
        AppHost.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                activity.getString(R.string.gzh_news_list_popwindow_gotogzh));
        Intent detail = AppHost.nextStarted();
        assertEquals(GzhDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("oGZH_city_walk", detail.getStringExtra("open_id"));
    }

    @Test
    public void accountDetailFromTheBridgeFollowsUnfollowsPagesAndShares() {
        // Arms the first-follow notice so the first follow below shows its dialog.
        AppPrefs.getInstance().setFirstSubAccount(true);
        // Ensures the account starts followed, so the button first reads as already followed.
        if (indexOf(followedBefore, "oGZH_money_talk") < 0) {
            follow("oGZH_money_talk");
        }
        GzhAccount info = accountInfo("oGZH_money_talk");
        // The follower count after following is the baseline each toggle moves from.
        int followers = info.getSubscribeNum();
        // Opens the detail page the way the results page would, by calling the bridge with a JSON
        // id.
        searchBridge(SearchUrls.SearchType.GZH).weixin_openGZH("{\"id\":\"oGZH_money_talk\"}");
        GzhDetailActivity activity = AppHost.launch(AppHost.nextStarted());
        TextView name = activity.findViewById(R.id.tv_gzh_detail_name);
        TextView count = activity.findViewById(R.id.tv_gzh_detail_subnum);
        TextView button = activity.findViewById(R.id.btn_gzh_detail_sub);
        AppHost.waitUntil(() -> info.getName().equals(name.getText().toString()));
        // Index 2 of getCompoundDrawables is the right-hand drawable, present only for this
        // account.
        assertNotNull(name.getCompoundDrawables()[2]); // verified
        assertNotNull(find(activity.findViewById(R.id.lv_gzh_detail_news), activity.getString(R.string.gzh_wxnum_info, info.getWxNum())));
        assertNotNull(find(activity.findViewById(R.id.lv_gzh_detail_news), info.getSummary()));
        assertEquals(activity.getString(R.string.gzh_subinfo, followers), count.getText().toString());

        // Unfollow, follow, unfollow, follow: the count moves by one each way and comes back to where it
        // started; only the first follow ever tells about it.
        String follow = activity.getString(R.string.gzh_sub);
        String followed = activity.getString(R.string.gzh_sub_allready);
        assertEquals(followed, button.getText().toString());
        button.performClick();
        AppHost.waitUntil(() -> follow.equals(button.getText().toString()));
        assertEquals(activity.getString(R.string.gzh_subinfo, followers - 1), count.getText().toString());
        // An unfollow from the detail page also deletes the local DB row.
        assertNull(AccountDao.queryByOpenId("oGZH_money_talk"));
        button.performClick();
        AppHost.waitUntil(() -> followed.equals(button.getText().toString()));
        assertEquals(activity.getString(R.string.gzh_subinfo, followers), count.getText().toString());
        Dialog told = ShadowDialog.getLatestDialog();
        assertNotNull(find(told.getWindow().getDecorView(), activity.getString(R.string.gzh_sub_first_success_title)));
        assertNotNull(AccountDao.queryByOpenId("oGZH_money_talk"));
        button.performClick();
        AppHost.waitUntil(() -> follow.equals(button.getText().toString()));
        button.performClick();
        AppHost.waitUntil(() -> followed.equals(button.getText().toString()));
        assertEquals(activity.getString(R.string.gzh_subinfo, followers), count.getText().toString());
        // The identity check proves the second follow opened no new dialog.
        assertTrue(told == ShadowDialog.getLatestDialog());

        // The recent articles page on as the list ends.
        ListView list = activity.findViewById(R.id.lv_gzh_detail_news);
        GzhNewsAdapter adapter = (GzhNewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Paging is checked against whatever the first load held, since that count is not fixed.
        int recent = articles(adapter).size();
        scrollToEnd(list);
        AppHost.waitUntil(() -> articles(adapter).size() > recent);
        scrollToEnd(list);
        AppHost.waitUntil(() -> find(list, activity.getString(R.string.base_footer_no_more)) != null);

        ((TitleBar<?, ?, ?>) activity.findViewById(R.id.titlebar)).getViewRight().performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void aFollowElsewhereReachesTheScreensBelow() {
        if (indexOf(followedBefore, "oGZH_movie_night") >= 0) {
            // The account must start unfollowed so the follow below is a real change.
            unfollow("oGZH_movie_night");
        }
        ActivityController<GzhSubListActivity> listScreen = Robolectric.buildActivity(GzhSubListActivity.class).setup();
        ListView list = ((PullToRefreshListView) listScreen.get().findViewById(R.id.ptr_gzh_list)).getRefreshableView();
        GzhSubListAdapter listAdapter = (GzhSubListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits until the list screen's first load is over, so its initial content is settled.
        AppHost.waitUntil(() -> listScreen.get().findViewById(R.id.loadingview_base_loading).getVisibility() != View.VISIBLE);
        assertTrue(indexOf(listAdapter.getList(), "oGZH_movie_night") < 0);
        // The list screen goes to the background but is kept alive for the reload check at the
        // end.
        listScreen.pause().stop();

        // The same account's detail opened twice (an article of it in between); the upper one follows.
        ActivityController<GzhDetailActivity> below = openDetail("oGZH_movie_night");
        TextView button = below.get().findViewById(R.id.btn_gzh_detail_sub);
        TextView count = below.get().findViewById(R.id.tv_gzh_detail_subnum);
        // The count as shown before any follow, which the lower screen must later move away from
        // and back to.
        String shownCount = count.getText().toString();
        below.pause().stop();
        ActivityController<GzhDetailActivity> above = openDetail("oGZH_movie_night");
        above.get().findViewById(R.id.btn_gzh_detail_sub).performClick();
        // The follow is done once the local DB holds the account.
        AppHost.waitUntil(() -> indexOf(AccountDao.queryAll(), "oGZH_movie_night") >= 0);
        above.pause().stop().destroy();

        // Back on the lower one: followed, and its button now unfollows.
        below.restart().resume();
        String followed = below.get().getString(R.string.gzh_sub_allready);
        String follow = below.get().getString(R.string.gzh_sub);
        assertEquals(followed, button.getText().toString());
        // The lower screen shows the new count at resume without being reopened.
        assertTrue(!shownCount.equals(count.getText().toString()));
        button.performClick();
        AppHost.waitUntil(() -> follow.equals(button.getText().toString()));
        assertEquals(shownCount, count.getText().toString());
        // Unfollowing from the lower screen reaches the server as well.
        assertTrue(indexOf(serverFollows(), "oGZH_movie_night") < 0);
        button.performClick();
        // Followed again, so the list screen's reload can be checked to include it.
        AppHost.waitUntil(() -> followed.equals(button.getText().toString()));
        below.pause().stop().destroy();

        // Back on the account list: reloaded with the account.
        listScreen.restart().resume();
        // On restart, the list screen reloads and now holds the account followed elsewhere.
        assertTrue(indexOf(listAdapter.getList(), "oGZH_movie_night") >= 0);
    }

    @Test
    public void aRefusedFollowOrUnfollowShowsTheFailureAndLeavesTheDb() {
        // A results page still offers an account the server no longer knows: it refuses both ways.
        JSInvoker bridge = searchBridge(SearchUrls.SearchType.GZH);
        // The server refuses this unknown id, so the failure toast shows and no row is written.
        bridge.weixin_subscribeGZH("{\"id\":\"oGZH_gone\",\"name\":\"停更号\"}", "1");
        AppHost.waitUntil(() -> app.getString(R.string.gzh_sub_failed_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccountDao.queryByOpenId("oGZH_gone"));

        // A local row is planted so a refused unfollow can be shown to leave it in place.
        AccountDao.insert(new GzhAccount("oGZH_gone", "停更号", "gone", 0, "", "", 0, 0, "", 1, 1, null, "0", ""));
        bridge.weixin_unSubscribeGZH("{\"id\":\"oGZH_gone\",\"name\":\"停更号\"}", "2");
        AppHost.waitUntil(() -> app.getString(R.string.gzh_unsub_failed_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(AccountDao.queryByOpenId("oGZH_gone"));
    }

    @Test
    public void anAccountListAnswerWithoutTheListIsEmpty() throws Exception {
        // An answer with a count but no list field parses to an empty account list rather than
        // null.
        assertTrue(GzhAccountList.parser.parseAccountList(new JSONObject("{\"account_cnt\":0}")).getAccounts().isEmpty());
    }

    @Test
    public void articlesOpenedWithoutAnAccountClose() {
        GzhNewsListActivity.gotoActivity(app, null);
        GzhNewsListActivity activity = AppHost.launch(AppHost.nextStarted());
        // A null account makes the screen finish at once with the data-error toast.
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.gzh_news_list_data_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEndOfAnEmptyArticleListPagesNothing() {
        GzhNewsListActivity.gotoActivity(app, new GzhAccount("oGZH_gone", "停更号", "gone", 0, "", "", 0, 0, "", 1, 1, null, "0", ""));
        GzhNewsListActivity activity = AppHost.launch(AppHost.nextStarted());
        View failed = activity.findViewById(R.id.failedview_base_loading);
        AppHost.waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        // Tapping the failed view retries; the server still has no articles, so it fails again.
        failed.performClick();
        // With no rows, the end-of-list drag must not start paging, and the failed view stays up.
        scrollToEnd(((PullToRefreshListView) activity.findViewById(R.id.lv_gzh_news_list)).getRefreshableView());
        AppHost.waitUntil(() -> failed.getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    private GzhAccount accountInfo(String openId) {
        // Fetches the account's info from the server and waits for it.
        return GzhScreensTest.<GzhAccount>await(cb -> ApiFactory.getApi().getGzhInfo(app, openId, 1, cb));
    }

    private ActivityController<GzhDetailActivity> openDetail(String openId) {
        GzhDetailActivity.gotoActivity(app, openId);
        // The intent the app started is launched as a fully set-up activity, so the controller can
        // later pause, restart or destroy it.
        ActivityController<GzhDetailActivity> detail = Robolectric.buildActivity(GzhDetailActivity.class, AppHost.nextStarted()).setup();
        AppHost.waitUntil(() -> detail.get().findViewById(R.id.loadingview_base_loading).getVisibility() != View.VISIBLE);
        return detail;
    }

    /** The JS bridge of the search screen's result page. */
    private static JSInvoker searchBridge(SearchUrls.SearchType type) {
        SearchActivity.gotoActivity(RuntimeEnvironment.getApplication(), type);
        SearchActivity search = AppHost.launch(AppHost.nextStarted());
        // Takes the object the result page's WebView registered under the name JSInvoker, so tests
        // call the page's bridge methods directly.
        return (JSInvoker) shadowOf((WebView) search.findViewById(R.id.webview_search_result)).getJavascriptInterface("JSInvoker");
    }

    private static List<NewsEntity> articles(NewsAdapter adapter) {
        List<NewsEntity> out = new ArrayList<>();
        for (NewsItem item : adapter.getList()) {
            // Divider rows are not clickable and are left out; the cast assumes every item is a
            // NewsEntity.
            if (DividerFactory.isClickable((NewsEntity) item)) {
                out.add((NewsEntity) item);
            }
        }
        return out;
    }

    /** The list brought to its end, then a short upward drag there, as the user's finger ends a scroll. */
    private static void scrollToEnd(ListView list) {
        // Jumps to the last row and idles so the list lays out before the drag.
        list.setSelection(list.getCount() - 1);
        AppHost.idleFor(100);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Touches half-way down, or just above the last child's bottom if the list is shorter; for
        // a height of 800 and a last bottom of 300, y = 299.
        float y = Math.min(list.getHeight() / 2f, list.getChildAt(list.getChildCount() - 1).getBottom() - 1); // on an item
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves each 30 px higher and 10 ms apart, then the up 150 px above the start at t +
        // 60.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 150, 0));
        AppHost.idleFor(100);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of continuing early.
            throw new AssertionError(e);
        }
    }

    private List<GzhAccount> serverFollows() {
        GzhAccountList list = await(cb -> ApiFactory.getApi().fetchSubscribedAccounts(app, 1, cb));
        // A missing account list reads as empty, so indexOf and isEmpty work on every answer.
        return list.getAccounts() == null ? new ArrayList<>() : list.getAccounts();
    }

    private void follow(String openId) {
        GzhScreensTest.<GzhAccount>await(cb -> SubscribeManager.getInstance().subscribe(app, openId, "", "account_detail", cb));
    }

    private void unfollow(String openId) {
        GzhScreensTest.<Void>await(cb -> SubscribeManager.getInstance().unsubscribe(app, openId, "", "account_detail", cb));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first search over child views; the first TextView with exactly that text wins, and
        // null means none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int indexOf(List<GzhAccount> accounts, String openId) {
        // A null list, like an unmatched openId, gives -1.
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            if (accounts.get(i).getOpenId().equals(openId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lets a lambda hand any API request a callback, so await can drive them all alike.
     */
    private interface Call<T> {
        void send(HttpCallback<T> callback);
    }

    /** Sends a request through the app's API and waits for its answer; a failure fails the test. */
    private static <T> T await(Call<T> call) {
        // One-element arrays carry the answer and the flag out of the callback to the waiting
        // thread.
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        call.send(new HttpCallback<T>() {
            @Override
            public void onSuccess(T t) {
                answer[0] = t;
                done[0] = true;
            }

            @Override
            public void onFailure(FailedInfo failedInfo) {
                // A failure answer becomes an AssertionError rather than a null result.
                throw new AssertionError(failedInfo.toString());
            }
        });
        AppHost.waitUntil(() -> done[0]);
        // The answer was stored as an Object, so it is cast back to the request's type.
        @SuppressWarnings("unchecked") T t = (T) answer[0];
        return t;
    }
}
