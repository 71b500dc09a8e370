// share.core, the app's own thin layer over the social platforms: asking for a platform that was never registered.
package com.evrovan.wxhline.share.core;

/**
 * Unchecked, so callers of ShareSDK.getPlatform need no try block; checking supportPlatform first
 * avoids it.
 */
public class PlatformRegistryException extends RuntimeException {

    public PlatformRegistryException(String message) {
        super(message);
    }
}
