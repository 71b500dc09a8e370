/*
 * Maps a 1-based size to a percentage in TEXT_ZOOMS and applies it through
 * WebSettings.setTextZoom, skipping devices and sizes it cannot handle.
 */
package com.evrovan.wxhline.setting;

import android.os.Build;
import android.webkit.WebView;

// The article font size: sizes 1..5 (2 is normal) set the web page's text zoom.
public class FontSizeHelper {
    /**
     * Percentage zooms for sizes 1..5 at index size - 1, so size 2 gives 100, the page's own text
     * size.
     */
    private static final int[] TEXT_ZOOMS = {85, 100, 115, 130, 150};

    /** Text zoom, which the sizes need, came with Android 4.0. */
    public static boolean isFontSizeAdjustable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static void applyFontSize(WebView webView, int fontSize) {
        // A size outside the range, such as 0 or 6, leaves the current zoom unchanged.
        if (!isFontSizeAdjustable() || fontSize < 1 || fontSize > TEXT_ZOOMS.length) {
            return;
        }
        webView.getSettings().setTextZoom(TEXT_ZOOMS[fontSize - 1]);
    }
}
