// Stand-in for the com.wlx.common library's JSON response parser: decodes a body into a JSONObject, JSONArray or String.
package com.wlx.common.async.http;

import org.json.JSONException;
import org.json.JSONTokener;

import java.nio.charset.Charset;

public class JsonResponseParser {

    private static final String BOM = "\uFEFF";

    /**
     * Returns null for an empty body. With objectsOnly, text that does not open a JSON object or
     * array comes back as the String itself; otherwise any JSON value is parsed.
     */
    public static Object parse(byte[] body, boolean objectsOnly, String charset) throws JSONException {
        if (body == null || body.length == 0) {
            return null;
        }
        String text = new String(body, Charset.forName(charset));
        if (text.startsWith(BOM)) {
            text = text.substring(1);
        }
        text = text.trim();
        if (text.isEmpty()) {
            return null;
        }
        if (objectsOnly && !text.startsWith("{") && !text.startsWith("[")) {
            return text;
        }
        return new JSONTokener(text).nextValue();
    }
}
