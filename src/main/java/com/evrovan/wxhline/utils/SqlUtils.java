/*
 * Turns a list of values into one WHERE fragment, splitting it into several IN lists of at most
 * max values each, joined by OR.
 */
package com.evrovan.wxhline.utils;

import android.database.DatabaseUtils;

import java.util.List;

// Small SQL fragment builders for the DAOs.
public class SqlUtils {

    /**
     * "(col IN (a,b) OR col IN (c))": at most max values per IN list; quote makes the values SQL
     * string literals.
     */
    public static String buildInClause(String column, List<String> values, int max, boolean quote) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            // max must be positive, since i % 0 throws. With values a, b, c, max 2 and no quoting,
            // the result is "(col IN (a,b) OR col IN (c))".
            if (i % max == 0) {
                sb.append(i == 0 ? "" : ") OR ").append(column).append(" IN (");
            } else {
                sb.append(',');
            }
            sb.append(quote ? DatabaseUtils.sqlEscapeString(values.get(i)) : values.get(i));
        }
        // An empty list gives "(0)", which matches no row.
        return sb.append(values.isEmpty() ? "0)" : "))").toString();
    }
}
