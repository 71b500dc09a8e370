/*
 * Every screen adds itself to the application's activity list in onCreate and removes itself in
 * onDestroy, so exitApp can close them all. onResume and onPause keep a foreground flag in step
 * with the analytics page calls. finish combines that flag with the back_to_activity_type extra
 * read in onCreate to decide whether to open MainActivity before closing. Every close then plays
 * the shared exit transition.
 */
package com.evrovan.wxhline.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrovan.wxhline.base.AnalyticsHelper;

// Base of every screen: joins the app's activity stack, reports page sessions, and returns to the
// main screen on finish when started from the splash screen.
public class BaseActivity extends FragmentActivity {

    /**
     * Value of the "back_to_activity_type" extra: 0 returns to the screen below, 1 (started from
     * the splash screen, with no main screen below) opens MainActivity when the user leaves it.
     */
    public static final int BACK_TO_MAIN = 1;

    /**
     * Read once in onCreate; stays fixed for the life of the screen.
     */
    private int mBackToActivityType;

    /**
     * True only between onResume and onPause.
     */
    private boolean mIsActiveInFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, so by default finish never opens MainActivity.
        mBackToActivityType = getIntent().getIntExtra("back_to_activity_type", 0);
        WxhlineApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActiveInFront = true;
        AnalyticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActiveInFront = false;
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxhlineApplication.getInstance().removeActivity(this);
    }

    public boolean isActiveInFront() {
        return mIsActiveInFront;
    }

    public boolean isFinishOrDestroy() {
        // isFinishing turns true as soon as finish is called, before onDestroy, so late callbacks
        // are caught early.
        return isFinishing() || isDestroyed();
    }

    public void exitApp() {
        WxhlineApplication.getInstance().exitApp();
    }

    @Override
    public void finish() {
        // Only a screen the user is looking at leaves to Main; exitApp finishes screens behind.
        if (mBackToActivityType == BACK_TO_MAIN && mIsActiveInFront && !(this instanceof MainActivity)) {
            MainActivity.gotoActivity(this);
        }
        super.finish();
        // Runs after super.finish, so the transition applies to this close.
        playfinishAnim();
    }

    /**
     * Subclasses override this to change or drop the exit animation.
     */
    protected void playfinishAnim() {
        TransitionHelper.overrideTransition(this);
    }
}
