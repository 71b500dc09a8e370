/*
 * Wraps one inflated row layout and offers setters keyed by view id, so an onBind implementation
 * can fill a row without repeating lookups. Views are found lazily through get, which stores each
 * findViewById result in a SparseArray for the life of the holder. Every setter goes through get
 * and does nothing when the id is absent from the layout.
 */
package com.evrovan.wxhline.base.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.base.widget.MutilLineTextView;

public abstract class ViewHolder<T extends AdapterBinder> {

    private Context mContext;
    private View mConvertView;
    private SparseArray<View> mViewHolder;

    protected Context getContext() {
        return mContext;
    }

    protected Resources getResources() {
        return mContext.getResources();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        // With attachToRoot false, the parent only supplies layout params; the adapter returns
        // this view and the list view attaches it.
        mConvertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        mViewHolder = new SparseArray<View>();
    }

    // 获取item布局view引用
    protected <E extends View> E get(int id) {
        View tempView = mViewHolder.get(id);
        // A failed lookup is stored as null, so this check repeats findViewById for that id on
        // every call. The cast on return is unchecked, so asking for the wrong view type throws
        // ClassCastException at the caller's assignment.
        if (tempView == null) {
            tempView = mConvertView.findViewById(id);
            mViewHolder.put(id, tempView);
        }
        return (E) tempView;
    }

    protected void setTag(int id, Object obj) {
        View view = get(id);
        if (view != null) {
            view.setTag(obj);
        }
    }

    protected void setText(int id, CharSequence text) {
        // This narrows the view to STextView, so an id bound to any other view type throws
        // ClassCastException instead of being skipped.
        STextView v = get(id);
        if (v != null) {
            v.setText(text);
        }
    }

    protected void setTextColor(int id, int color) {
        STextView v = get(id);
        if (v != null) {
            v.setTextColor(color);
        }
    }

    protected void setMultiLineText(int id, String text) {
        MutilLineTextView multi = get(id);
        if (multi != null) {
            multi.setText(text);
        }
    }

    protected void setMultiLineTextColor(int id, int color) {
        MutilLineTextView multi = get(id);
        if (multi != null) {
            multi.setTextColor(color);
        }
    }

    protected void setBackgroundResource(int id, int res) {
        View v = get(id);
        if (v != null) {
            v.setBackgroundResource(res);
        }
    }

    protected void setImageDrawable(int id, Drawable drawable) {
        ImageView iv = get(id);
        if (iv != null) {
            iv.setImageDrawable(drawable);
        }
    }

    protected void setImageResource(int id, int res) {
        ImageView iv = get(id);
        if (iv != null) {
            iv.setImageResource(res);
        }
    }

    protected void setOnClickListener(int id, View.OnClickListener listener) {
        View v = get(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * Acts on the whole row view rather than a child view; it needs no null check because the row
     * view is set in the constructor.
     */
    protected void setOnClickListener(View.OnClickListener listener) {
        mConvertView.setOnClickListener(listener);
    }

    protected void setVisibility(int id, int visibility) {
        View v = get(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public abstract void onBind(int position, T adapterBinder);
}
