/*
 * Both methods accept their arguments and do nothing, so callers can keep calling them with no
 * effect.
 */
package com.evrovan.wxhline.base;

import android.content.Context;

// Stand-in for the stats uploader: analytics are not rebuilt, so records are dropped here and
// nothing is sent.
public class StatSender {

    public static void send(Context context, String type, String data) {
    }

    public static void release(Context context) {
    }
}
