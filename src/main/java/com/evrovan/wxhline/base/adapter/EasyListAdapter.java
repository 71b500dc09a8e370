/*
 * Backs an Android list view with a List<T>, creating each row's ViewHolder through the subclass
 * hook onCreateViewHolder and storing it as the row view's tag, so a recycled row reuses its
 * holder instead of being inflated again. One binder, built once by onCreateAdapterBinder during
 * construction, is passed to every holder's onBind together with the row position; onBind receives
 * no item, so holders must reach row data through that binder or their own references.
 */
package com.evrovan.wxhline.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class EasyListAdapter<T, M extends AdapterBinder> extends BaseAdapter {

    private Context mContext;
    private List<T> mList;

    private M mAdapterBinder;

    protected Context getContext() {
        return mContext;
    }

    public EasyListAdapter(Context applicationContext) {
        this(applicationContext, null);
    }

    public EasyListAdapter(Context applicationContext, List<T> defaultList) {
        mContext = applicationContext;
        mList = defaultList;
        // This runs inside the constructor, so a subclass override executes before the subclass's
        // own field initialisers have run.
        mAdapterBinder = onCreateAdapterBinder();
    }

    public void setList(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        // A null list gives zero rows, and a position outside 0 to size-1 returns null instead of
        // throwing.
        return mList == null || position < 0 || position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder<M> viewHolder;

        if (convertView == null) {
            viewHolder = createViewHolder(mContext, parent, getItemViewType(position));
            convertView = viewHolder.getConvertView();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder<M>) convertView.getTag();
        }

        viewHolder.onBind(position, mAdapterBinder);
        return convertView;
    }

    private ViewHolder<M> createViewHolder(Context context, ViewGroup parent, int itemType) {
        return onCreateViewHolder(context, parent, itemType);
    }

    protected abstract ViewHolder<M> onCreateViewHolder(Context context, ViewGroup parent, int itemType);

    protected abstract M onCreateAdapterBinder();
}
