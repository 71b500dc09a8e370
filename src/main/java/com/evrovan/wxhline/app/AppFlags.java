package com.evrovan.wxhline.app;

/**
 * App 内需要一些公共的开关
 *
 */
public class AppFlags {

    /**
     * log 开关
     */
    public static boolean logEnabled = true;

    /**
     * 统计开关
     */
    public static boolean statEnabled = true;

}
