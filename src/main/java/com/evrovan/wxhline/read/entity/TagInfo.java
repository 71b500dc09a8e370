/*
 * Reads a row tag's icon url, text and colour from JSON and writes them back under the same keys,
 * so NewsEntity can store and rebuild it.
 */
package com.evrovan.wxhline.read.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// The small label on a news row: an icon, or a text on a colour (hex without '#').
public class TagInfo implements Serializable {

    private String iconUrl;
    private String text;
    private String color;

    /**
     * Missing keys become the empty string, so the getters never return null.
     */
    TagInfo(JSONObject json) {
        iconUrl = json.optString("icon");
        text = json.optString("text");
        color = json.optString("color");
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("icon", iconUrl);
        json.put("text", text);
        json.put("color", color);
        return json;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
