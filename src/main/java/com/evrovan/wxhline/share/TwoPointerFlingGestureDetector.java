/*
 * Recognises a two-finger fling. Every MotionEvent is fed into a lazily obtained VelocityTracker,
 * and the event where a second finger lands is kept as the gesture start. When a finger lifts, the
 * code checks that it moves in the same direction as the other fingers and that both vertical
 * speeds pass the minimum fling velocity. If so, it calls the listener with the saved down event
 * and a copy of the lift event. mGestureValid links these phases, and the tracker is released on
 * ACTION_UP or ACTION_CANCEL. TwoPointerYUpFlingListener is a ready-made listener that reacts only
 * to an upward, mostly vertical movement of both fingers.
 */
package com.evrovan.wxhline.share;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.evrovan.wxhline.utils.Logger;

public class TwoPointerFlingGestureDetector {

    private final OnGestureListener mListener;

    /**
     * Fling thresholds in pixels per second, set in init: the minimum filters slow lifts, and the
     * maximum caps computeCurrentVelocity.
     */
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    // 记录down,up动作
    private MotionEvent mCurrentSecondDownEvent;
    /**
     * Copy of the pointer-up event that is passed as e2; the previous copy is recycled before it
     * is replaced.
     */
    private MotionEvent mCurrentSecondUpEvent;

    // 记录触摸轨迹
    private VelocityTracker mVelocityTracker;

    // 记录本次触摸过程中是否拥有合法且无干扰的两指坐标
    private boolean mGestureValid = false;

    /**
     * e1 is the second-finger-down event and e2 the pointer-up event, both with two pointers; the
     * velocities are in pixels per second, and the detector ignores the returned value.
     */
    public interface OnGestureListener {
        boolean onTwoPointerYFling(MotionEvent e1, MotionEvent e2,
                                        float velocityX1, float velocityX2,
                                        float velocityY1, float velocityY2);
    }

    /**
     * Fires onTriggered only when both Y velocities are negative, both fingers ended higher than
     * they started, and each finger travelled farther vertically than horizontally; e.g. a finger
     * moving from (100,500) to (110,300) gives disX 10 and disY 200, which passes.
     */
    public static abstract class TwoPointerYUpFlingListener implements OnGestureListener {
        @Override
        public boolean onTwoPointerYFling(MotionEvent e1, MotionEvent e2,
                                          float velocityX1, float velocityX2,
                                          float velocityY1, float velocityY2) {
            boolean triggered = false;
            float disFirstX = Math.abs(e2.getX() - e1.getX());
            // Index 1 is the second pointer, so both events must hold two pointers, which the
            // detector ensures before calling.
            float disSecondX = Math.abs(e2.getX(1) - e1.getX(1));
            float disFirstY = Math.abs(e2.getY() - e1.getY());
            float disSecondY = Math.abs(e2.getY(1) - e1.getY(1));
            Logger.log("disFirstX = " + disFirstX
                + ", disSecondX = " + disSecondX
                + ", disFirstY = " + disFirstY
                + ", disSecondY = " + disSecondY);
            // 第一、第二根手指都向上运动（且Y轴运动距离大于X轴）时判定为有效
            if (velocityY1 < 0F && velocityY2 < 0F
                && e1.getY() > e2.getY() && e1.getY(1) > e2.getY(1)
                && disFirstY > disFirstX && disSecondY > disSecondX) {
                triggered = true;
                onTriggered();
            }
            return triggered;
        }

        public abstract void onTriggered();
    }

	public TwoPointerFlingGestureDetector(Context context, OnGestureListener listener, Handler handler) {
		mListener = listener;

		init(context);
	}

    public TwoPointerFlingGestureDetector(Context context, OnGestureListener listener) {
        this(context, listener, null);
    }

    public TwoPointerFlingGestureDetector(Context context, OnGestureListener listener, 
        Handler handler, boolean disambiguate) {
		this(context, listener, handler);
	}
	/**
	 * Rejects a null listener first; without a context, the unscaled static defaults are used
	 * instead of the display-scaled values.
	 */
	private void init(Context context) {
		if (mListener == null)
			throw new NullPointerException("OnGestureListener must not be null");

		if (context == null) {
			mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		} else {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		}
	}

    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean ret = false;

        // The tracker is released at the end of each touch, so it is obtained again here; adding
        // every event keeps the velocities based on the whole movement.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        int pointerCount = ev.getPointerCount();
        switch (action & MotionEvent.ACTION_MASK) {
            // 开始新的触摸过程，初始化标识符
            case MotionEvent.ACTION_DOWN: {
                mGestureValid = false;
                break;
            }
            // 记录第二根手指按下的事件作为down事件，并返回true以获取接下来的事件序列
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the change to exactly two fingers starts a gesture; a third finger clears
                // the flag, so no fling fires for that touch until a new two-finger start.
                if (pointerCount == 2) {
                    // 记录第二根手指落下的事件
                    if (mCurrentSecondDownEvent != null)
                        mCurrentSecondDownEvent.recycle();
                    // obtain copies the event, because the framework reuses ev after dispatch.
                    mCurrentSecondDownEvent = MotionEvent.obtain(ev);
                    mGestureValid = true;

                    // This is the only path that returns true, so the caller learns that the event
                    // sequence is of interest.
                    ret = true; // 认为识别结果对后续事件流有意义
                } else {
                    mGestureValid = false;
                }
                break;

            }
            // 感知到本次有效的两指fling事件且有手指抬起时，触发本次手势
            case MotionEvent.ACTION_POINTER_UP: {
                // Units of 1000 give pixels per second, and each value is clamped to the maximum
                // fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                int actionIndex = ev.getActionIndex();
                int upId = ev.getPointerId(actionIndex);
                float upX = mVelocityTracker.getXVelocity(upId);
                float upY = mVelocityTracker.getYVelocity(upId);
                boolean directionMismatch = false;

                // 分别验证其余手指与抬起的手指是否都为同方向运动，若否则清除触摸队列取消手势识别
                for (int shadowPointerIndex = 0; shadowPointerIndex < pointerCount; shadowPointerIndex++) {
                    if (shadowPointerIndex == actionIndex) {
                        // 自己的速度符号显然是一致的，故跳过
                        continue;
                    }
                    int shadowPointerId = ev.getPointerId(shadowPointerIndex);
                    // 计算内积
                    float dot = mVelocityTracker.getXVelocity(shadowPointerId) * upX +
                                mVelocityTracker.getYVelocity(shadowPointerId) * upY;
                    // 如果内积小于0则认为手势不合法，即本次抬起的手指与其中一根手指运动方向不同
                    if (dot < 0) {
                        directionMismatch = true;
                        Logger.d("dev_user", "clear");
                        mVelocityTracker.clear();
                        break;
                    }
                }
                // 本次手势合法且未因方向不一致而中止时，走入触发流程
                if (mGestureValid && !directionMismatch && pointerCount == 2) {
                    // 速度minFlingVelocity作为阈值截断速度过小的手势
                    float velocity1X = mVelocityTracker.getXVelocity(0);
                    float velocity2X = mVelocityTracker.getXVelocity(1);
                    float velocity1Y = mVelocityTracker.getYVelocity(0);
                    float velocity2Y = mVelocityTracker.getYVelocity(1);
                    // Both fingers must move vertically faster than the minimum; horizontal speed
                    // is not checked here, and a slow lift still clears the flag below.
                    if (Math.abs(velocity1Y) > mMinimumFlingVelocity
                     && Math.abs(velocity2Y) > mMinimumFlingVelocity ) {
                        if (mCurrentSecondUpEvent != null) {
                            mCurrentSecondUpEvent.recycle();
                        }
                        mCurrentSecondUpEvent = MotionEvent.obtain(ev);
                        if (mListener != null) {
                            mListener.onTwoPointerYFling(mCurrentSecondDownEvent,
                                    mCurrentSecondUpEvent, velocity1X, velocity2X,
                                    velocity1Y, velocity2Y);
                        }
                    }

                    // 移除，防止误触
                    mGestureValid = false;
                }
                break;
            }
            // 结束本次touch, 回收tracker
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
        return ret;
    }

    /**
     * Releases the tracker; the next event obtains a fresh one.
     */
    private void cancel() {
        // cancel情况下直接清除滑动队列后返回
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }
}
