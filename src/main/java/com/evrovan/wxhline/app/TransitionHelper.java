/*
 * Overrides the pending transition with two app animation resources when the context is an
 * Activity; other contexts are ignored.
 */
package com.evrovan.wxhline.app;

import android.app.Activity;
import android.content.Context;

import com.evrovan.wxhline.R;

public class TransitionHelper {
    public static void overrideTransition(Context context) {
        if (context instanceof Activity){
            ((Activity)context).overridePendingTransition(R.anim.activity_no_move, R.anim.activity_out_to_right);
        }
    }
}
