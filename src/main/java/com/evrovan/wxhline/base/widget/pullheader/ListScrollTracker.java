/*
 * Turns list scroll callbacks into pixel deltas by comparing the tops of visible rows between two
 * consecutive onScroll calls. Each call snapshots the top of every visible child, keyed by adapter
 * position. It then finds the first position in the previous snapshot that is still visible and
 * reports how far that row moved. Clearing the snapshot makes the next call only set a new
 * baseline.
 */
package com.evrovan.wxhline.base.widget.pullheader;

import android.util.SparseIntArray;
import android.widget.AbsListView;

import com.evrovan.wxhline.base.widget.ptr.PullToRefreshListView;

class ListScrollTracker implements AbsListView.OnScrollListener {
    private ScrollCallback owner;
    private int firstVisible;
    private SparseIntArray currentTops;
    private SparseIntArray previousTops;
    private PullToRefreshListView listView;

    public interface ScrollCallback {
        void onScrollIdle();
        void onScrollDelta(int delta, boolean isUp);
    }

    public ListScrollTracker(ScrollCallback owner) {
        this.owner = owner;
    }

    public void setListView(PullToRefreshListView lv) {
        // Dropping the old snapshot stops row tops from the previous list from being compared with
        // the new one.
        clearSnapshot();
        detach();
        listView = lv;
        attach();
    }
    public void attach() {
        if (listView != null) {
            listView.addOnScrollListener(this);
        }
    }

    public void detach() {
        if (listView != null) {
            listView.removeOnScrollListener(this);
        }
    }

    public void trackScroll(int firstVisibleItem, int visibleItemCount) {
        // Nothing is tracked while the list has no children, and the existing snapshot is kept.
        if (listView.getRefreshableView().getChildAt(0) == null) {
            return;
        }
        previousTops = currentTops;
        // 记录每个可见项的索引和它相对列表顶端的距离
        currentTops = new SparseIntArray();
        for (int i = 0; i < visibleItemCount; i++) {
            currentTops.put(firstVisibleItem + i, listView.getRefreshableView().getChildAt(i).getTop());
        }
        firstVisible = firstVisibleItem;
        if (previousTops == null) {
            return;
        }
        for (int i = 0; i < previousTops.size(); i++) {
            // 上次记录的索引
            int key = previousTops.keyAt(i);

            // 取该项上次与本次的顶部位置，两次都可见时计算位移
            int prevTop = previousTops.get(key);
            // Integer.MAX_VALUE marks a position that is not visible in this snapshot.
            int currTop = currentTops.get(key, Integer.MAX_VALUE);
            if (currTop != Integer.MAX_VALUE) {
                // Example: row 5 had its top at 120 and now at 80, so delta is 40 and the owner
                // gets -40 with isUp false. One delta is reported per call, taken from the lowest
                // shared position.
                int delta = prevTop - currTop;
                owner.onScrollDelta(-delta, delta < 0);
                return;
            }
        }
    }

    public void clearSnapshot() {
        currentTops = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            owner.onScrollIdle();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        trackScroll(firstVisibleItem, visibleItemCount);
    }

}
