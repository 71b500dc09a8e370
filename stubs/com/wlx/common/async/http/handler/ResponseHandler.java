// Stand-in for the com.wlx.common library's response handler base: callbacks run on the looper of the thread that made the handler (the main looper when it has none).
package com.wlx.common.async.http.handler;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResponseHandler {

    private final Handler handler;

    public ResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void onStart() {
    }

    /**
     * Runs on the request thread: consumes the body of a 2xx response and returns what
     * deliverSuccess receives. length is -1 when the server sends none.
     */
    public abstract Object readBody(InputStream in, int length) throws IOException;

    public abstract void deliverSuccess(int statusCode, Header[] headers, Object body);

    /**
     * body is the error response's bytes, or null when none was read.
     */
    public abstract void deliverFailure(int statusCode, Header[] headers, byte[] body, Throwable error);

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
