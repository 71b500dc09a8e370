// Stand-in for the com.wlx.common utility library: device facts sent with requests.
package com.wlx.common.util;

import android.os.Build;

public class DeviceUtil {

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
