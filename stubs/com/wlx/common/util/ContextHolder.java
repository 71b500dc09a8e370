// Stand-in for the com.wlx.common utility library: holds the application context for the other utils.
package com.wlx.common.util;

import android.content.Context;

public class ContextHolder {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
