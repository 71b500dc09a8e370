/*
 * Forwards app lifecycle, page and event notifications to static methods of class c, and in init
 * also passes the channel from DeviceInfo.getChannel() and an empty string to a_2. The methods
 * that take a context or page name return early on null, while the event methods pass the
 * WxhlineApplication instance as context and check nothing.
 */
package com.evrovan.wxhline.base;

import android.content.Context;

import com.b.a.c;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.utils.Logger;

import java.util.HashMap;

/**
 * 
 * 调用友盟统计实现
 */
public class AnalyticsHelper {

    public static void init(Context context) {
        if (context == null) {
            return;
        }

        c.c(false);
        c.b(false);
        c.a(true);
        c.c(context);
        com.b.a.a_2.b(DeviceInfo.getChannel());
        com.b.a.a_2.a("");
    }

    public static void onResume(Context context) {
        if (context == null) {
            return;
        }

        c.b(context);
    }

    public static void onPause(Context context) {
        if (context == null) {
            return;
        }

        c.a(context);
    }

    public static void onPageStart(String pageName) {
        if (pageName == null) {
            return;
        }
        // The page name is logged under a fixed debug tag only after the null check, so a null
        // name leaves no log line.
        Logger.debugWithTag("MobclickAgent", "onPageStart : " + pageName);
        c.a(pageName);
    }

    public static void onPageEnd(String pageName) {
        if (pageName == null) {
            return;
        }
        Logger.debugWithTag("MobclickAgent", "onPageEnd : " + pageName);
        c.b(pageName);
    }

    public static void onEvent(String eventId) {
        c.a(WxhlineApplication.getInstance(), eventId);
    }

    public static void onEventWithMap(String eventId, HashMap<String, String> param) {
        c.a(WxhlineApplication.getInstance(), eventId, param);
    }

    public static void onEventWithParam(String eventId, String key, String value) {
        // A one-entry map; a null key or value is stored as given, since HashMap accepts nulls.
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        onEventWithMap(eventId, params);
    }

    public static void onEventDuration(String eventId, HashMap<String, String> param, long millis) {
        // Milliseconds become whole seconds by integer division and are passed on as an Integer,
        // e.g. 2500 becomes "2" then 2, and 999 becomes 0.
        String seconds = String.valueOf(millis / 1000);
        c.a(WxhlineApplication.getInstance(), eventId, param, Integer.valueOf(seconds));
    }
}
