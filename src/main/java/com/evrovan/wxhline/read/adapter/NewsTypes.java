/*
 * Type codes -1 to 4 are known; all of them except -1 and 4 count as regular.
 */
package com.evrovan.wxhline.read.adapter;

/**
 * 新闻类型(adapter中)
 *
 */
public class NewsTypes {

    public static boolean isKnownType(int type) {
        return type <= 4 && type >= -1;
    }

    public static boolean isRegularType(int newstype) {
        return newstype != -1 && newstype != 4;
    }
}
