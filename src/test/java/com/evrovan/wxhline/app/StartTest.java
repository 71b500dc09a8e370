/*
 * Runs the start of the app as a user does, on a paused main looper. setUp gives each test a fresh
 * server, empty databases and no channels. startSplash launches SplashActivity and lets 3 s of app
 * clock pass. next consumes the next started intent and checks which screen it targets. startMain
 * combines these and waits for real network results. tap, frames and pressBack turn gestures into
 * the event sequences the views expect.
 */
package com.evrovan.wxhline.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.WebActivity;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.collect.CollectListActivity;
import com.evrovan.wxhline.config.AdManager;
import com.evrovan.wxhline.gzh.GzhSubListActivity;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.activity.ReadCommonWebActivity;
import com.evrovan.wxhline.readhistory.ReadHistoryListActivity;
import com.evrovan.wxhline.setting.SettingActivity;
import com.evrovan.wxhline.sharehistory.ShareHistoryListActivity;
import com.wlx.common.util.HashUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The start as a user makes it, from the launcher activity: first and later runs, the cached
// start page, and the home screen's drawer and exit.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.startServer();
        // Reset so data stored by an earlier test does not carry over.
        TestDatabases.reset();
        ChannelManager.getInstance().clearAll();
    }

    @Test
    public void firstRunGoesThroughTheIntroductionAndLaterRunsStraightToMain() {
        // The pref set to true forces the first-run path through the introduction.
        AppPrefs.getInstance().setBoolean("flag_need_show_introduce_page", true);
        startSplash();
        IntroductionActivity intro = AppHost.launch(next(IntroductionActivity.class));

        // Paged to its end the way a user swipes, so the first page is recycled on the way.
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pagger);
        // Pages are changed one at a time, with 500 ms of app clock between them so each move
        // completes.
        pager.setCurrentItem(1);
        AppHost.idleFor(500);
        pager.setCurrentItem(2);
        AppHost.idleFor(500);
        // The button is looked up inside the page view tagged 2, the last page.
        View button = pager.findViewWithTag(2).findViewById(R.id.btn_experience);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        next(MainActivity.class);
        // The introduction finishes itself when it hands over to MainActivity.
        assertTrue(intro.isFinishing());

        // The pref is not set again, so this start must go straight to MainActivity.
        startSplash();
        next(MainActivity.class);
    }

    @Test
    public void aCachedStartPageImageShowsAndSkipGoesOnToMain() {
        // The pref set to false skips the introduction, so every start here leads to MainActivity.
        AppPrefs.getInstance().setBoolean("flag_need_show_introduce_page", false);
        // One start fetches the config, a later one the image it names; the next start shows it.
        startSplash();
        next(MainActivity.class);
        // This polls for the config from the server, which arrives on a background thread.
        AppHost.waitUntil(() -> AdManager.getInstance().getStartPageConfig() != null);
        startSplash();
        next(MainActivity.class);
        // The test builds the key by hashing the image URL, the same key it then checks in
        // AppPrefs.
        String key = HashUtils.hash(AdManager.getInstance().getStartPageConfig().getImageUrl());
        AppHost.waitUntil(() -> AppPrefs.getInstance().isAdImageDownloaded(key));

        SplashActivity splash = launchSplash();
        // Right after launch, nothing has been started: with a cached image the start page holds
        // instead of moving on.
        assertNull(AppHost.nextStarted());
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash_ad)).getDrawable());
        splash.findViewById(R.id.splash_skip).performClick();
        next(MainActivity.class);
        assertTrue(splash.isFinishing());

        // Back on the start page leaves the app: its timer opens no screen afterwards.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // 3 s of app clock, the length of a start-page hold, must pass without any screen being
        // started.
        AppHost.idleFor(3000);
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void theDrawerRowsStartTheirScreensTheMenuKeyOpensItAndBackTwiceExits() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // rows and screens are paired by index: tapping rows[i] must start screens[i].
        int[] rows = {R.id.layout_main_nav_rss, R.id.layout_main_nav_collect, R.id.layout_main_nav_share,
                R.id.layout_main_nav_history, R.id.layout_main_nav_activities, R.id.rl_main_nav_setting,
                R.id.rl_main_nav_feedback};
        Class<?>[] screens = {GzhSubListActivity.class, CollectListActivity.class, ShareHistoryListActivity.class,
                ReadHistoryListActivity.class, ReadCommonWebActivity.class, SettingActivity.class, WebActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // A real DOWN and UP go to the title bar's left view, rather than a performClick call.
            tap(main, ((TitleBar<?, ?, ?>) main.findViewById(R.id.titlebar)).getViewLeft());
            frames(main, 600);
            assertTrue(main.isDrawerLayoutOpen());
            // isShown also requires every ancestor to be visible, so the row must really be on
            // screen in the open drawer.
            assertTrue(main.findViewById(rows[i]).isShown());
            main.findViewById(rows[i]).performClick();
            // next only checks and consumes the intent; the screen itself is not launched.
            next(screens[i]);
            frames(main, 600);
            assertFalse(main.isDrawerLayoutOpen());
        }

        // The first menu key press opens the drawer and the second closes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(main, 600);
        assertTrue(main.isDrawerLayoutOpen());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(main, 600);
        assertFalse(main.isDrawerLayoutOpen());

        // The first back shows the exit toast and keeps the activity; the second, with no clock
        // moved in between, finishes it.
        pressBack(main);
        assertEquals(main.getString(R.string.activity_entry_exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    private static SplashActivity launchSplash() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    // A start, whether or not a cached start-page image holds it for its 3 s; the start's config
    // request goes out meanwhile.
    private static void startSplash() {
        launchSplash();
        // 3 s covers a start-page hold, so Splash has moved on by the time this returns.
        AppHost.idleFor(3000);
    }

    // Splash, then Main once its channels and the start's config are in.
    private static ActivityController<MainActivity> startMain() {
        AppPrefs.getInstance().setBoolean("flag_need_show_introduce_page", false);
        startSplash();
        // MainActivity is built from the intent Splash started, so it receives the same extras.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        // Both conditions depend on replies from the server, so this polls in real time.
        AppHost.waitUntil(() -> AdManager.getInstance().getEntry() != null
                && !ChannelManager.getInstance().getSelectedList().isEmpty());
        return main;
    }

    private static Intent next(Class<?> screen) {
        Intent intent = AppHost.nextStarted();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        // The started intent must target exactly the expected class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        // Window coordinates match what dispatching through the activity expects.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN, which reads as a short tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click on UP, so the click runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The screen drawn frame by frame for a while, as a device does while something moves.
    private static void frames(Activity activity, int millis) {
        // A 1 x 1 bitmap keeps no picture; the draw calls run only for the work done while
        // drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 600 ms in 16 ms steps gives 38 frames (t = 0 through 592), moving the clock by 608 ms.
        for (int t = 0; t < millis; t += 16) {
            AppHost.idleFor(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void pressBack(Activity activity) {
        // Activity treats back as a press only when an UP follows the DOWN, so both are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
