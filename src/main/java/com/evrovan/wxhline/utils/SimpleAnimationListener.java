/*
 * Subclasses, often anonymous, override only the callback they need, such as onAnimationEnd, and
 * the others stay empty.
 */
package com.evrovan.wxhline.utils;

import android.view.animation.Animation;

// An AnimationListener that does nothing, for overriding only the callbacks needed.
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
