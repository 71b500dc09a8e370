/*
 * Turns the 0..255 scale into each view's own alpha: an ImageView takes the integer as it is,
 * while other views take alpha / 255, so 128 gives about 0.5.
 */
package com.evrovan.wxhline.utils;

import android.view.View;
import android.widget.ImageView;

// Sets a view's alpha on the 0..255 scale.
public class ViewAlphaUtils {

    /**
     * An ImageView fades only its image; any other view fades as a whole.
     */
    public static void setAlpha(View view, int alpha) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageAlpha(alpha);
        } else {
            view.setAlpha(alpha / 255f);
        }
    }
}
