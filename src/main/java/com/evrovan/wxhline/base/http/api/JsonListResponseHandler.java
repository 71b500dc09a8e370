/*
 * Turns a byte response body into a list of beans inside an AsyncRunner task, using a required
 * unwrapJsonArray step that picks the array out of the root object. The background step parses the
 * body, checks shouldSkip, extracts the array, converts each element with the parser and calls
 * onParsed. onResult then passes the list to the typed onSuccess. SkipResponseException goes to
 * onSkipped and all other exceptions go to the Exception overload of onFailure.
 */
package com.evrovan.wxhline.base.http.api;

import com.wlx.common.async.AsyncRunner;
import com.wlx.common.async.http.JsonResponseParser;
import com.wlx.common.async.http.handler.StringResponseHandler;
import com.wlx.common.bean.BeanParseException;
import com.wlx.common.bean.JsonBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonListResponseHandler<T> extends StringResponseHandler {

    /**
     * Must be non-null, because each element is passed to it with no null check.
     */
    private JsonBean.Parser<T> parser;

    public JsonListResponseHandler(JsonBean.Parser<T> parser) {
        this("utf-8", parser);
    }

    public JsonListResponseHandler(String encoding, JsonBean.Parser<T> parser) {
        super(encoding);

        this.parser = parser;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, List<T> beans);

    /**
     * 与{@link #onSuccess(int, Header[], List)}不同，这个方法是在子线程中运行，即在子线程一解析出List<T>就被调用。
     *
     * @param beans 由http实体解析出来的数据列表。
     */
    protected abstract void onParsed(List<T> beans);

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        // do nothing
    }

    /**
     * Final and empty, so results can be consumed only through the list overload.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        // do nothing
    }

    /**
     * Receives every error raised while parsing or unwrapping; by default it only prints the stack
     * trace.
     */
    public void onFailure(int statusCode, Header[] headers, Exception e) {
        e.printStackTrace();
    }

    /**
     * 从根json对象中取出数据列表，并以JSONArray形式返回。
     */
    public abstract JSONArray unwrapJsonArray(JSONObject rootObject);

    /**
     * 判断是否应该跳过该http响应。
     *
     * @param rootObject http实体解析出来的根{@link JSONObject}
     * @return true，跳过本次解析；false，不跳过
     * @see #onSkipped()
     */
    public boolean shouldSkip(JSONObject rootObject) {

        // 不需要跳过，正常走下去就可以了。
        return false;
    }

    /**
     * {@link #shouldSkip(JSONObject)}返回true，就会走到这里，既不进入成功回调，也不进入失败回调。
     *
     * @see #shouldSkip(JSONObject)
     */
    public void onSkipped() {
        // do nothing
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {

        AsyncRunner.execute(new AsyncRunner.Task<List<T>>() {

            @Override
            public List<T> doInBackground() {
                return parseBody();
            }

            @Override
            public void onResult(List<T> result) {
                deliverResult(result);
            }

            public List<T> parseBody() {
                try {
                    Object responseObject = JsonResponseParser.parse(responseBody, true, getCharset());

                    List<T> beans = null;

                    // A null parse result becomes a BeanParseException, so it reaches onFailure.
                    if (null == responseObject) {
                        throw new BeanParseException("Http response return null");
                    }

                    if (responseObject instanceof JSONObject) {
                        JSONObject rootObject = (JSONObject) responseObject;
                        if (shouldSkip(rootObject)) {

                            throw new SkipResponseException();
                        } else {

                            JSONArray beansArray = unwrapJsonArray(rootObject);
                            // The array from unwrapJsonArray must be non-null; an empty array
                            // yields an empty list, not null.
                            int count = beansArray.length();
                            beans = new ArrayList<T>(count);

                            for (int i = 0; i < count; i++) {

                                // optJSONObject returns null for an element that is not an object,
                                // and that null goes to the parser: for [{...}, 5] the second call
                                // receives null.
                                beans.add(parser.fromJson(beansArray.optJSONObject(i)));
                            }

                            // Called in the background task with the complete list before it is
                            // returned to onResult.
                            onParsed(beans);

                        }
                    } else if (responseObject instanceof JSONArray) {
                        // Only an object root is accepted, so a bare top-level array is rejected
                        // even though this handler builds lists; the array has to arrive inside an
                        // object.
                        throw new BeanParseException("Http response is a json array and JsonBeanHttpResponseHandler not support");
                    } else if (responseObject instanceof String) {
                        throw new BeanParseException("Http response is not a valid string");
                    } else {
                        throw new BeanParseException("Unexpected response type");
                    }

                    // Reached only on the object path, so beans is never null here.
                    return beans;
                } catch (JSONException e) {

                    // JSONException is rewrapped, so it reaches onException like other parse
                    // errors.
                    throw new BeanParseException(e);
                }
            }

            public void deliverResult(List<T> result) {

                onSuccess(statusCode, headers, result);
            }

            @Override
            public void onException(Exception e) {

                if (e instanceof SkipResponseException) {
                    onSkipped();
                } else {
                    onFailure(statusCode, headers, e);
                }
            }
        });
    }
}
