/*
 * Sends every message through one of five android.util.Log calls, each gated by the static enabled
 * flag. The short and alternative names (d, i, w, e, log, logWithTag, debugWithTag) only forward
 * to debug, info, warn or error. The flag is copied from AppFlags.logEnabled when the class first
 * loads and again on each init, so later changes to that field only count after init.
 */
package com.evrovan.wxhline.utils;

import android.util.Log;

import com.evrovan.wxhline.app.AppFlags;

// App log: android.util.Log under the "wxhline" tag, switched by AppFlags.logEnabled.
public class Logger {

    private static final String TAG = "wxhline";

    private static boolean enabled = AppFlags.logEnabled;

    /**
     * Reads the log switch again, so a change of AppFlags.logEnabled takes effect.
     */
    public static void init() {
        enabled = AppFlags.logEnabled;
    }

    public static void verbose(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        if (enabled) Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    /**
     * warn and error have no tag parameter; they always use the "wxhline" tag.
     */
    public static void warn(String msg) {
        if (enabled) Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        // log sends messages at debug level.
        debug(TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String msg) {
        info(TAG, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    /**
     * Logs the stack of the caller.
     */
    public static void trace() {
        // The new Throwable captures the stack at this point; the logged trace starts with trace
        // itself, followed by its caller.
        if (enabled) Log.d(TAG, "trace", new Throwable());
    }

    /**
     * android.util.Log hands each line to the system at once; nothing is held back here.
     */
    public static void flush() {
    }
}
