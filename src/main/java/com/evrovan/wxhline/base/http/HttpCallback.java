/*
 * Receives either a typed result or a FailedInfo; onComplete is an optional empty hook.
 */
package com.evrovan.wxhline.base.http;

public abstract class HttpCallback<T> {

    public abstract void onSuccess(T t);

    public void onComplete(T t) {
    }

    public abstract void onFailure(FailedInfo failedInfo);
}
