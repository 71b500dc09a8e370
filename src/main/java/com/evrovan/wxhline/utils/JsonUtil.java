/*
 * Each entry of the map becomes one field of the returned JSONObject, named by its key.
 */
package com.evrovan.wxhline.utils;

import org.json.JSONObject;

import java.util.Map;

// Map to JSON for the stats uploads.
public class JsonUtil {

    public static JSONObject toJson(Map<String, String> map) {
        return new JSONObject(map);
    }
}
