/*
 * Checks the drawer's sign-in header and the home-screen shortcut on the main screen. Each test
 * starts the replacement server and logs out first. openMain builds and resumes MainActivity, then
 * sends one touch-down. The sign-in test installs the Weixin package in the shadow package
 * manager, because without it the header only shows a toast. It then signs out twice: once from
 * the drawer and once from SettingActivity while MainActivity is stopped.
 */
package com.evrovan.wxhline.app;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.AccountStateHelper;
import com.evrovan.wxhline.setting.SettingActivity;
import com.evrovan.wxhline.share.core.WeiXinLoginManager;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The drawer's sign-in header and the home-screen shortcut, from the main screen.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // Logging out here means each test starts signed out, whatever ran before it.
        WeiXinLoginManager.getInstance().logout();
    }

    private static ActivityController<MainActivity> openMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (1, 1) with no UP after it, so it clicks nothing.
        main.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return main;
    }

    @Test
    public void headerSignsInWithWeixinAndSignsOutFromDrawerOrSettings() {
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        View header = main.findViewById(R.id.ll_main_nav_user);
        TextView name = main.findViewById(R.id.tv_main_nav_user_name);
        header.performClick();
        // With no Weixin package installed, tapping the header only shows the install prompt.
        assertEquals(app.getString(R.string.main_login_weixin_plz_install_app), ShadowToast.getTextOfLatestToast());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Once the shadow package manager lists com.tencent.mm, the next header tap starts a real
        // sign-in.
        shadowOf(app.getPackageManager()).installPackage(weixin);
        // Every header tap comes after 2.1 s of app clock, so anything the previous step scheduled
        // in that span has run first.
        AppHost.idleFor(2100);
        header.performClick();
        // Sign-in runs against the replacement server, so the test polls until the drawer shows
        // the nickname the login manager holds.
        AppHost.waitUntil(() -> name.getText().toString().equals(WeiXinLoginManager.getInstance().getUserInfo().getNickname()));
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        ImageView avatar = main.findViewById(R.id.iv_main_nav_user_head);
        // The avatar loads in the background and counts as done once it is a BitmapDrawable.
        AppHost.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // Logout from the drawer asks first.
        AppHost.idleFor(2100);
        header.performClick();
        // While signed in, a header tap asks for confirmation, and the OK button of that dialog is
        // tapped by its text.
        AppHost.clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.base_dialog_ok));
        // The name falls back to the sign-in prompt as soon as the dialog is confirmed, with no
        // wait.
        assertEquals(app.getString(R.string.main_nav_clicklogin), name.getText().toString());

        // Logout from Settings: the drawer shows it on return.
        AppHost.idleFor(2100);
        header.performClick();
        // This polls for both the signed-in state and the drawer's updated name before leaving the
        // screen.
        AppHost.waitUntil(() -> WeiXinLoginManager.getInstance().isLogin() && !name.getText().toString().equals(app.getString(R.string.main_nav_clicklogin)));
        // Pausing and stopping MainActivity puts it in the background, as a screen on top would.
        controller.pause().stop();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The exit-account row is visible only while signed in.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_exit_account_ll).getVisibility());
        setting.findViewById(R.id.setting_exit_account).performClick();
        // The Settings dialog confirms with the "exit" text rather than OK.
        AppHost.clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.exit));
        assertEquals(View.GONE, setting.findViewById(R.id.setting_exit_account_ll).getVisibility());
        // Bringing MainActivity back must refresh the header from the new state, with no tap.
        controller.start().resume();
        assertEquals(app.getString(R.string.main_nav_clicklogin), name.getText().toString());
    }

    @Test
    public void aLogoutPendingBeforeTheDrawerWasEverShownIsClearedOnResume() {
        // The flag is set before MainActivity exists, so only its first resume can clear it.
        AccountStateHelper.setLogoutPending(true);
        openMain();
        assertFalse(AccountStateHelper.isLogoutPending());
    }

    @Test
    public void shortcutIsInstalledOnceAndOpensSplashFromIt() {
        // Clearing the pref makes the app treat the shortcut as not yet installed.
        AppPrefs.getInstance().setBoolean("install.shortcut", false);
        openMain();
        AppHost.idleFor(2100);
        // A second start must not send the install broadcast again.
        openMain();
        AppHost.idleFor(2100);
        List<Intent> installs = new ArrayList<>();
        // Robolectric keeps every broadcast sent, so all of them are filtered for shortcut
        // installs.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                installs.add(i);
            }
        }
        // Exactly one install must result from the two starts.
        assertEquals(1, installs.size());
        assertEquals(app.getString(R.string.app_name), installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        Intent shortcut = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Building SplashActivity from the shortcut's own intent shows where a tap on the icon
        // would lead.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shortcut).setup().get();
        assertEquals(SplashActivity.FROM_SHORTCUT, splash.getIntent().getIntExtra(SplashActivity.INTENT_KEY_FROM, 0));
        assertTrue(shortcut.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
