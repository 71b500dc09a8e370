/*
 * Puts a launcher shortcut to SplashActivity on the home screen. installAppShortcut proceeds only
 * when AppFlags.statEnabled is set. createAppShortcut then returns when MiuiUtils.isMiui() is true
 * or when the "install.shortcut" preference is already true; otherwise it calls addShortcut and
 * sets that preference. addShortcut calls isShortcutInstalled, which queries the launcher's
 * favorites content provider located through findProviderAuthority, and sends the INSTALL_SHORTCUT
 * broadcast only when no favorite with the same title was found.
 */
package com.evrovan.wxhline.base;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppFlags;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.SplashActivity;
import com.evrovan.wxhline.utils.Logger;
import com.evrovan.wxhline.utils.MiuiUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 创建和检查快捷栏
 *
 */
public class ShortcutManager {

    /**
     * 安装自定义啊应用快捷栏
     */
    public static void installAppShortcut(Context context) {
        if (AppFlags.statEnabled) {
            createAppShortcut(context);
        }
    }

    /**
     * 创建应用快捷栏
     * @param context 当前context
     */
    private static void createAppShortcut(Context context) {
        Logger.debug("ShortcutManager -> createAppShortcut.");
        boolean isMiui = MiuiUtils.isMiui();
        if (isMiui) {
            Logger.debug("ShortcutManager -> createAppShortcut os is miui.");
            return;
        }
        boolean installShortcut = AppPrefs.getInstance().getBoolean("install.shortcut", false);
        if (!installShortcut) {
            addShortcut(context, SplashActivity.class, R.string.app_name, R.drawable.applogo);
            // The preference is set as soon as addShortcut returns, whether it broadcast or found
            // an existing shortcut, so createAppShortcut does not try again.
            AppPrefs.getInstance().setBoolean("install.shortcut", true);
        }
    }

    /**
     * 添加快捷栏
     * @param context 当前context
     * @param mClass 要创建类
     * @param resName 资源名称
     * @param resIconId 资源图标
     */
    public static void addShortcut(Context context, Class mClass, int resName, int resIconId) {
        Logger.debug("ShortcutManager -> addShortcut mClass : " + mClass.getName());
        Intent shortcutIntent = new Intent();

        shortcutIntent.setClassName(context, mClass.getName());
        // Only the app-name shortcut gets the launcher action, category, task flags and the
        // FROM_SHORTCUT extra; any other name opens mClass with an intent carrying just the class
        // name.
        if (resName == R.string.app_name) {
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
            );
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcutIntent.putExtra(SplashActivity.INTENT_KEY_FROM, SplashActivity.FROM_SHORTCUT);
        }
        // Passing null for the intent makes the check match on title alone, so any favorite with
        // the same title, whatever it points to, counts as installed.
        boolean isExists = isShortcutInstalled(context, resName, null);
        if (!isExists) {
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(resName));
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, resIconId);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            // Extra telling the launcher not to add a second copy, on top of the title check
            // above.
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            context.sendBroadcast(addShortcutIntent);
        }
    }

    /**
     * 检查桌面是否已经存在快捷方式
     * @param resName 资源名称
     * @param shortcIntent 快捷Intent
     */
    public static boolean isShortcutInstalled(Context context, int resName, Intent shortcIntent) {
        Logger.debug("ShortcutManager -> isShortcutInstalled.");
        // Looks for any installed provider guarded by the launcher READ_SETTINGS permission; only
        // when none is found are the stock authorities used.
        String launcherStr = findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");

        if (TextUtils.isEmpty(launcherStr)) {
            // Fallback by API level: below FROYO (API 8) the older launcher.settings authority,
            // from FROYO on launcher2.settings.
            launcherStr = (getSdkVersion() < Build.VERSION_CODES.FROYO) ? "com.android.launcher.settings" : "com.android.launcher2.settings";
        }
        String uriStr = "content://" + launcherStr + "/favorites?notify=true";
        boolean isInstalled = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            String selection;
            String[] selectionArgs;
            if(shortcIntent != null)
            {
                selection = "title=? and intent=?";
                selectionArgs = new String[2];
                selectionArgs[0] = context.getString(resName);
                selectionArgs[1] = shortcIntent.toUri(0);
            } else
            {
                selection = "title=?";
                selectionArgs = new String[1];
                selectionArgs[0] = context.getString(resName);
            }
            Cursor cursor = resolver.query(Uri.parse(uriStr), null,
                    selection,
                    selectionArgs, null);
            // Installed means at least one matching row; a null cursor and an empty one both give
            // false, and the cursor is closed on either path.
            if(cursor != null && cursor.moveToFirst())
            {
                isInstalled = true;
                Logger.debug("ShortcutManager -> isShortcutInstalled = true. cursor count : " + cursor.getCount());
                cursor.close();
            } else
            {
                Logger.debug("ShortcutManager -> isShortcutInstalled cursor is null.");
                if(cursor != null)
                    cursor.close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * 查找读或写权限为 permission 的 ContentProvider 的 authority
     */
    static String findProviderAuthority(Context context, String permission) {
        if (permission == null)
            return null;

        // Scans every installed package with its providers and returns the authority of the first
        // provider whose read permission, then write permission, equals the argument; which one
        // wins depends on the order the package manager returns.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if(packages != null)
            for(Iterator<PackageInfo> it = packages.iterator(); it.hasNext();)
            {
                PackageInfo pi = it.next();
                ProviderInfo providers[] = pi.providers;
                if(providers == null)
                    continue;
                for(int j = 0; j < providers.length; j++)
                {
                    ProviderInfo pri = providers[j];
                    if(permission.equals(pri.readPermission))
                        return pri.authority;
                    if(permission.equals(pri.writePermission))
                        return pri.authority;
                }

            }

        // No match, or a null package list, gives null, which isShortcutInstalled treats like an
        // empty string.
        return null;
    }

    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
