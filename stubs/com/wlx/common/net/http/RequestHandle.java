// Stand-in for the com.wlx.common library's handle on a request in flight.
package com.wlx.common.net.http;

import java.util.concurrent.Future;

public class RequestHandle {

    private final Future<?> future;

    public RequestHandle(Future<?> future) {
        this.future = future;
    }

    /**
     * True once the request has run to its end or was cancelled.
     */
    public boolean isFinished() {
        return future.isDone();
    }

    public boolean isCancelled() {
        return future.isCancelled();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }
}
