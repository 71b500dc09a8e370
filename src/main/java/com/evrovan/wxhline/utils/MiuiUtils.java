/*
 * isMiui reads one system property by reflection and reports whether it has a value. Any failure
 * counts as not MIUI. getProcessName searches the running app processes for the given pid.
 */
package com.evrovan.wxhline.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

// MIUI detection and process lookup.
public class MiuiUtils {

    /**
     * MIUI sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMiui() {
        try {
            // SystemProperties is reached by reflection because it is not part of the public SDK;
            // if the class or method is missing, the catch returns false.
            Class<?> props = Class.forName("android.os.SystemProperties");
            String name = (String) props.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            // An empty or null property value means the system is not MIUI.
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The name of the running process with this pid, or null if it is not found.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which the next line checks.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
