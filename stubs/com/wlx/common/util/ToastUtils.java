// Stand-in for the com.wlx.common utility library: short toasts from a context or a fragment.
package com.wlx.common.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    /** Shows nothing when the fragment is no longer attached. */
    public static void show(Fragment fragment, String text) {
        if (fragment.getActivity() != null) {
            show(fragment.getActivity(), text);
        }
    }

    public static void show(Fragment fragment, int resId) {
        if (fragment.getActivity() != null) {
            show(fragment.getActivity(), resId);
        }
    }
}
