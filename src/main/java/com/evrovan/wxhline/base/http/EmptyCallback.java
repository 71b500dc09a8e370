/*
 * Callback that ignores both success results and failures.
 */
package com.evrovan.wxhline.base.http;

public class EmptyCallback<T> extends HttpCallback<T> {

    @Override
    public void onSuccess(T t) {

    }

    @Override
    public void onFailure(FailedInfo failedInfo) {

    }
}
