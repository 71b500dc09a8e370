// Stand-in for the com.wlx.common utility library: time formatting for lists.
package com.wlx.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** "HH:mm" for today, "MM-dd" for another day this year, else "yyyy-MM-dd". */
    public static String formatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        String pattern;
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (time.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** millis: epoch milliseconds as decimal text. */
    public static String formatTime(String millis) {
        return formatTime(Long.parseLong(millis));
    }

    /** The current day as "yyyyMMdd"; it changes once a day. */
    public static String getCurrentTimeAnchor() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }
}
