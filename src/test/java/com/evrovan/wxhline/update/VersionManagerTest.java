/*
 * Exercises the update flow under Robolectric once AppHost.startServer has run. From Settings, a
 * newer version 1.1 is offered and downloaded, with START and PROGRESS broadcasts and a success
 * notification, then handed to the package installer; a second check then offers the install. A
 * raised version code gives the already-newest toast instead. At start-up, an old version name
 * plus a replaced signature bring up the forced-update dialog and the signature warning, but only
 * once a location fix arrives.
 */
package com.evrovan.wxhline.update;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppFlags;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.MainActivity;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The update check against the server's update.php, from Settings and from the app's start.
@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    /**
     * The download's broadcast actions all begin with this prefix; the START and PROGRESS suffixes
     * are the steps checked in order below.
     */
    private static final String ACTION = "com.evrovan.wxhline.action.DOWNLOAD_VERSION_";

    private Application app;

    /**
     * Deleting the apk and clearing the downloaded flag for 1.1 makes every test start with that
     * version never fetched. Without this, the first check would show the install dialog instead
     * of the update notice.
     */
    @Before
    public void setUp() {
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        new File(apkPath()).delete();
        AppPrefs.getInstance().setVersionDownloaded("1.1", false);
    }

    /**
     * Restores the log flag that the start-up test turns off, since AppFlags is static and would
     * otherwise carry into later tests.
     */
    @After
    public void tearDown() {
        AppFlags.logEnabled = true;
    }

    /**
     * The path comes from VersionBean itself for version 1.1, so the test follows wherever the
     * bean places the file.
     */
    private static String apkPath() {
        VersionBean bean = new VersionBean();
        bean.setAppVersion("1.1");
        return bean.getApkPath();
    }

    /**
     * Returns only when the latest dialog is of the given type and showing; an earlier dialog of
     * another type does not satisfy the wait.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        AppHost.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsCheckOffersTheNewVersionDownloadsItWithProgressThenOffersTheInstall() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_check_upadte).performClick();
        Dialog notice = shown(UpdateNoticeDialog.class);
        // The notice must name 1.1 through the same format string the app uses.
        assertTrue(text(notice).contains(app.getString(R.string.update_version_info, "1.1")));

        AppHost.clickText(notice, app.getString(R.string.update_now));
        // The download thread reports success, then hands the apk to the installer.
        AppHost.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        List<String> actions = actions();
        // Only the first two matching broadcasts are compared, so any further broadcasts with the
        // same prefix do not affect the test.
        assertEquals(Arrays.asList(ACTION + "START", ACTION + "PROGRESS"), actions.subList(0, 2));
        assertEquals(app.getString(R.string.setting_check_new_version),
                ((TextView) setting.findViewById(R.id.setting_check_upadte_title)).getText().toString());
        // get(0) takes the success notification to be the first one posted.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.update_notify_success), shadowOf(done).getContentTitle().toString());
        Intent install = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A non-empty file at the bean's path shows that the bytes were written where the second
        // check looks for them.
        assertTrue(new File(apkPath()).length() > 0);

        // Once downloaded, the check offers the install.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.setting_check_upadte).performClick();
        assertTrue(text(shown(InstallDialog.class)).contains("1.1"));
    }

    @Test
    public void settingsCheckSaysWhenTheAppIsTheNewest() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Version code 2 is set after the activity is built and before the click. The server's
        // offer is then not newer than this build, so only the toast appears.
        WxhlineApplication.versionCode = 2;
        setting.findViewById(R.id.setting_check_upadte).performClick();
        AppHost.waitUntil(() -> app.getString(R.string.setting_already_new_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startCheckForcesAnOldBuildAndAForeignSignatureGetsTheWarning() {
        // Location is granted so the start check can listen for a fix, but no fix is given until
        // later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        // Replaces the package's signature in Robolectric's package info, so the start check sees
        // a signing certificate other than the app's own and shows the defence message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a")};
        // Version name 0.9 makes this build older than the offered 1.1, which leads to the
        // forced-update path.
        WxhlineApplication.versionName = "0.9";
        AppFlags.logEnabled = false; // a release build checks too

        // No last known fix: the check waits for the fix that arrives later.
        Robolectric.buildActivity(MainActivity.class).setup();
        // For 2600 ms of idle time there is no fix, and no forced-update dialog may appear in that
        // span.
        AppHost.idleFor(2600);
        assertEquals(0, dialogs(ForceUpdateDialog.class));
        // The simulated fix reaches the registered listener and lets the check run; the
        // forced-update dialog and the warning must then both be showing.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppHost.waitUntil(() -> dialogs(ForceUpdateDialog.class) == 1 && defenseShown());
    }

    /**
     * Counts showing dialogs of a type among all dialogs shown so far, not just the latest,
     * because the warning and the forced-update dialog are up at the same time.
     */
    private static int dialogs(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Searches every showing dialog for the defence message, so the check does not depend on which
     * dialog class carries it.
     */
    private boolean defenseShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && text(d).contains(app.getString(R.string.update_defense_message))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters the application's recorded broadcasts down to the download actions, keeping their
     * order.
     */
    private List<String> actions() {
        List<String> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction() != null && i.getAction().startsWith(ACTION)) {
                list.add(i.getAction());
            }
        }
        return list;
    }

    /**
     * Joins the text of every TextView in the dialog's view tree, one per line, depth first, so
     * contains() checks do not depend on the layout.
     */
    private static String text(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
