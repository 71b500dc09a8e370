// Stand-in for the app's remote servers (news server): JSON through org.json, read as plain maps and lists.
package com.evrovan.newsserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    static Object parse(String text) {
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = unwrap(tokener.nextValue());
            if (tokener.nextClean() != 0) {
                throw new IllegalArgumentException("bad JSON: trailing text");
            }
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad JSON: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String text) {
        Object value = parse(text);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return (Map<String, Object>) value;
    }

    // org.json's values as plain maps, lists and longs, which the server's code reads.
    private static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    static String write(Object value) {
        return String.valueOf(JSONObject.wrap(value));
    }

    // Lenient readers for request fields: numbers may arrive as strings and the other way round.
    static long asLong(Object value, long fallback) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    static boolean asBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equals(value.toString()) || asLong(value, 0) != 0);
    }
}
