package com.evrovan.wxhline.gzh;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;

/**
 * 订阅公众号模块，公众号订阅得出结果提示提示模块
 *
 */
public class PromptToast {
    
    //公众号文章列表模块宿主的Activity
    private BaseActivity activity = null;
    //公众号文章列表模块提示标签
    private TextView textView = null;
    //模块动画控制类
    private Handler handler = null;

    /**
     * Description: PromptToast(类构造函数)
     * Params: activity - 宿主Activity textView - 对应TextView handler - 消息事件控制器
     */
    public PromptToast(BaseActivity activity, Handler handler, TextView textView) {
        this.activity = activity;
        this.textView = textView;
        this.handler = handler;
    }

    /**
     * Description: hidePrompt(隐藏提示组件)
     * Params:
     * Returns: void
     */
    private void hidePrompt() {
        textView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Description: showPromptRes(显示提示文本)
     * Params: resourceId - 提示文本消息资源ID success - 实在的信息类型
     * 表示成功类信息/失败类信息
     * Returns: void
     */
    public void showPromptRes(int resourceId, boolean success) {
        showPrompt(activity.getString(resourceId), success);
    }

    /**
     * Description: showPrompt(显示提示文本)
     * Params: text - 提示文本消息 success - 实在的信息类型
     * 表示成功类信息/失败类信息
     * Returns: void
     */
    public void showPrompt(String text, boolean success) {
        // When the host activity is not in front the call does nothing at all.
        if (activity.isActiveInFront()) {
            // The previous prompt and its animation are cleared first, so a new prompt restarts
            // cleanly while an old one is still showing.
            hidePrompt();
            textView.clearAnimation();
            textView.setText(text);
            if (success) {
                // The success flag only selects the background: bg01 for success, bg02 for
                // failure.
                textView.setBackgroundResource(R.drawable.home_prompt_box_bg01);
            } else {
                textView.setBackgroundResource(R.drawable.home_prompt_box_bg02);
            }
            textView.setTextColor(activity.getResources().getColor(R.color.text_ffffff));
            textView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.read_list_toast_show);
            textView.setAnimation(anim);
            anim.start();
            // Hides after 3000 ms. The hide task of an earlier prompt is removed first, so it
            // cannot hide this one before its own 3 s pass.
            handler.removeCallbacksAndMessages(this);
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    hidePrompt();
                }
            }, this, SystemClock.uptimeMillis() + 3000);
        }
    }
}
