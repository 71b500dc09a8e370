/*
 * Lets fragment code that runs after async work check whether its activity still exists and is
 * running, and whether the fragment is on screen, before it touches views.
 */
package com.evrovan.wxhline.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

// Base of the app's fragments: state checks for callbacks that arrive late.
public class BaseFragment extends Fragment {

    public boolean isActivityFinishOrDestroy() {
        // getActivity is null once the fragment is detached, and that counts as gone.
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Resumed and not hidden, with its activity still running.
     */
    public boolean isAliveInFront() {
        return isResumed() && !isHidden() && !isActivityFinishOrDestroy();
    }
}
