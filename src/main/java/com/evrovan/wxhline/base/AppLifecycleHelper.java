/*
 * Registered once on the Application through init, it counts activities that are started and not
 * yet stopped. A move from 0 to 1 means the app came to the foreground, and a move from 1 to 0
 * means it went to the background. Only these two moves are logged; the other callbacks are empty.
 * The count is only right if init runs before any activity starts.
 */
package com.evrovan.wxhline.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evrovan.wxhline.utils.Logger;

// Follows the app's activities to tell when the app goes to the background and comes back.
public class AppLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleHelper instance = new AppLifecycleHelper();

    /**
     * Example: A starts (1), B starts (2), A stops (1). Nothing is logged, because switching
     * screens keeps the app in front.
     */
    private int startedCount;

    public static AppLifecycleHelper getInstance() {
        return instance;
    }

    private AppLifecycleHelper() {
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the start that leaves zero logs.
        if (startedCount++ == 0) {
            Logger.debug("AppLifecycleHelper -> app to foreground : " + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new value, so only the stop that reaches zero logs.
        if (--startedCount == 0) {
            Logger.debug("AppLifecycleHelper -> app to background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
