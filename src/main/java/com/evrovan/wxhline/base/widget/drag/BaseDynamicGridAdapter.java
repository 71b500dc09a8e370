/*
 * Base adapter for DynamicGridView that holds its own list of items and a column count. add,
 * remove and swap change that list and refresh the grid. canReorder lets a subclass pin cells so
 * they cannot be dragged or dropped onto.
 */
package com.evrovan.wxhline.base.widget.drag;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid adapter over its own copy of the items, so the caller's list stays as it was while the grid
 * is edited. Subclasses supply getView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Object> mItems;
    /**
     * Read by DynamicGridView.setAdapter to set the grid's number of columns.
     */
    private final int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        // The list is copied, so later add, remove and swap calls change only the adapter's copy.
        mItems = new ArrayList<Object>(items);
        mColumnCount = columnCount;
    }

    public Context getContext() {
        return mContext;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    /** The adapter's own list, an ArrayList. */
    public List getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a swap an item's id follows its new place.
        return position;
    }

    public void add(Object item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        // Removes the first equal item. With no match the list is unchanged, but the grid is still
        // refreshed.
        mItems.remove(item);
        notifyDataSetChanged();
    }

    /** Whether the item at this position may be dragged to, or from, another place. */
    public boolean canReorder(int position) {
        return true;
    }

    public void swap(int from, int to) {
        // Both positions must be valid indices, or Collections.swap throws
        // IndexOutOfBoundsException before any refresh.
        Collections.swap(mItems, from, to);
        notifyDataSetChanged();
    }
}
