// share.core, the app's own thin layer over the social platforms: the five platforms, the app each one needs and that app's package.
package com.evrovan.wxhline.share.core;

import android.content.Context;
import android.content.pm.PackageManager;

public enum PlatformType {

    /**
     * Each constant pairs a display name, the name of the app the share goes through, and the
     * package isClientInstalled looks for; WEIXIN and WEIXIN_MOMENTS share one app, as do QQ and
     * QZONE.
     */
    WEIXIN("微信", "微信", "com.tencent.mm"),
    WEIXIN_MOMENTS("朋友圈", "微信", "com.tencent.mm"),
    QQ("QQ", "QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "QQ", "com.tencent.mobileqq"),
    SINA_WEIBO("新浪微博", "微博", "com.sina.weibo");

    private final String mName;
    private final String mAppName;
    private final String mPackageName;

    PlatformType(String name, String appName, String packageName) {
        mName = name;
        mAppName = appName;
        mPackageName = packageName;
    }

    /**
     * Linear search on the display name, not on the enum's name(): "WEIXIN" matches no mName and
     * gives null.
     */
    public static PlatformType fromName(String platformName) {
        for (PlatformType type : values()) {
            if (type.mName.equals(platformName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The name of the app a platform's share goes through, e.g. 微信 for 朋友圈.
     */
    public static String getPlatformAppName(String platformName) {
        // fromName returns null for a name it does not know, so callers must pass a display name
        // listed above; otherwise a NullPointerException is thrown here.
        return fromName(platformName).mAppName;
    }

    /**
     * True when the platform's app is installed on this device.
     */
    public boolean isClientInstalled(Context context) {
        try {
            // Only the package's presence matters; flags 0 asks for no extra info, and
            // NameNotFoundException is how a missing app shows up.
            context.getPackageManager().getPackageInfo(mPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
