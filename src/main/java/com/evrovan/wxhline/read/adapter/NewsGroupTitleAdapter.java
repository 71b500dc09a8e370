/*
 * Binds a group header row: it reads the news entity from the binder's click info for this
 * position and shows its title as plain text, with no click handling.
 */
package com.evrovan.wxhline.read.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.adapter.AdapterBinder;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.utils.Logger;

/**
 * 分组标题
 */
public class NewsGroupTitleAdapter extends ViewHolder {

    public NewsGroupTitleAdapter(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, layoutId);
    }

    @Override
    public void onBind(int position, AdapterBinder origAdapter) {
        NewsAdapter.NewsAdapterBinder binder = (NewsAdapter.NewsAdapterBinder) origAdapter;
        bindGroupTitle(position, binder);
    }

    public void bindGroupTitle(int position, final NewsAdapter.NewsAdapterBinder binder) {
        NewsAdapter.NewsClickTarget target = binder.getClickInfo(position);
        NewsEntity item = target.entity;
        // A null entity means the position holds no news, so the header is left as it was.
        if (item == null) {
            Logger.error("NewsList onBind type error, positon = " + position + " is not a NewsEntity");
            return;
        }
        setText(R.id.tv_read_list_item_group_title, item.getTitle());
        // Stores the list position as a string tag on the title view, so the view carries the
        // index of the row it was bound for.
        setTag(R.id.tv_read_list_item_group_title, position + "");
    }
}
