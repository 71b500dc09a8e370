// Stand-in for the com.wlx.common utility library: screen size and dp/px conversion from the display metrics.
package com.wlx.common.util;

import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int dp2px(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / getMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    private static DisplayMetrics getMetrics() {
        return ContextHolder.getContext().getResources().getDisplayMetrics();
    }
}
