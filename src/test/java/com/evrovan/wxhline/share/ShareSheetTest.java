/*
 * Opens the share sheet from an article, a web page's menu, an account page and the JS bridge, and
 * checks which platform rows appear, what a share reports to the server and what lands in
 * ShareHistoryDao. The rows a sheet shows depend on the packages a test installs with install();
 * items() reads the row titles and tap() touches a row by its title. The server started in setUp
 * logs events per device mid, which shares() counts for LINK. The quick-share tests drive a
 * two-finger swipe built by fling() and event(), and reset the AppPrefs values they change because
 * those outlive the test's application.
 */
package com.evrovan.wxhline.share;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.newsserver.NewsServer;
import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.base.JSInvoker;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.base.widget.LoadingDialog;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.gzh.GzhDetailActivity;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.activity.ReadCommonWebActivity;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.share.core.ShareParams;
import com.evrovan.wxhline.share.core.ShareSDK;
import com.evrovan.wxhline.sharehistory.ShareHistoryDao;
import com.evrovan.wxhline.utils.ClickEffectUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The share sheet from the screens that open it, a share to a platform, copy link and the quick-share gesture.
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    /**
     * The article link every article test shares; shares() counts server events for it and
     * ShareHistoryDao is checked against it.
     */
    private static final String LINK = "http://mp.news.example/s/3";

    private Application app;
    /**
     * Kept so shares() can read the events the server logged.
     */
    private NewsServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        // Empties the databases, share history included, before each test.
        TestDatabases.reset();
        app = RuntimeEnvironment.getApplication();
        // The app's click guard remembers the last tap across tests; let its window pass.
        ClickEffectUtil.isFastClick();
        AppHost.idleFor(600);
    }

    private void install(String pkg) {
        // Adds a package with this name to the shadow package manager; which packages are present
        // decides the platform rows a sheet offers.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ReadDetailActivity openArticle() throws Exception {
        // The article is built from JSON with only a link, a title and a type; the one-second idle
        // lets the detail screen finish loading before a test touches it.
        NewsEntity news = NewsEntity.PARSER.fromJson(new JSONObject().put("link", LINK).put("title", "城市马拉松报名开启").put("type", 1));
        ReadDetailActivity.gotoActivity(app, news, ReadSource.Channel);
        ReadDetailActivity activity = AppHost.launch(AppHost.nextStarted());
        AppHost.idleFor(1000);
        return activity;
    }

    /**
     * getView builds a fresh row from the grid's adapter on each call, so callers work with that
     * built view rather than one on screen.
     */
    private static View item(Dialog sheet, int position) {
        GridView grid = sheet.findViewById(R.id.gridview_share_dlg);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static List<String> items(Dialog sheet) {
        GridView grid = sheet.findViewById(R.id.gridview_share_dlg);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) item(sheet, i).findViewById(R.id.tv_share_item_title)).getText().toString());
        }
        return titles;
    }

    private static void tap(Dialog sheet, String title) {
        // Finds the row by its title, then sends a down and an up 50 ms apart at the same point,
        // so the row's touch handling sees a tap.
        View view = item(sheet, items(sheet).indexOf(title));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private int shares() {
        // Counts the entries exactly equal to "share " plus LINK among the events logged for this
        // device's mid.
        return Collections.frequency(server.events(DeviceInfo.getMid()), "share " + LINK);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void articleSheetReportsOnceWhenOpenedAndSharesToMomentsIntoTheHistory() throws Exception {
        install("com.tencent.mm");
        ReadDetailActivity activity = openArticle();
        int before = shares();
        // Opening the sheet is itself reported once to the server; the wait ends when the count
        // rises by one.
        activity.findViewById(R.id.btn_read_detail_share).performClick();
        AppHost.waitUntil(() -> shares() == before + 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With that package installed, the article sheet has these four rows in this order.
        assertEquals(Arrays.asList("朋友圈", "微信好友", "分享技能", "复制链接"), items(sheet));

        tap(sheet, "朋友圈");
        // The share is saved to history; idling another second then shows that the platform share
        // itself adds no second report.
        AppHost.waitUntil(() -> ShareHistoryDao.isSaved(LINK));
        AppHost.idleFor(1000);
        assertEquals(before + 1, shares());
        assertEquals(LINK, ShareHistoryDao.queryAll().get(0).getLink());
    }

    @Test
    public void aShareLeftBeforeThePlatformAnswersIsCancelled() throws Exception {
        install("com.tencent.mm");
        ReadDetailActivity activity = openArticle();
        activity.findViewById(R.id.btn_read_detail_share).performClick();
        tap(ShadowDialog.getLatestDialog(), "朋友圈");
        // Finishing the screen before the platform answers ends the share with the cancel toast,
        // and nothing is saved.
        activity.finish();
        AppHost.waitUntil(() -> app.getString(R.string.share_cancel).equals(toast()));
        assertFalse(ShareHistoryDao.isSaved(LINK));
    }

    @Test
    public void webPagePopupSheetCopiesTheShortLink() {
        install("com.sina.weibo");
        ReadCommonWebActivity.gotoActivity(app, "http://search.news.example/wxpage/act.html");
        ReadCommonWebActivity activity = AppHost.launch(AppHost.nextStarted());
        ((TitleBar<?, ?, ?>) activity.findViewById(R.id.titlebar)).getViewRight().performClick();
        // The title bar's right button opens a popup menu whose "分享" entry opens the sheet, which
        // lists only the installed platform and copy link.
        AppHost.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "分享");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("新浪微博", "复制链接"), items(sheet));

        // Copying fetches a short link from the server first, so the clipboard is polled until it
        // fills; the copied text is that short link, not the page URL.
        tap(sheet, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        AppHost.waitUntil(() -> clipboard.hasPrimaryClip());
        String shortLink = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(shortLink, shortLink.startsWith("http://search.news.example/t/"));
        assertEquals(app.getString(R.string.copy_to_clipboard_succeed), toast());
    }

    @Test
    public void accountShareButtonShowsTheSheet() {
        install("com.tencent.mobileqq");
        GzhDetailActivity.gotoActivity(app, "oGZH_tech_daily");
        GzhDetailActivity activity = AppHost.launch(AppHost.nextStarted());
        TitleBar<?, ?, ?> titleBar = activity.findViewById(R.id.titlebar);
        // The share button is pressed only once the title bar's middle text is filled, which waits
        // out the account page's loading.
        AppHost.waitUntil(() -> ((TextView) titleBar.getViewMiddle()).getText().length() > 0);
        titleBar.getViewRight().performClick();
        assertEquals(Arrays.asList("QQ好友", "QQ空间", "复制链接"), items(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void jsBridgeSheetReportsAFailedShareToThePage() throws Exception {
        install("com.tencent.mm");
        ReadCommonWebActivity.gotoActivity(app, "http://search.news.example/wxpage/act.html");
        ReadCommonWebActivity activity = AppHost.launch(AppHost.nextStarted());
        WebView webView = findWebView(activity.getWindow().getDecorView());
        JSInvoker bridge = (JSInvoker) shadowOf(webView).getJavascriptInterface("JSInvoker");
        // The JSON sets showCopyLink to 0, so the sheet has no copy-link row, and "onShared" names
        // the page function that receives the result.
        bridge.openShareDialog(new JSONObject().put("title", "活动").put("showCopyLink", 0).toString(), "onShared");
        // The short idle lets the sheet show before it is read.
        AppHost.idleFor(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("朋友圈", "微信好友"), items(sheet));

        // The page gave no link: the platform refuses it.
        tap(sheet, "微信好友");
        // String.valueOf turns a null last URL into "null", so the wait keeps polling until the
        // callback URL appears instead of throwing on null.
        AppHost.waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:onShared"));
        // The page's function runs with result 2, alongside the fail toast.
        assertEquals("javascript:onShared({\"result\":2})", shadowOf(webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.share_fail), toast());
    }

    @Test
    public void weiboGetsTheShortLinkInItsText() throws Exception {
        install("com.sina.weibo");
        ReadDetailActivity activity = openArticle();
        NewsEntity news = NewsEntity.PARSER.fromJson(new JSONObject().put("link", LINK).put("title", "城市马拉松报名开启"));
        // The platform is looked up in ShareSDK by its row title, and the entity's converter
        // builds the params for it.
        Platform weibo = ShareSDK.getPlatform("新浪微博");
        ShareParams params = news.createShareParamConverter().convert(weibo.getName(), news);
        final boolean[] done = new boolean[1];
        // Shares directly through SharePlatformController, skipping the sheet; only onComplete is
        // overridden, so the wait ends only when the share completes.
        SharePlatformController.share(activity, new LoadingDialog(activity, new Handler()), weibo, params, new DefaultSharePlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                done[0] = true;
            }
        });
        AppHost.waitUntil(() -> done[0]);
        // The same params object was changed during the share: its URL became a short link, and
        // its text became the title in 【】 ending with that URL.
        assertTrue(params.getUrl(), params.getUrl().startsWith("http://search.news.example/t/"));
        assertTrue(params.getText(), params.getText().startsWith("【城市马拉松报名开启】") && params.getText().endsWith(params.getUrl()));
    }

    @Test
    public void quickShareGestureTipsOnceThenSharesToTheChosenPlatform() throws Exception {
        install("com.tencent.mm");
        // With the first-use flag on and no platform chosen, the gesture shows a tip naming the
        // default platform, "朋友圈", instead of sharing.
        AppPrefs.getInstance().setShareFirstUseSkill(true);
        AppPrefs.getInstance().setShareSkillPlatform("");
        ReadDetailActivity activity = openArticle();

        fling(activity);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.share_getskill_tip, "朋友圈"), ((TextView) tip.findViewById(R.id.tv_share_getskill_tip)).getText().toString());
        // The tip's button goes on to share, and the article is saved.
        tip.findViewById(R.id.btn_share_getskill_dlg).performClick();
        AppHost.waitUntil(() -> ShareHistoryDao.isSaved(LINK));

        // From then on the gesture shares at once; "nothing" turns it off.
        ShareHistoryDao.clearAll();
        fling(activity);
        // Only the first gesture's tip has ever been shown; the second gesture shared straight
        // away.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShareGetSkillDialog).count());
        AppHost.waitUntil(() -> ShareHistoryDao.isSaved(LINK));

        ShareHistoryDao.clearAll();
        AppPrefs.getInstance().setShareSkillPlatform("nothing");
        // With "nothing" chosen, no share is saved even after two seconds.
        fling(activity);
        AppHost.idleFor(2000);
        // The pref is put back before the assertion so it is restored even when the assertion
        // fails.
        AppPrefs.getInstance().setShareSkillPlatform("");
        assertFalse(ShareHistoryDao.isSaved(LINK));
    }

    @Test
    public void quickShareTipLeftWithTheBackKeyShowsAgain() throws Exception {
        ReadDetailActivity activity = openArticle();
        // Shows the tip directly with a null third argument instead of through the gesture.
        ShareGetSkillDialog.show(activity, "朋友圈", null);
        AppHost.idleFor(100);
        Dialog tip = ShadowDialog.getLatestDialog();
        // Back dismisses the tip without its button being used, and the next show() then opens a
        // new dialog.
        tip.onBackPressed();
        ShareGetSkillDialog.show(activity, "朋友圈", null);
        assertTrue(ShadowDialog.getLatestDialog() != tip);
        // Dismissed so no dialog stays open after the test.
        ShadowDialog.getLatestDialog().dismiss();
    }

    // Two fingers land, move up together and one lifts.
    private static void fling(Activity activity) {
        // Pointer 0 sits at x 200 and pointer 1 at x 400, both starting at y 800; five moves of 80
        // px, 10 ms apart, bring them to y 400 by t + 60, then pointer 1 lifts at t + 70 and
        // pointer 0 at t + 80.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 1, 800));
        // Index 1 is shifted into the action's pointer-index bits so the event says the second
        // finger went down; the lift at t + 70 marks the same finger.
        activity.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 800));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(event(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, 2, 800 - i * 80));
        }
        activity.dispatchTouchEvent(event(t, t + 70, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 400));
        activity.dispatchTouchEvent(event(t, t + 80, MotionEvent.ACTION_UP, 1, 400));
    }

    /**
     * Builds an event whose pointers have ids from 0, all at height y and 200 px apart starting at
     * x 200; the trailing obtain arguments set meta and button state to 0, both precisions to 1,
     * and device id, edge flags, source and flags to 0.
     */
    private static MotionEvent event(long down, long time, int action, int pointers, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + i * 200;
            coords[i].y = y;
        }
        return MotionEvent.obtain(down, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none; the test reaches the page's bridge this way without a view id.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
