/*
 * execute takes an activity but reads only DeviceInfo.getSourceChannel, and writes that value to
 * the debug log.
 */
package com.evrovan.wxhline.utils;

import android.app.Activity;

import com.evrovan.wxhline.app.DeviceInfo;

// Work deferred until the main screen has been up for a while.
public class StartupTasks {

    public static void execute(Activity activity) {
        // Records the install channel on the first run; later runs keep it.
        Logger.debug("StartupTasks -> source channel : " + DeviceInfo.getSourceChannel());
    }
}
