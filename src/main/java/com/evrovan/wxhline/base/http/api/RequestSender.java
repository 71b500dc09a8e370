/*
 * Builds, encrypts and posts every API request, then turns each reply into callbacks on the
 * caller's HttpCallback. For each request it builds a URL with the device mid and a base JSON body
 * of device, version and location fields. The caller's ParamsBuilder then adds its own fields to
 * that body, and the result is encrypted and sent as "req=<ciphertext>". The reply handler treats
 * any status other than 1 as a business failure carrying the server's msg. Otherwise it picks out
 * the result object, a key inside it, or an array under a key for the parser. Exceptions thrown
 * before the post is handed off are reported to the same callback as unexpected errors.
 */
package com.evrovan.wxhline.base.http.api;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.base.http.EmptyCallback;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.FailureLogger;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.HttpClientHolder;
import com.evrovan.wxhline.utils.Encryptor;
import com.evrovan.wxhline.utils.LocationHelper;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.bean.JsonBean;
import com.wlx.common.util.AppUtils;
import com.wlx.common.util.DeviceUtil;
import com.wlx.common.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestSender {

    /**
     * Read once, when the singleton is constructed, so later host changes in SearchUrls do not
     * affect this instance.
     */
    private String baseUrl = SearchUrls.getWxTopHost();

    /**
     * The holder class is initialised only on the first getInstance call, so the JVM creates
     * exactly one RequestSender, at that moment.
     */
    private static class SingletonHolder {
        private static final RequestSender instance = new RequestSender();
    }

    static RequestSender getInstance() {
        return SingletonHolder.instance;
    }

    private RequestSender() {
    }

    /**
     * This overload has no Context, so it passes null for both the context and the parse key.
     */
    public <T> void send(HttpCallback<T> callback, String url, ParamsBuilder builder, JsonBean.Parser<T> parser) {
        sendRequest(null, callback, url, builder, parser, null);
    }

    public <T> void send(Context context, HttpCallback<T> callback, String url,
                         ParamsBuilder builder, JsonBean.Parser<T> parser) {
        sendRequest(context, callback, url, builder, parser, null);
    }

    /**
     * parseKey picks which object inside "result" is parsed. If it is null or empty, the whole
     * result object is used.
     */
    public <T> void sendRequest(Context context, HttpCallback<T> callback, String url,
                                ParamsBuilder builder, JsonBean.Parser<T> parser, String parseKey) {
        // Replacing a null callback here lets every later path, including the catch blocks, call
        // it without checking for null.
        if (callback == null) {
            callback = new EmptyCallback<>();
        }

        try {

            String deployUrl = buildUrl(url);

            JSONObject params = buildBaseParams();
            if (builder != null) {
                // The builder runs after the base fields are set, so a key it writes, such as
                // "mid", replaces the base value.
                builder.fillParams(params);
            }
            Logger.log("post -> req : " + params.toString());
            // The JSON is encrypted and sent as a form-style "req=" string encoded in UTF-8, even
            // though the declared content type is application/json.
            StringEntity entity = new StringEntity("req=" + Encryptor.getInstance().encrypt(params.toString()), "UTF-8");

            // callback is reassigned above, so it cannot be captured by the anonymous handler;
            // this final copy can.
            final HttpCallback<T> target = callback;
            HttpClientHolder.getInstance().post(context, deployUrl, entity, "application/json",
                    new JsonBeanResponseHandler<T>(parser) {
                        // A new handler is created for each request, so msg only carries this
                        // reply's error text from shouldSkip to onSkipped.
                        String msg;

                        @Override
                        protected void onParsed(T result) {
                            target.onComplete(result);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, T beans) {
                            target.onSuccess(beans);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Exception exception) {
                            target.onFailure(FailedInfo.parseError(exception));
                        }

                        @Override
                        public boolean shouldSkip(JSONObject json) {
                            // For example, {"status":0,"msg":"x"} gives msg "x", so the reply is
                            // skipped and onSkipped reports bizError("x"). With {"status":1}, msg
                            // is null and parsing goes ahead.
                            msg = parseError(json);
                            return !TextUtils.isEmpty(msg);
                        }

                        @Override
                        public JSONObject unwrapJson(JSONObject json) {
                            // For example, with parseKey "account_info",
                            // {"result":{"account_info":{...}}} hands the inner account_info
                            // object to the parser.
                            JSONObject result = json.optJSONObject("result");
                            if (!TextUtils.isEmpty(parseKey)) {
                                return result.optJSONObject(parseKey);
                            } else {
                                return result;
                            }
                        }

                        @Override
                        public void onSkipped() {
                            target.onFailure(FailedInfo.bizError(msg));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable exception) {
                            // Failures that come with a raw response string go through
                            // FailureLogger. The overload above, which gets only an Exception,
                            // reports a parse error instead.
                            FailureLogger.dispatchFailure(statusCode, exception, target);
                        }
                    });
        } catch (JSONException e) {
            // Only catches failures thrown here on the calling thread, such as building params,
            // encryption or starting the post. Failures after that reach the callback through the
            // handler.
            e.printStackTrace();
            callback.onFailure(FailedInfo.unexpectedError(e));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback.onFailure(FailedInfo.unexpectedError(e));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(FailedInfo.unexpectedError(e));
        }
    }

    /**
     * Follows the same flow as sendRequest but uses a list handler, and does not log the request
     * body. Unlike sendRequest, parseKey is always used, because the array must be taken from a
     * key inside result.
     */
    public <T> void sendList(Context context, HttpCallback<List<T>> callback, String url,
                             ParamsBuilder builder, JsonBean.Parser<T> parser, String parseKey) {
        if (callback == null) {
            callback = new EmptyCallback<>();
        }
        try {

            String deployUrl = buildUrl(url);

            JSONObject params = buildBaseParams();
            if (builder != null) {
                builder.fillParams(params);
            }
            StringEntity entity = new StringEntity("req=" + Encryptor.getInstance().encrypt(params.toString()), "UTF-8");

            final HttpCallback<List<T>> target = callback;
            HttpClientHolder.getInstance().post(context, deployUrl, entity, "application/json",
                    new JsonListResponseHandler<T>(parser) {
                        private String msg;

                        @Override
                        protected void onParsed(List<T> result) {
                            target.onComplete(result);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, List<T> beans) {
                            target.onSuccess(beans);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Exception exception) {
                            target.onFailure(FailedInfo.parseError(exception));
                        }

                        @Override
                        public boolean shouldSkip(JSONObject json) {
                            msg = parseError(json);
                            return !TextUtils.isEmpty(msg);
                        }

                        @Override
                        public JSONArray unwrapJsonArray(JSONObject json) {
                            JSONObject result = json.optJSONObject("result");
                            // For example, with parseKey "city_list",
                            // {"result":{"city_list":[...]}} hands that array to the parser one
                            // element at a time.
                            return result.optJSONArray(parseKey);
                        }

                        @Override
                        public void onSkipped() {
                            target.onFailure(FailedInfo.bizError(msg));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable exception) {
                            FailureLogger.dispatchFailure(statusCode, exception, target);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(FailedInfo.unexpectedError(e));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback.onFailure(FailedInfo.unexpectedError(e));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(FailedInfo.unexpectedError(e));
        }
    }

    public void setEnabled(Context context, boolean enabled) {
        // Forwards the switch to the shared HttpClientHolder; no request is made.
        HttpClientHolder.getInstance().setEnabled(context, enabled);
    }

    // Returns null when the status is 1, otherwise the server's message
    private String parseError(JSONObject json) {
        boolean success = false;
        // A reply with no "status" key counts as a failure. Without a "msg" key, the fixed
        // fallback text is returned.
        if (json.has("status")) {
            int status = json.optInt("status");
            if (status == 1) {
                success = true;
            }
        }
        return success ? null : json.optString("msg", "没有包含msg对象");
    }

    /**
     * For example, url "location" gives baseUrl + "/location?mid=" followed by the URL-encoded
     * mid. If encoding fails, mid stays empty and the URL ends with "?mid=".
     */
    private String buildUrl(String url) {
        String mid = "";
        try {
            mid = URLEncoder.encode(DeviceInfo.getMid(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.log("HttpRequestUrl", baseUrl + "/" + url + "?mid=" + mid);
        return baseUrl + "/" + url + "?mid=" + mid;
    }

    /**
     * Every request body starts with these fields. The mid here is the raw value, while the URL
     * carries its encoded form.
     */
    private JSONObject buildBaseParams() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("mid", DeviceInfo.getMid());
        obj.put("userinfo", buildUserInfo());
        obj.put("distribution", DeviceInfo.getChannel());
        // The version code and the time are sent as strings, while req_ver is sent as the number
        // 2.
        obj.put("ver", "" + AppUtils.getVersionCode(WxhlineApplication.getInstance()));
        obj.put("os", "android");
        obj.put("timeMillis", String.valueOf(System.currentTimeMillis()));
        obj.put("req_ver", 2);
        LocationHelper.LocationInfo info = LocationHelper.getLastLocation(WxhlineApplication.getInstance());
        if (info != null) {
            // Longitude comes first, as "lon,lat". The key is left out entirely when no last
            // location is known.
            obj.put("location", info.getLongitude() + "," + info.getLatitude());
        }
        return obj;
    }

    private JSONObject buildUserInfo() {
        JSONObject json = new JSONObject();
        // Any exception stops filling but is swallowed, so the fields written so far are still
        // sent and the request goes ahead.
        try {
            json.put("network", getNetworkType());
            String deviceId = DeviceInfo.getDeviceId();
            json.put("imei", deviceId);
            int screenWidth = DeviceUtil.getScreenWidth();
            json.put("screen_width", screenWidth);
            String model = DeviceUtil.getModel();
            json.put("model", model);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private int getNetworkType() {
        int state;
        String type = NetworkUtil.getNetworkTypeName(WxhlineApplication.getInstance());
        // Maps the network name to a code: wifi is 1, invalid is 0, 2G is 3, 3G is 4 and 4G is 5.
        // Any other name also gets 1, the same code as wifi.
        if (type.equals("wifi")) {
            state = 1;
        } else if (type.equals("invalid")) {
            state = 0;
        } else if (type.equals("2G")) {
            state = 3;
        } else if (type.equals("3G")) {
            state = 4;
        } else if (type.equals("4G")) {
            state = 5;
        } else {
            state = 1;
        }
        return state;
    }

    /**
     * Runs on the sending thread inside sendRequest or sendList, after the base params are built
     * and before encryption. A JSONException it throws is reported to the callback, and no request
     * is sent.
     */
    abstract static class ParamsBuilder {

        /**
         * Final so that every builder writes the action under the same "action" key.
         */
        final void putAction(JSONObject jsonObject, int actionType) throws JSONException {
            jsonObject.put("action", actionType);
        }

        abstract void fillParams(JSONObject body) throws JSONException;
    }

}
