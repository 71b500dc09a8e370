// share.core, the app's own thin layer over the social platforms: the signed-in WeChat user, kept as JSON in AppPrefs and posted on EventBus after a login.
package com.evrovan.wxhline.share.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable; it round-trips through toJson and fromJson under the keys nickname and headimgurl.
 */
public class WeixinUserInfoEntity {

    private final String mNickname;
    private final String mHeadimgurl;

    public WeixinUserInfoEntity(String nickname, String headimgurl) {
        mNickname = nickname;
        mHeadimgurl = headimgurl;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getHeadimgurl() {
        return mHeadimgurl;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put declares JSONException, so the catch is required; a null field is simply
        // left out, because put with a null value removes the key.
        try {
            json.put("nickname", mNickname);
            json.put("headimgurl", mHeadimgurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static WeixinUserInfoEntity fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        // optString does not throw on a missing key, so fromJson fails only on text that is not a
        // JSON object.
        return new WeixinUserInfoEntity(json.optString("nickname"), json.optString("headimgurl"));
    }
}
