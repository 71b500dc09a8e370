/*
 * Reads a topic's scheme type and url from JSON and writes them back under the same keys for
 * TopicCardEntity's toJson.
 */
package com.evrovan.wxhline.read.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// The page a topic card opens, as a scheme type and url.
public class TopicEntity implements Serializable {

    private int schemeType;
    private String schemeUrl;

    TopicEntity(JSONObject json) {
        // A missing scheme_type reads as 0 and a missing scheme_url as the empty string.
        schemeType = json.optInt("scheme_type");
        schemeUrl = json.optString("scheme_url");
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("scheme_type", schemeType);
        json.put("scheme_url", schemeUrl);
        return json;
    }

    public int getSchemeType() {
        return schemeType;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }
}
