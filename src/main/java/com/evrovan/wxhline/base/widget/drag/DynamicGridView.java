/*
 * Grid that measures to the full height of all its rows, so it can sit inside a scrolling parent,
 * and that takes its column count from a BaseDynamicGridAdapter. A long press accepted by
 * canReorder records the cell and stops the parent from intercepting, after which move events
 * shift the cell with the finger. On release the cell snaps back and drop swaps it with a movable
 * cell under the finger. Drag handling casts the adapter to BaseDynamicGridAdapter, so only such
 * adapters support it.
 */
package com.evrovan.wxhline.base.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid of channel cells, as tall as all its rows so it can sit inside a ScrollView; a
 * BaseDynamicGridAdapter sets its column count. In a grid that takes long presses, a long press on
 * a cell the adapter lets move starts a drag: the cell follows the finger, and dropping it on
 * another such cell swaps the two in the adapter's list.
 */
public class DynamicGridView extends GridView {

    /**
     * The cell being dragged. It is non-null only between an accepted long press and the following
     * up or cancel.
     */
    private View mDragView;
    /**
     * Adapter position of the dragged cell, reset to INVALID_POSITION after every drop.
     */
    private int mDragPosition = INVALID_POSITION;
    /**
     * Where the finger went down. The drag offset is measured from this point and set fresh on
     * every down.
     */
    private float mDownX;
    private float mDownY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a BaseDynamicGridAdapter sets the column count. Any other adapter leaves the
        // current count as it is.
        if (adapter instanceof BaseDynamicGridAdapter) {
            setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener is always called first, even for a cell that cannot move,
                // and its result is ignored.
                listener.onItemLongClick(parent, view, position, id);
                if (!((BaseDynamicGridAdapter) getAdapter()).canReorder(position)) {
                    // Returning false leaves the long press unconsumed, and no drag starts.
                    return false;
                }
                mDragView = view;
                mDragPosition = position;
                // The finger now moves the cell, not the scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null) {
                    // The translation is the offset from the down point: down at (100, 50) and now
                    // at (160, 80) moves the cell by 60 and 30.
                    mDragView.setTranslationX(ev.getX() - mDownX);
                    mDragView.setTranslationY(ev.getY() - mDownY);
                    // Consuming the move keeps the grid from scrolling during a drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != null) {
                    // The cell goes back first, or the grid would find it under the finger.
                    mDragView.setTranslationX(0);
                    mDragView.setTranslationY(0);
                    // A cancel passes INVALID_POSITION, so the cell goes back to its place without
                    // swapping.
                    drop(ev.getActionMasked() == MotionEvent.ACTION_UP
                            ? pointToPosition((int) ev.getX(), (int) ev.getY()) : INVALID_POSITION);
                    // Still passed to the grid so it can end its own press handling. The event
                    // counts as consumed either way.
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void drop(int target) {
        mDragView = null;
        BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
        // Swaps only onto a different cell that may also move. Dropping outside any cell or onto
        // itself changes nothing.
        if (target != INVALID_POSITION && target != mDragPosition && adapter.canReorder(target)) {
            adapter.swap(mDragPosition, target);
        }
        mDragPosition = INVALID_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes the grid report the height of all its rows. The
        // shift keeps the size clear of the two top bits, which a measure spec uses for its mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
