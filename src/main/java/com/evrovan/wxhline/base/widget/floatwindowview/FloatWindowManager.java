/*
 * Keeps at most one floating window on screen through static state, adding it to the system
 * WindowManager and taking it off again. Showing builds layout params sized from the view's static
 * dimensions and placed at the position stored in AppPrefs. The view's drag and edge-snap code
 * writes its latest position into lastPosX and lastPosY, and removal stores that back to AppPrefs.
 * The refresh icon animation methods act on the current window's menu image and do nothing when no
 * window is shown.
 */
package com.evrovan.wxhline.base.widget.floatwindowview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.utils.Logger;

/**
 * 用于创建和移除悬浮窗口
 */
public class FloatWindowManager {

    /**
     * 最近记录的浮窗位置，不为0时在移除浮窗时保存
     */
    public static int lastPosX = 0;
    public static int lastPosY = 0;
    /**
     * 当前显示的悬浮窗
     */
    private static FloatWindowView floatWindow;
    /**
     * 刷新icon动画
     */
    private static Animation blinkAnimation;

    /**
     * 显示悬浮窗
     */
    public static void showFloatWindow(Context context, FloatWindowView.FloatWindowClickListener listener) {

        Logger.log("FloatWindowManager -> showFloatWindow.");
        // A call while a window is already showing does nothing, so the listener passed with it is
        // ignored.
        if (floatWindow == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Logger.log("FloatWindowManager -> showFloatWindow mLastPosX : " + lastPosX);
            Logger.log("FloatWindowManager -> showFloatWindow mLastPosY : " + lastPosY);
            // The view must be created first: its constructor sets FloatWindowView.viewWidth and
            // viewHeight, which the params below read.
            floatWindow = new FloatWindowView(context);
            floatWindow.setFloatWindowViewClickListener(listener);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.RGBA_8888;
            //不获取焦点，悬浮窗以外的触摸事件交给后面的窗口处理
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Left-top gravity makes x and y offsets from the top-left corner, the same frame that
            // the view's drag and snap code writes.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            //真实的宽高
            params.width = FloatWindowView.viewWidth;
            params.height = FloatWindowView.viewHeight;
            //左上角的坐标，取上次保存的位置
            params.x = AppPrefs.getInstance().getFloatWindowX();
            params.y = AppPrefs.getInstance().getFloatWindowY();
            // If addView throws, floatWindow is cleared, so a later show call tries again.
            try {
                // The view keeps this same params object and rewrites its x and y while dragging
                // and snapping.
                floatWindow.setParams(params);
                windowManager.addView(floatWindow, params);
            } catch ( Exception e ) {
                e.printStackTrace();
                floatWindow = null;
            }
        }
    }

    /**
     * 将悬浮窗从屏幕上移除。
     */
    public static void removeFloatWindow(Context context) {
        Logger.log("FloatWindowManager -> removeFloatWindow.");
        if (floatWindow != null) {
            if(lastPosX!=0||lastPosY!=0){
                AppPrefs.getInstance().setFloatWindowX(lastPosX);
                AppPrefs.getInstance().setFloatWindowY(lastPosY);
            }
            // removeView stops the view's animator before detaching it, so no later frame calls
            // updateViewLayout on a removed view.
            removeView(context,floatWindow);
            floatWindow = null;
        }
    }

    private static void removeView(Context context,FloatWindowView floatWindowView) {
        Logger.log("FloatWindowManager -> removeFloatWindow.");
        if (floatWindowView != null) {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                floatWindow.stopAnimation();
                windowManager.removeView(floatWindow);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    public static void startRefreshAnimation(Context context){
        if(context!=null&&floatWindow!=null&&floatWindow.getFloatMenuImage()!=null) {
            // Loaded once and cached in a static field, so later calls reuse it whatever context
            // they pass.
            if (blinkAnimation == null) {
                blinkAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.actity_main_refresh_btn_progressdialog_img_anim);
            }
            floatWindow.getFloatMenuImage().startAnimation(blinkAnimation);
        }
    }
    public static void stopRefreshAnimation(Context context){
        if(context!=null&&floatWindow!=null&&floatWindow.getFloatMenuImage()!=null) {
            // Clears only the image's running animation; the cached animation object is kept for
            // the next start.
            floatWindow.getFloatMenuImage().clearAnimation();
        }
    }

}
