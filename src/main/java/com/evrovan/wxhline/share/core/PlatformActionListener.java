// share.core, the app's own thin layer over the social platforms: how a platform reports a share's result (on the main thread).
package com.evrovan.wxhline.share.core;

import java.util.HashMap;

/**
 * Every callback names the Platform first; onSelected carries a position instead of an action,
 * because it reports a pick rather than a share's outcome.
 */
public interface PlatformActionListener {

    /**
     * res holds whatever result data the platform returned, keyed by strings with untyped values.
     */
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, int errorCode, String errorMsg);

    void onException(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);

    void onSelected(Platform platform, int position);
}
