// share.core, the app's own thin layer over the social platforms: one platform's registration (its order in the grid, keys and the item the share sheet shows).
package com.evrovan.wxhline.share.core;

public class PlatformSettings {

    /**
     * Sort key for ShareSDK.getSortedPlatforms: a lower index comes earlier in the returned array.
     */
    private final int mIndex;
    private final String mAppKey;
    private final String mAppSecret;
    private final String mAppName;
    /**
     * The only mutable field; it is untyped, so whoever reads it must cast it back to whatever was
     * set.
     */
    private Object mAttachUIObject;

    public PlatformSettings(int index, String appKey, String appSecret, String appName) {
        mIndex = index;
        mAppKey = appKey;
        mAppSecret = appSecret;
        mAppName = appName;
    }

    public int getIndex() {
        return mIndex;
    }

    public Object getAttachUIObject() {
        return mAttachUIObject;
    }

    public void setAttachUIObject(Object attachUIObject) {
        mAttachUIObject = attachUIObject;
    }
}
