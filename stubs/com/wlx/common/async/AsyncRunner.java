// Stand-in for the com.wlx.common library's async task runner: work on the background pool, result or exception on the caller's looper.
package com.wlx.common.async;

import android.os.Handler;

public class AsyncRunner {

    public static <T> void execute(final Task<T> task) {
        final Handler handler = BackgroundExecutor.callerHandler();
        BackgroundExecutor.execute(() -> {
            try {
                final T result = task.doInBackground();
                handler.post(() -> task.onResult(result));
            } catch (final Exception e) {
                handler.post(() -> task.onException(e));
            }
        });
    }

    public interface Task<T> {

        T doInBackground();

        void onResult(T result);

        void onException(Exception e);
    }
}
