/*
 * Drives the article screen's JavaScript bridge from a Robolectric test, calling its methods
 * directly as the page script would and checking what follows: values returned, screens started,
 * dialogs shown and the javascript: URLs the bridge loads back into the article web view. setUp
 * starts the local server, gives the app a fresh database, opens one article and pulls the bridge
 * object out of the web view's registered interfaces. The RecordingWebView shadow records every
 * loadUrl into a shared list, which callback polls, parses and then empties, so each callback is
 * read once and must be taken before waiting for the next one of the same name.
 */
package com.evrovan.wxhline.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.gzh.GzhDetailActivity;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.activity.DetailPreViewActivity;
import com.evrovan.wxhline.read.activity.ReadCommonWebActivity;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.activity.ReadDetailTest;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.search.SearchActivity;
import com.evrovan.wxhline.share.ShareDialog;
import com.evrovan.wxhline.utils.ClickEffectUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The JS bridge of the article page: each method called as the page calls it, on the instance the
// screen added as "JSInvoker".
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JSInvokerTest.RecordingWebView.class)
public class JSInvokerTest {

    private ReadDetailActivity activity;
    private NewsEntity news;
    private WebView webView;
    /**
     * The very instance the screen registered, so each call acts on the activity and web view held
     * above.
     */
    private JSInvoker js;

    /** Keeps every URL a web view is given: one callback may be followed by another at once. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static because callback reads it without holding any shadow; the copy-on-write list lets
         * callback stream over it even if a URL is appended during the scan.
         */
        static final List<String> loaded = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Passing the URL on keeps ShadowWebView's own record, so getLastLoadedUrl still works
            // for the tests that read it.
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() {
        AppHost.startServer();
        // A fresh database keeps follow state and read state from an earlier test out of this one.
        TestDatabases.reset();
        ReadDetailTest.bindReadHttpService();
        // The first item of feed(2) is the article every test in this class works on.
        news = ReadDetailTest.feed(2).get(0);
        activity = ReadDetailTest.open(news).get();
        webView = ReadDetailTest.articleView(activity);
        // Taken from the web view rather than built here, so calls reach the same object the page
        // would.
        js = (JSInvoker) shadowOf(webView).getJavascriptInterface("JSInvoker");
        // Cleared after setup so loads made while the article opened are never mistaken for a
        // callback.
        RecordingWebView.loaded.clear();
    }

    /** Waits for the page's callback and returns the JSON it is given. */
    private static JSONObject callback(String name) throws Exception {
        // A callback arrives as javascript:name(json), so for onSub the prefix is
        // javascript:onSub( and the JSON runs up to the closing parenthesis.
        String prefix = "javascript:" + name + "(";
        AppHost.waitUntil(() -> RecordingWebView.loaded.stream().anyMatch(url -> url.startsWith(prefix)));
        // findFirst gives the earliest recorded match if the same callback was loaded more than
        // once.
        String url = RecordingWebView.loaded.stream().filter(u -> u.startsWith(prefix)).findFirst().get();
        // Clears every recorded URL, matching or not, so the next wait sees only loads made after
        // this point.
        RecordingWebView.loaded.clear();
        // Strips the prefix and the final parenthesis, so javascript:onSub({"result":"1"}) yields
        // {"result":"1"}; the argument must be a single JSON object.
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    /**
     * Takes the next started intent from AppHost and fails unless it targets the given screen, so
     * a test checks its launches in the order they happened.
     */
    private static Intent started(Class<?> screen) {
        Intent intent = AppHost.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Undoes the URL-safe Base64 the encrypting getters are checked against, reading the bytes as
     * UTF-8 so Chinese text survives the round trip.
     */
    private static String decode(String wire) {
        return new String(Base64.getUrlDecoder().decode(wire), StandardCharsets.UTF_8);
    }

    @Test
    public void pageReadsTheDeviceShowsToastsAndClosesTheScreen() throws Exception {
        assertEquals(DeviceInfo.getMid(), js.getMid());
        // Both encrypted forms are asserted to decode straight back to their input, so the value
        // sent is plain URL-safe Base64 of the UTF-8 text.
        assertEquals(js.getMid(), decode(js.getEntryptMid()));
        assertEquals("{\"q\":\"新闻\"}", decode(js.getEncryptStr("{\"q\":\"新闻\"}")));
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals(String.valueOf(info.versionCode), js.getVersionCode());
        // getSystemInfo is expected to be just the OS release string.
        assertEquals(Build.VERSION.RELEASE, js.getSystemInfo());

        js.showToast("已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        js.finishPage();
        // isFinishing turns true once finish has been called, so no lifecycle step is needed to
        // see it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOpensImagesArticlesAccountsLinksSearchAndTheReportPage() throws Exception {
        // The page's images come through the local proxy; the viewer gets the original links.
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(ReadDetailTest.fetch(shadowOf(webView).getLastLoadedUrl()));
        assertTrue(img.find());
        String image = news.getImageUrls().get(0);
        // Index 1 picks the second entry of the array, matching the keys the page sends.
        js.weixin_openImageList(new JSONObject().put("array", new JSONArray().put(img.group(1)).put(image)).put("index", 1).toString());
        Intent viewer = started(DetailPreViewActivity.class);
        // Both entries come out as the original link: the proxied address is mapped back and the
        // direct link is left as it is.
        assertEquals(Arrays.asList(image, image), viewer.getStringArrayListExtra("urls"));
        assertEquals(1, viewer.getIntExtra("index", 0));

        NewsEntity other = ReadDetailTest.feed(5).get(0);
        // The article goes across as its JSON; the bridge rebuilds an equal entity and starts a
        // new detail screen marked with source ReadDetail.
        js.weixin_openWeixinNews(other.toJson().toString());
        Intent article = started(ReadDetailActivity.class);
        assertEquals(other, article.getSerializableExtra(ReadDetailActivity.INTENT_KEY_NEWSENTITY));
        assertEquals(ReadSource.ReadDetail.ordinal(), article.getIntExtra(ReadDetailActivity.INTENT_KEY_FROM, -1));

        // An account object holding only an id is enough to start the account screen, with that id
        // as its open_id extra.
        js.weixin_openGZH("{\"id\":\"oGZH_city_walk\"}");
        assertEquals("oGZH_city_walk", started(GzhDetailActivity.class).getStringExtra("open_id"));
        js.weixin_openUrl(other.getLink());
        assertEquals(other.getLink(), started(ReadCommonWebActivity.class).getStringExtra(ReadCommonWebActivity.INTENT_KEY_URL));

        String search = "http://search.news.example/wxpage/search.php?module=article&query=%E8%B7%91%E6%AD%A5";
        try {
            // Besides starting the search screen, the call stores the URL as the override that the
            // search home URL then starts with.
            js.openSearchPage(search);
            started(SearchActivity.class);
            assertTrue(SearchUrls.getSearchHomeUrl().startsWith(search));
        } finally {
            // Reset in finally so a failed assertion still leaves no override behind for later
            // tests.
            SearchUrls.setSearchUrlOverride("");
        }

        // The page tells the article's report page, which the more menu's report then opens.
        String report = "http://search.news.example/wxpage/report-nil.html?link=1";
        // The first argument ties the report URL to an article; here it is this screen's own
        // article.
        js.weixin_onGetReportUri(news.getLink(), report);
        activity.findViewById(R.id.btn_read_detail_more).performClick();
        // The menu item labelled read_detail_top_off is the one that starts the report page, with
        // the URL as its url extra.
        ReadDetailTest.clickMenu(R.string.read_detail_top_off);
        assertEquals(report, AppHost.nextStarted().getStringExtra("url"));
    }

    @Test
    public void pageFollowsAndUnfollowsAnAccount() throws Exception {
        String account = "{\"id\":\"oGZH_city_walk\",\"name\":\"城市漫步\"}";
        // The second argument is the name of the page function the bridge calls back with the
        // result.
        js.weixin_subscribeGZH(account, "onSub");
        assertEquals("1", callback("onSub").getString("result"));
        // The screen tells the page too.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("({\"openid\":\"oGZH_city_walk\",\"status\":1})"));
        js.weixin_isSubscribeGZH(account, "onCheck");
        // The check reads live state: 1 after the follow here, 0 after the unfollow below.
        assertEquals("1", callback("onCheck").getString("result"));

        js.weixin_unSubscribeGZH(account, "onUnsub");
        assertEquals("1", callback("onUnsub").getString("result"));
        js.weixin_isSubscribeGZH(account, "onCheck");
        assertEquals("0", callback("onCheck").getString("result"));
    }

    @Test
    public void pageLoadsImagesAndSharesThroughTheInstalledApps() throws Exception {
        String image = news.getImageUrls().get(0);
        // The request gives url, width and height; the reply holds status, the same url and the
        // image bytes in result.
        js.weixin_loadImg(new JSONObject().put("url", image).put("width", 160).put("height", 120).toString(), "onImg");
        JSONObject loaded = callback("onImg");
        assertEquals(1, loaded.getInt("status"));
        assertEquals(image, loaded.getString("url"));
        // Decoded with Android's default Base64, not the URL-safe form the encrypted getters use.
        assertTrue(android.util.Base64.decode(loaded.getString("result"), android.util.Base64.DEFAULT).length > 0);

        js.checkPlatformValid("微信", "onCheck");
        // With the app not installed the platform is supported but not valid; installing a package
        // under the name set below turns isValid to 1.
        assertEquals("{\"isSupport\":1,\"isValid\":0}", callback("onCheck").toString());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        js.checkPlatformValid("微信", "onCheck");
        assertEquals("{\"isSupport\":1,\"isValid\":1}", callback("onCheck").toString());

        String share = new JSONObject().put("platformType", "微信").put("url", news.getLink())
                .put("title", news.getTitle()).put("text", news.getSummary()).toString();
        js.shareToPlatform(share, "onShare");
        // Sharing straight to the same platform reports result 1 to onShare.
        assertEquals(1, callback("onShare").getInt("result"));

        // The dialog lists the platforms of the installed app (微信, 朋友圈); a tap shares there.
        js.openShareDialog(share, "onDialog");
        ViewGroup grid = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_share_dlg);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The grid is filled later than the dialog appears, so the test waits for both items
        // before touching one.
        AppHost.waitUntil(() -> grid.getChildCount() == 2);
        // The fast-click guard's last tap outlives the test's clock, which starts near 0.
        ReflectionHelpers.setStaticField(ClickEffectUtil.class, "lastClickTime", 0L);
        // After zeroing the guard's last tap, advancing the clock 500 ms keeps the tap below from
        // being taken as a repeat.
        AppHost.idleFor(500);
        long now = SystemClock.uptimeMillis();
        View item = grid.getChildAt(0);
        // The grid item reacts through its touch listener, so the tap is an ACTION_UP at (1,1)
        // stamped with the current uptime.
        shadowOf(item).getOnTouchListener().onTouch(item, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1, callback("onDialog").getInt("result"));
    }

    @Test
    public void pageOpensTheCommentsAndWritesAndReplies() throws Exception {
        js.weixin_openAllComment("{}");
        // Opening all comments moves the detail pager to its second page, index 1, which happens
        // later, so the test waits for it.
        AppHost.waitUntil(() -> ((ViewPager) activity.findViewById(R.id.vp_read_detail)).getCurrentItem() == 1);

        js.weixin_openSubmitComment("{\"sid\":\"x\"}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Dismissed so the reply dialog opened next becomes the latest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The reply request carries topicId, replyId and replyNickname; the nickname fills the
        // editor's hint.
        js.weixin_replyComment("{\"topicId\":7,\"replyId\":11,\"replyNickname\":\"小王\"}");
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        EditText editor = ReadDetailTest.find(reply.getWindow().getDecorView(), EditText.class);
        assertEquals(activity.getString(R.string.comment_reply_hint, "小王"), editor.getHint().toString());
        editor.setText("同意");
        reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the positive button sends the reply, and success shows only as the
        // comment_submit_success toast once the request ends, hence the wait.
        AppHost.waitUntil(() -> activity.getString(R.string.comment_submit_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
