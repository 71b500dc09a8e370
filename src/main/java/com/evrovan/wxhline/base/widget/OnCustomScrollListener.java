/*
 * Tracks, from each scroll callback, whether the last row is on screen, and calls
 * onLastItemVisable when scrolling stops in that state. Every scroll-state change is passed on to
 * onScrollStateChanged2 first.
 */
package com.evrovan.wxhline.base.widget;

import android.widget.AbsListView;

/**
 * Scroll listener that reports when the list comes to rest with its last row visible.
 */
public abstract class OnCustomScrollListener implements AbsListView.OnScrollListener {

    private boolean mLastItemVisible;

    public abstract void onLastItemVisable();

    public abstract void onScrollStateChanged2(AbsListView view, int scrollState);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With the first visible row at 10, 5 rows visible and 15 rows in total, 10 + 5 >= 15
        // gives true. An empty list never counts as showing its last row.
        mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScrollStateChanged2(view, scrollState);
        // Uses the flag from the most recent onScroll, so the check reflects where the list came
        // to rest.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
            onLastItemVisable();
        }
    }
}
