/*
 * A draggable floating view that follows the finger, treats a short touch as a click and otherwise
 * slides to the closest screen edge. A press stores the finger's offset inside the view and its
 * screen position. Drags move the window by rewriting the WindowManager params. Release either
 * calls the click listener or starts a FloatAnimator whose frames update the params again. The
 * position is mirrored into FloatWindowManager's static fields so the manager can save it, and
 * setParams must be called before any touch moves the window.
 */
package com.evrovan.wxhline.base.widget.floatwindowview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.wxhline.R;
import com.wlx.common.util.ScreenUtils;

import java.lang.reflect.Field;

/**
 * 悬浮窗视图，松手后自动贴到最近的屏幕边缘
 */
public class FloatWindowView extends LinearLayout {

    /**
     * 记录当前视图的宽度
     */
    public static int viewWidth;
    /**
     * 记录当前视图的高度
     */
    public static int viewHeight;
    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;
    /**
     * 用于更新悬浮窗位置的类
     */
    private WindowManager windowManager;

    /**
     * 主菜单图标
     */
    private ImageView floatMenuImage;

    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * DIRECTION_LEFT 左边、DIRECTION_RIGHT 右边、DIRECTION_TOP 顶部、DIRECTION_BOTTOM 底部
     */
    private static final int DIRECTION_LEFT = 1;
    private static final int DIRECTION_BOTTOM = 2;
    private static final int DIRECTION_RIGHT = 3;
    private static final int DIRECTION_TOP = 0;

    /**
     * 悬浮窗的位置信息
     */
    private WindowManager.LayoutParams mParams;
    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;
    /**
     * 自动贴边时每秒移动的像素
     */
    private static final float MOVE_PIX_PER_SECOND = ScreenUtils.dp2px(300);
    /**
     * 记录手指按下时在视图内的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在视图内的纵坐标的值
     */
    private float yInView;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    private int lastPosX;
    private int lastPosY;
    /**
     * Pixel tolerance: a release within 5 px of the press on both axes counts as a click.
     */
    private static final int CLICK_EVENT_ERROR = 5;

    private FloatAnimator mAnimator;

    private FloatWindowClickListener mClickListener;

    public void setFloatWindowViewClickListener(FloatWindowClickListener l) {
        this.mClickListener = l;
    }

    public FloatWindowView(Context context) {
        super(context);
        mContext=context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(mContext).inflate(R.layout.view_float_window, this);

        floatMenuImage = (ImageView) findViewById(R.id.float_mini_btn);
        View view = findViewById(R.id.ll_window_layout);
        // These layout sizes go into static fields that FloatWindowManager reads for the window
        // size, so they hold the values of the most recently built view.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        initAnimation();
    }

    private void initAnimation() {
        mAnimator = new FloatAnimator();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                floatMenuImage.setImageResource(R.drawable.home_refresh_bt02);
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新小悬浮窗的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // The release position is the last one recorded by ACTION_MOVE, because the up
                // event's own coordinates are not read. With no move in between, the press
                // position is used, which always counts as a click.
                floatMenuImage.setImageResource(R.drawable.home_refresh_bt01);
                if (Math.abs(xDownInScreen - xInScreen) < CLICK_EVENT_ERROR
                        && Math.abs(yDownInScreen - yInScreen) < CLICK_EVENT_ERROR) {
                    if (mClickListener!=null) {
                        mClickListener.onFloatWindowViewClicked();
                    }
                } else {
                    gotoSide();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public ImageView getFloatMenuImage() {
        return floatMenuImage;
    }

    private void gotoSide() {

        // Clickability stays off during the slide and is restored by whichever end callback runs.
        setClickable(false);
        int y = lastPosY;
        int x = lastPosX;

        // Distances from the window's top-left corner to each screen edge, with the bottom one
        // leaving 44 dp (132 px at density 3). Example on a 1080x1920 screen with x 900 and y 500:
        // right 180, left 900, top 500, bottom 1288, so the window slides right.
        int toRight = ScreenUtils.getScreenWidth() - x;
        int toBottom = ScreenUtils.getScreenHeight() - y - ScreenUtils.dp2px(44);
        int toLeft = x;
        int toTop = y;

        // On a tie the first matching branch wins, in the order right, bottom, left, top. One
        // branch always matches because min is one of the four values.
        final int min = Math.min(Math.min(toBottom, toLeft), Math.min(toRight, toTop));
        if (min == toRight) {
            // Example: toRight 600 px at 900 px per second -> 666 ms.
            mAnimator.setDuration((long) ((toRight / MOVE_PIX_PER_SECOND) * 1000));
            // Slides x from its current value to the full screen width while y stays fixed.
            mAnimator.setRange(lastPosX, ScreenUtils.getScreenWidth());
            mAnimator.setListener(new FloatAnimator.AnimationListener() {

                @Override
                public void onAnimationUpdate(float value) {
                    mParams.x = (int) value;
                    mParams.y = lastPosY;
                    windowManager.updateViewLayout(FloatWindowView.this, mParams);
                }

                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    // Stores the snapped position so that removing the window persists it. The
                    // view's own lastPosX keeps the pre-slide value until the next drag.
                    FloatWindowManager.lastPosX = ScreenUtils.getScreenWidth();
                    FloatWindowManager.lastPosY = lastPosY;
                    FloatWindowView.this.setClickable(true);
                }
            });
        }

        else if (min == toBottom) {

            mAnimator.setDuration((long) ((toBottom / MOVE_PIX_PER_SECOND) * 1000));
            // The bottom slide ends at the full screen height, not at the 44 dp margin used to
            // choose it.
            mAnimator.setRange(lastPosY, ScreenUtils.getScreenHeight());
            mAnimator.setListener(new FloatAnimator.AnimationListener() {

                @Override
                public void onAnimationUpdate(float value) {
                    mParams.x = lastPosX;
                    mParams.y = (int) value;
                    windowManager.updateViewLayout(FloatWindowView.this, mParams);
                }

                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    FloatWindowManager.lastPosX = lastPosX;
                    FloatWindowManager.lastPosY = ScreenUtils.getScreenHeight();
                    FloatWindowView.this.setClickable(true);
                }
            });
        } else if (min == toLeft) {
            mAnimator.setDuration((long) ((toLeft / MOVE_PIX_PER_SECOND) * 1000));
            mAnimator.setRange(lastPosX, 0);
            mAnimator.setListener(new FloatAnimator.AnimationListener() {

                @Override
                public void onAnimationUpdate(float value) {
                    mParams.x = (int) value;
                    mParams.y = lastPosY;
                    windowManager.updateViewLayout(FloatWindowView.this, mParams);
                }

                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    FloatWindowManager.lastPosX = 0;
                    FloatWindowManager.lastPosY = lastPosY;
                    FloatWindowView.this.setClickable(true);
                }
            });

        } else if (min == toTop) {
            mAnimator.setDuration((long) ((toTop / MOVE_PIX_PER_SECOND) * 1000));
            mAnimator.setRange(lastPosY, 0);
            mAnimator.setListener(new FloatAnimator.AnimationListener() {

                @Override
                public void onAnimationUpdate(float value) {
                    mParams.x = lastPosX;
                    mParams.y = (int) value;
                    windowManager.updateViewLayout(FloatWindowView.this, mParams);
                }

                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    FloatWindowManager.lastPosX = lastPosX;
                    FloatWindowManager.lastPosY = 0;
                    FloatWindowView.this.setClickable(true);
                }
            });

        }
        // The same animator is reused, and each call replaces its duration, range and listener
        // before restarting.
        mAnimator.start();
    }

    /**
     * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
     *
     * @param params
     *            小悬浮窗的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }


    private void updateViewPosition() {
        // Example: a finger at raw x 500 that pressed 40 px into the view puts the window's left
        // edge at 460, so the grab point stays under the finger.
        lastPosX=(int) (xInScreen - xInView);
        lastPosY=(int) (yInScreen - yInView);
        // Mirrors the drag position into the manager, so a removal mid-drag or without any snap
        // still saves it.
        FloatWindowManager.lastPosX=lastPosX;
        FloatWindowManager.lastPosY=lastPosY;
        // Relies on setParams having been called. The same params object is pushed to the
        // WindowManager on every move.
        mParams.x = lastPosX;
        mParams.y = lastPosY;
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * 用于获取状态栏的高度。
     */
    private int getStatusBarHeight() {
        // The height is read once through reflection on the platform's internal dimension class
        // and cached in a static field. If the lookup throws it stays 0, so the next call tries
        // again, and meanwhile touches use unadjusted y values.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.stop();
            // Stops the frame loop so no further position updates arrive, and clears any view
            // Animation set on this layout.
            this.clearAnimation();
        }
    }

    public interface FloatWindowClickListener{
        public void  onFloatWindowViewClicked();
    }

}
