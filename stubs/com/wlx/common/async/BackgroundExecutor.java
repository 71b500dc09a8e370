// Stand-in for the com.wlx.common library's background executor: a shared thread pool, results posted back to the caller's looper.
package com.wlx.common.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundExecutor {

    private static final AtomicInteger threadCount = new AtomicInteger();

    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "BackgroundExecutor-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void execute(Task task) {
        runTask(task);
    }

    /**
     * Runs doInBackground on the pool, then onPostExecute on the looper of the calling thread
     * (the main looper when the caller has none).
     */
    public static void runTask(final Task task) {
        final Handler handler = callerHandler();
        executor.execute(() -> {
            final Object result = task.doInBackground();
            handler.post(() -> task.onPostExecute(result));
        });
    }

    static Handler callerHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public interface Task {

        Object doInBackground();

        void onPostExecute(Object result);
    }
}
