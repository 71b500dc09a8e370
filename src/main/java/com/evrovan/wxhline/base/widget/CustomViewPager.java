/*
 * Listens to its own scroll states: a drag sets a flag that stays set until the pager settles to
 * idle. onPageSelected passes that flag to the listener, so a swipe reports true. A page change
 * made by setCurrentItem while no drag is under way reports false.
 */
package com.evrovan.wxhline.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that reports each page change together with whether the user's drag caused it.
 */
public class CustomViewPager extends ViewPager {

    public interface OnCustomPageChangeListener {
        void onPageChanged(int position, boolean byHand);
    }

    private OnCustomPageChangeListener mListener;
    /**
     * SETTLING leaves it unchanged, so a swipe that settles onto a new page still counts as by
     * hand.
     */
    private boolean mDragging;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    mDragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    mDragging = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // With no listener set, page changes are not reported.
                if (mListener != null) {
                    mListener.onPageChanged(position, mDragging);
                }
            }
        });
    }

    public void setOnCustomPageChangeListener(OnCustomPageChangeListener listener) {
        mListener = listener;
    }
}
