/*
 * Reads the footer text from JSON and writes it back under the same key.
 */
package com.evrovan.wxhline.read.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// The "more" footer of a card; an empty text hides it.
public class MoreEntity implements Serializable {

    private String text;

    MoreEntity(JSONObject json) {
        // A null object, as AdItem passes when "more" is missing, gives an empty text instead of
        // failing.
        text = json == null ? "" : json.optString("text");
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("text", text);
    }

    public String getText() {
        return text;
    }
}
