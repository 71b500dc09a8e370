package com.evrovan.wxhline.base.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.evrovan.widget.SListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list. The refreshing row is the list's first header view, so list positions
 * are one ahead of adapter indexes. Also reports when the list comes to rest at its end.
 */
public class PullToRefreshListView extends PullToRefreshBase<SListView> {

    private final View mRefreshingView;
    private final List<AbsListView.OnScrollListener> mScrollListeners = new ArrayList<AbsListView.OnScrollListener>();
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SListView listView = getRefreshableView();

        // A frame whose only child is hidden takes no height, so the row is invisible until a
        // refresh runs.
        FrameLayout frame = new FrameLayout(context);
        mRefreshingView = createRefreshingView(context);
        mRefreshingView.setVisibility(View.GONE);
        frame.addView(mRefreshingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getHeaderHeight()));
        listView.addHeaderView(frame, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (int i = 0; i < mScrollListeners.size(); i++) {
                    mScrollListeners.get(i).onScrollStateChanged(view, scrollState);
                }
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                for (int i = 0; i < mScrollListeners.size(); i++) {
                    mScrollListeners.get(i).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected SListView createRefreshableView(Context context) {
        return new SListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        SListView listView = getRefreshableView();
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected void showRefreshingView(boolean show, boolean doScroll) {
        mRefreshingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && doScroll) {
            getRefreshableView().setSelection(0);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        if (!mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
    }

    public void removeOnScrollListener(AbsListView.OnScrollListener listener) {
        mScrollListeners.remove(listener);
    }
}
