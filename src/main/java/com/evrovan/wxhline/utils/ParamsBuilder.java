/*
 * Builds one stats record as a JSON string. init must come first: it stores the application
 * context that load reads. load collects the device fields into a new map and swaps it in. Each
 * build copies that map into a fresh JSONObject and adds type, time and data.
 */
package com.evrovan.wxhline.utils;

import android.content.Context;
import android.os.Build;

import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.app.WxhlineApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Builds the payload of one stats record: the common device fields, the record type and its data.
public class ParamsBuilder {

    private static Context context;

    /**
     * Filled by load(); records built before that carry only type, time and data.
     */
    private static volatile Map<String, String> common = new HashMap<>();

    public static void init(Context ctx) {
        // The application context is stored, so a static field never keeps an Activity alive.
        context = ctx.getApplicationContext();
    }

    public static void load() {
        Map<String, String> map = new HashMap<>();
        map.put("package", context.getPackageName());
        map.put("mid", DeviceInfo.getMid());
        map.put("channel", DeviceInfo.getChannel());
        map.put("version", WxhlineApplication.versionName);
        map.put("os", "android");
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        // The map is built in full and then published with one volatile write, so a build on
        // another thread sees either the old map or the new one, never a partly filled one.
        common = map;
    }

    public static String build(String type, String data) {
        // Copying the shared map means the fields added below never end up in common.
        JSONObject obj = new JSONObject(common);
        try {
            obj.put("type", type);
            // Milliseconds since the epoch, taken when the record is built.
            obj.put("time", System.currentTimeMillis());
            obj.put("data", data);
        } catch (JSONException e) {
            // After a failure, the fields set so far remain and the record is still returned.
            Logger.error("ParamsBuilder -> build : " + e);
        }
        return obj.toString();
    }
}
