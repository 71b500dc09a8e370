/*
 * Turns a byte response body into one typed bean. The byte-array onSuccess passes the body to an
 * AsyncRunner task. The background step parses the JSON, lets shouldSkip veto the response, strips
 * any wrapper with unwrapJson, builds the bean with the parser and calls onParsed. onResult then
 * passes the bean to the typed onSuccess. A skip is signalled by SkipResponseException and goes to
 * onSkipped; every other error goes to the Exception overload of onFailure.
 */
package com.evrovan.wxhline.base.http.api;

import com.wlx.common.async.AsyncRunner;
import com.wlx.common.async.http.JsonResponseParser;
import com.wlx.common.async.http.handler.StringResponseHandler;
import com.wlx.common.bean.BeanParseException;
import com.wlx.common.bean.JsonBean;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该{@link StringResponseHandler}保证http实体解析为bean时是在子线程中执行的，不占用UI线程。
 */
abstract class JsonBeanResponseHandler<T> extends StringResponseHandler {

    /**
     * May be null; the bean is then null, but onParsed and onSuccess still fire.
     */
    private JsonBean.Parser<T> parser;

    public JsonBeanResponseHandler(JsonBean.Parser<T> parser) {
        this("utf-8", parser);
    }

    public JsonBeanResponseHandler(String encoding, JsonBean.Parser<T> parser) {
        super(encoding);
        this.parser = parser;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, T bean);

    /**
     * 与{@link #onSuccess(int, Header[], Object)}不同，这个方法是在子线程中运行，即http实体
     * 转化为bean成功之后在子线程中被运行。
     *
     * @param bean 数据bean
     */
    protected abstract void onParsed(T bean);

    /**
     * Transport-level failures reported by the string handler are dropped here unless a subclass
     * overrides this method.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        // do nothing
    }

    /**
     * Final and empty, so subclasses cannot take the response as a string and receive results only
     * through the bean overload.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        // do nothing
    }

    /**
     * Receives parse and unwrap errors from the background task; by default it only prints the
     * stack trace.
     */
    public void onFailure(int statusCode, Header[] headers, Exception e) {
        e.printStackTrace();
    }

    /**
     * 服务器可能将最终数据包在一层json里
     *
     * <pre>
     * {"data":{"id":10000, ...} }
     * </pre>
     * <p>
     * 或者干脆
     *
     * <pre>
     * {"id":1000, ...}
     * </pre>
     * <p>
     * 该方法返回{@link org.json.JSONObject}可以去掉多余的JsonObject，再传递给bean去
     * 解析。
     *
     * @param rootObject 将要拿来解析Bean的json对象。
     * @return 默认将rootObject看做是一个bean，无需处理。
     */
    public JSONObject unwrapJson(JSONObject rootObject) {
        return rootObject;
    }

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

        AsyncRunner.execute(new AsyncRunner.Task<T>() {

            @Override
            public T doInBackground() {

                try {
                    Object responseObject = JsonResponseParser.parse(responseBody, true, getCharset());
                    // A null parse result is turned into a BeanParseException, so it reaches
                    // onFailure rather than onSuccess.
                    if (responseObject == null) {

                        throw new BeanParseException("Http response return null");
                    }

                    if (responseObject instanceof JSONObject) {
                        JSONObject rootObject = (JSONObject) responseObject;
                        if (shouldSkip(rootObject)) {

                            // Throwing ends doInBackground without a result; onException
                            // recognises this type and calls onSkipped instead of onFailure.
                            throw new SkipResponseException();
                        } else {

                            JSONObject beanObject = unwrapJson(rootObject);
                            T bean = null;

                            if (parser != null) {
                                bean = parser.fromJson(beanObject);
                            }

                            // Called inside the background task before the bean is returned, so it
                            // sees the bean before the typed onSuccess does.
                            onParsed(bean);

                            return bean;
                        }
                    } else if (responseObject instanceof JSONArray) {
                        // Only a JSON object root is accepted; an array, a bare string or any
                        // other type becomes a parse failure.
                        throw new BeanParseException("Http response is a json array and JsonBeanHttpResponseHandler not support");
                    } else if (responseObject instanceof String) {
                        throw new BeanParseException("Http response is not a valid string");
                    } else {
                        throw new BeanParseException("Unexpected response type");
                    }
                } catch (JSONException e) {

                    // JSONException is rewrapped as BeanParseException, so every parse error
                    // reaches onFailure through onException.
                    throw new BeanParseException(e);
                }
            }

            @Override
            public void onResult(T result) {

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
