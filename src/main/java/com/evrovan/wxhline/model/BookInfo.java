/*
 * Plain result of the config endpoint, filled only by the static parser. The parser reads three
 * optional nested objects into eight string fields with getters. AdManager turns those fields into
 * its config objects and also writes them back in the same JSON shape, so the parser must stay in
 * step with AdManager.toJson.
 */
package com.evrovan.wxhline.model;

import com.wlx.common.bean.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

// The config endpoint's answer: the splash (start page) ad, the drawer's activity entry and the list banner ad.
// A part the server leaves out reads as null.
public class BookInfo {

    /**
     * Shared, stateless parser used both for the server answer and for the copy AdManager saves in
     * the preferences.
     */
    public static final JsonBean.Parser<BookInfo> parser = new JsonBean.Parser<BookInfo>() {
        @Override
        public BookInfo fromJson(JSONObject json) throws JSONException {
            BookInfo info = new BookInfo();
            // optJSONObject gives null when the key is missing or is not an object, and then that
            // part's fields stay null.
            JSONObject startPage = json.optJSONObject("start_page");
            if (startPage != null) {
                // optString gives "" for a missing key, so inside a part that is present no field
                // is ever null. For example, {"start_page":{}} gives three empty strings.
                info.startPageImageUrl = startPage.optString("image_url");
                info.startPageType = startPage.optString("type");
                info.startPageResult = startPage.optString("result");
            }
            JSONObject activity = json.optJSONObject("activity");
            if (activity != null) {
                info.activitySchemeId = activity.optString("scheme_id");
                info.activitySchemeParam = activity.optString("scheme_param");
            }
            JSONObject ad = json.optJSONObject("ad");
            if (ad != null) {
                info.adImageUrl = ad.optString("image_url");
                info.adSchemeType = ad.optString("scheme_type");
                info.adSchemeUrl = ad.optString("scheme_url");
            }
            return info;
        }
    };

    /**
     * All eight stay null unless the parser sets them; a null key field is how AdManager knows a
     * part was absent.
     */
    private String startPageImageUrl;
    private String startPageType;
    private String startPageResult;
    private String activitySchemeId;
    private String activitySchemeParam;
    private String adImageUrl;
    private String adSchemeType;
    private String adSchemeUrl;

    public String getStartPageImageUrl() {
        return startPageImageUrl;
    }

    public String getStartPageType() {
        return startPageType;
    }

    public String getStartPageResult() {
        return startPageResult;
    }

    public String getActivitySchemeId() {
        return activitySchemeId;
    }

    public String getActivitySchemeParam() {
        return activitySchemeParam;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public String getAdSchemeType() {
        return adSchemeType;
    }

    public String getAdSchemeUrl() {
        return adSchemeUrl;
    }
}
