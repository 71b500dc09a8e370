/*
 * Walks the settings screen and the screens it opens, checking that each choice is written to
 * AppPrefs and read back where it is shown. openNext asserts which activity the last click started
 * before launching it, so every navigation step is checked before the test goes on. AppPrefs
 * outlives a test's application, so each test first sets the prefs it depends on, and the long
 * test puts back the values the others expect.
 */
package com.evrovan.wxhline.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.MainActivity;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.base.WebActivity;
import com.evrovan.wxhline.utils.CacheDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    /**
     * Fails the test when the next started intent targets any class other than the expected one.
     */
    private static <T extends android.app.Activity> T openNext(Class<T> expected) {
        Intent next = AppHost.nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppHost.launch(next);
    }

    @Test
    public void drawerRowOpensSettingsWhoseRowsOpenTheirScreens() {
        // The package is registered in the shadow package manager; with it installed and an empty
        // saved choice, Settings shows "朋友圈" as the quick-share platform.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
        AppPrefs.getInstance().setShareSkillPlatform("");
        AppPrefs.getInstance().setArticleContentFontSize(2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        main.findViewById(R.id.rl_main_nav_setting).performClick();
        // SettingActivity is built through an ActivityController that the test keeps, so the
        // screen can be paused and resumed later.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, AppHost.nextStarted()).setup();
        SettingActivity setting = settings.get();
        TextView platform = setting.findViewById(R.id.setting_shared_platform);
        assertEquals("朋友圈", platform.getText().toString());

        // Quick share: the platforms and "none"; the choice is saved and shown back in Settings.
        setting.findViewById(R.id.setting_gesture_quick_share).performClick();
        ShareSetActivity shareSet = openNext(ShareSetActivity.class);
        ListView list = shareSet.findViewById(R.id.lv_share_set);
        // Six rows: five others and, last at position 5, the "nothing" entry; the checked row is
        // the one Settings showed.
        assertEquals(6, list.getCount());
        assertEquals("朋友圈", list.getItemAtPosition(list.getCheckedItemPosition()));
        assertEquals(shareSet.getString(R.string.share_set_nothing), list.getItemAtPosition(5));
        // Picking the last row stores "nothing" and closes the screen.
        shadowOf(list).performItemClick(5);
        assertEquals("nothing", AppPrefs.getInstance().getShareSkillPlatform());
        assertTrue(shareSet.isFinishing());
        // Settings reads the platform back when it resumes, so this pause/resume cycle is what
        // turns the label into "无".
        settings.pause().resume();
        assertEquals("无", platform.getText().toString());

        // Font size: the slider's step is saved and the preview page's text follows it.
        setting.findViewById(R.id.setting_change_font_size).performClick();
        FontSizeSetActivity fontSet = openNext(FontSizeSetActivity.class);
        WebView preview = fontSet.findViewById(R.id.webview);
        assertEquals("file:///android_asset/setting/adjustfont.html", shadowOf(preview).getLastLoadedUrl());
        int normalZoom = preview.getSettings().getTextZoom();
        SeekBar seekBar = fontSet.findViewById(R.id.seekbar);
        // The slider sits at 25 for size 2; set to 80, it moves onto 75 when the touch ends and
        // size 4 is saved, which fits progress = (size − 1) × 25.
        assertEquals(25, seekBar.getProgress());
        seekBar.setProgress(80);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(75, seekBar.getProgress());
        assertEquals(4, AppPrefs.getInstance().getArticleContentFontSize());
        // A larger size raises the preview's text zoom above its value at size 2.
        assertTrue(preview.getSettings().getTextZoom() > normalZoom);
        // The prefs outlive the test's application: put back what other tests expect.
        AppPrefs.getInstance().setArticleContentFontSize(2);
        AppPrefs.getInstance().setShareSkillPlatform("");

        setting.findViewById(R.id.setting_disclaimer).performClick();
        // The disclaimer opens in the generic WebActivity with a bundled page.
        WebActivity disclaimer = openNext(WebActivity.class);
        assertEquals("file:///android_asset/setting/disclaimer.html", shadowOf((WebView) disclaimer.findViewById(R.id.webview)).getLastLoadedUrl());

        setting.findViewById(R.id.setting_about).performClick();
        AboutActivity about = openNext(AboutActivity.class);
        // The About screen shows the version name from WxhlineApplication after "版本:v" and loads
        // the bundled about page.
        assertEquals("版本:v" + WxhlineApplication.versionName, ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals("file:///android_asset/setting/about.html", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCacheAndOfflineFiles() throws Exception {
        // One file sits directly in the cache dir and one in an "offline" subfolder, so the test
        // also sees that clearing reaches nested folders.
        File image = new File(CacheDirs.getCacheDir(), "img.0");
        File offline = new File(CacheDirs.getCacheDir(), "offline/page.html");
        offline.getParentFile().mkdirs();
        assertTrue(image.createNewFile() && offline.createNewFile());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        setting.findViewById(R.id.setting_clear_cache).performClick();
        // Cancel in the confirm dialog leaves the files; only OK starts the clearing.
        AppHost.clickText(ShadowDialog.getLatestDialog(), setting.getString(R.string.cancel));
        assertTrue(image.exists());
        setting.findViewById(R.id.setting_clear_cache).performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog(), setting.getString(R.string.base_dialog_ok));
        // Clearing finishes asynchronously; the success toast marks its end, and only then are the
        // files checked.
        AppHost.waitUntil(() -> setting.getString(R.string.setting_clear_all_cache_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(image.exists());
        assertFalse(offline.exists());
    }

    @Test
    public void pushChoiceIsKeptAndShownOnTheNextVisit() {
        // The pref is set first so the box starts checked whatever an earlier test left.
        AppPrefs.getInstance().setAllowPushMsg(true);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox push = setting.findViewById(R.id.setting_auto_notify_cb);
        assertTrue(push.isChecked());
        // One click flips both the box and the stored pref.
        push.performClick();
        assertFalse(AppPrefs.getInstance().isAllowPushMsg());

        // A new instance reads the saved choice rather than the previous screen's state.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.setting_auto_notify_cb)).isChecked());
    }
}
