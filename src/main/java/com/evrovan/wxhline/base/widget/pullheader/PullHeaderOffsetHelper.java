/*
 * Moves a shared header up to headerHeight pixels off screen as the current list scrolls, and
 * keeps every registered list's top padding at maxScrollDistance plus that offset. Scroll deltas
 * come from a ListScrollTracker bound to the current list, and pull distances come from that
 * list's refresh listener. Both go through applyScroll, which waits until 100 px have built up and
 * clamps the offset to between -headerHeight and 0. Offset changes are written into the header's
 * top margin, then applied to every list's padding and reported to the OffsetListener.
 */
package com.evrovan.wxhline.base.widget.pullheader;

import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.evrovan.widget.SListView;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshBase;
import com.evrovan.wxhline.base.widget.ptr.PullToRefreshListView;
import com.evrovan.wxhline.utils.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * 让头部跟随ListView的滑动一起偏移
 */
public class PullHeaderOffsetHelper implements ListScrollTracker.ScrollCallback {

    public interface OffsetListener {
        void onOffsetChanged();
    }

    ListScrollTracker scrollTracker;
    private PullToRefreshListView currentView;
    private List<PullToRefreshListView> views = new LinkedList<PullToRefreshListView>();
    private int offset;
    private boolean lastScrollUp;
    private int accumulatedDelta = 0;

    private OffsetListener offsetListener;
    private View header;
    private int maxScrollDistance;
    private int headerHeight;
    private RelativeLayout.LayoutParams headerParams;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        // Stores the value as given, without the clamp that applyScroll applies.
        this.offset = offset;
        updateMargin();
    }

    public void setOffsetListener(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    /**
     * @param header            跟随列表偏移的头部
     * @param maxScrollDistance 这个参数相当于是给listview留有多长的空间
     * @param headerHeight      配合listview移动的高度
     */
    public PullHeaderOffsetHelper(View header, int maxScrollDistance, int headerHeight) {
        this.maxScrollDistance = maxScrollDistance;
        this.headerHeight = headerHeight;
        this.header = header;
        // Keeps the header's own params object, which must be RelativeLayout params, so topMargin
        // writes land on the header's layout.
        this.headerParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        scrollTracker = new ListScrollTracker(this);
    }

    public void addView(PullToRefreshListView view) {
        if (views.contains(view)) {
            Logger.d("devuser", "allready added : " + view);
            return;
        }
        // A new list gets the shared max scroll distance and the current padding at once.
        view.setMaxScrollDistance(maxScrollDistance);
        views.add(view);
        applyPadding(view);
    }


    /**
     * If the removed list was current, the tracker leaves it and none is current afterwards, so a
     * later setCurrentView with the same list rewires it.
     */
    public void removeView(PullToRefreshListView view) {
        view.setOnRefreshStateChangedListener(null);
        views.remove(view);
        if (view == currentView) {
            scrollTracker.setListView(null);
            currentView = null;
        }
    }

    public void setCurrentView(PullToRefreshListView view) {
        if (currentView == view) {
            return;
        }
        if (!views.contains(view)) {
            addView(view);
        }
        // Moves scroll tracking to the new list before the old list's refresh listener is cleared;
        // only the current list drives the header.
        scrollTracker.setListView(view);
        if (currentView != null) {
            currentView.setOnRefreshStateChangedListener(null);
        }
        currentView = view;
        currentView.setOnRefreshStateChangedListener(new PullToRefreshBase.OnRefreshStateChangedListener() {
            @Override
            public void onPullDistanceChanged(float delta) {
                // Only a positive pull distance is fed in, which moves the offset toward 0, so
                // pulling can reveal the header but not hide it.
                if (delta > 0) {
                    applyScroll((int) delta, false);
                }
            }

            @Override
            public void onPullStateChanged(boolean pullToRefresh) {
                ViewHelper.setTranslationY(currentView.getHeaderLayout(), getTotalOffset());
            }

            @Override
            public void onPullStart() {
                onPullStarted();
            }

            @Override
            public void onPullRelease() {
                onPullReleased();
            }
        });
    }

    public int getTotalOffset() {
        return maxScrollDistance + offset;
    }

    private void onPullStarted() {
        scrollTracker.clearSnapshot();
        // Tracking is off during a pull and resumes on release with an empty snapshot, so the jump
        // in row positions caused by the pull is not reported as a scroll.
        scrollTracker.detach();
    }

    private void onPullReleased() {
        scrollTracker.clearSnapshot();
        scrollTracker.attach();
    }

    // 滑动逻辑
    @Override
    public void onScrollIdle() {
    }

    @Override
    public void onScrollDelta(int delta, boolean isUp) {
        applyScroll(delta, true);
    }

    private void applyScroll(int delta, boolean isScrollByTouch) {
        boolean isUp = delta > 0;
        // A direction change after a positive build-up resets the count only when the header
        // already sits at an edge and the delta comes from a pull rather than a scroll.
        if (accumulatedDelta > 0) {
            if (isUp != lastScrollUp) {
                if (isAtEdge() && !isScrollByTouch)
                    accumulatedDelta = 0;
            }
        }
        lastScrollUp = isUp;
        accumulatedDelta += delta;
        // Example: three scroll steps of -40 give -40, -80 and -120. Only the third moves the
        // header, and only by its own 40 px.
        if (Math.abs(accumulatedDelta) < 100) {
            // 累计滑动距离不足100时不移动头部
            return;
        }
        // 偏移量限制在 -headerHeight 到 0 之间
        if (delta > 0) {
            // Example: offset -30 with delta +50 would give 20, so delta becomes 30 and the offset
            // stops at 0.
            if (offset + delta > 0) {
                delta = -offset;
            }
        } else if (delta < 0) {
            if (offset + delta < -headerHeight) {
                // Example: headerHeight 200, offset -180 and delta -50 would give -230, so delta
                // becomes -20 and the offset stops at -200.
                delta = -offset - headerHeight;
            }
        } else {
            return;
        }

        offset += delta;
        updateMargin();
        // The build-up restarts from 0 whenever the offset reaches either limit.
        if (isAtEdge()) {
            accumulatedDelta = 0;
        }
    }

    private boolean isAtEdge() {
        // 恰好在最顶
        boolean beAtTopEdge = offset == 0;
        // 恰好在最底
        boolean beAtBottomEdge = Math.abs(offset) == headerHeight;
        return beAtTopEdge || beAtBottomEdge;
    }

    private void applyPadding(PullToRefreshListView ptrlv) {
        SListView lv = ptrlv.getRefreshableView();
        int top = maxScrollDistance + offset;
        lv.setPadding(lv.getPaddingLeft(), top, lv.getPaddingRight(), lv.getPaddingBottom());
    }

    private void updateMargin() {
        // An unchanged offset skips the padding update and the listener call.
        if (headerParams.topMargin == offset) {
            return;
        }
        headerParams.topMargin = offset;
        updateAllPadding();
        if (offsetListener != null) {
            offsetListener.onOffsetChanged();
        }
    }

    private void updateAllPadding() {
        for (PullToRefreshListView view : views) {
            applyPadding(view);
        }
    }

}
