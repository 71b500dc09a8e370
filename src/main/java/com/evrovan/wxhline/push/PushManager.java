package com.evrovan.wxhline.push;

import android.content.Context;

import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.utils.Logger;

// Stand-in for the push service, which is not rebuilt: nothing registers with a push server;
// only the user's push choice is kept.
public class PushManager {

    public static void register(Context context) {
        Logger.debug("PushManager -> register, allowed = " + AppPrefs.getInstance().isAllowPushMsg());
    }

    public static void unregister(Context context) {
        Logger.debug("PushManager -> unregister");
    }

    public static void enablePush(Context context) {
        AppPrefs.getInstance().setAllowPushMsg(true);
    }

    public static void disablePush(Context context) {
        AppPrefs.getInstance().setAllowPushMsg(false);
    }
}
