// Stand-in for the comments SDK: the result of a request, delivered on the main thread.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {

    void onRequestSucceeded(T resp);

    void onRequestFailed(CyanException error);
}
