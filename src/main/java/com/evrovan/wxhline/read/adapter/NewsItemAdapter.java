/*
 * Binds a text-only news row. It takes the news entity and click target for the position from the
 * binder, wires a row click, and then fills in the title, time, read count, title color, tag and
 * source. Clicks split by target kind: a target from a card goes to onGroupItemClick with the
 * bound position, the target's position and the card, and any other target goes to onNewsClick.
 */
package com.evrovan.wxhline.read.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.adapter.AdapterBinder;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.utils.Logger;

/**
 * 普通列表新闻列表
 *
 */
public class NewsItemAdapter extends ViewHolder {

    public NewsItemAdapter(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, layoutId);
    }

    @Override
    public void onBind(final int position, AdapterBinder origAdapter) {
        NewsAdapter.NewsAdapterBinder binder = (NewsAdapter.NewsAdapterBinder) origAdapter;
        bindItem(position, binder);
    }

    public void bindItem(final int position, final NewsAdapter.NewsAdapterBinder binder) {
        final NewsAdapter.NewsClickTarget target = binder.getClickInfo(position);
        final NewsEntity news = target.entity;
        if (news == null) {
            Logger.error("NewsList onBind type error, positon = " + position + " is not a NewsEntity");
            return;
        }

        // The listener is looked up on each click rather than at bind time, so a listener set
        // after binding is still used.
        getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (binder.getListener() != null) {
                    if (target.isAd()) {
                        binder.getListener().onGroupItemClick(position, target.position, target.adItem, news);
                    } else {
                        binder.getListener().onNewsClick(position, news);
                    }
                }
            }
        });
        setMultiLineText(R.id.tv_read_list_item_title, news.getTitle());
        setText(R.id.tv_read_list_item_time, news.getTime());
        setText(R.id.tv_read_list_item_readnum, news.getReadNum());
        // Read state 1 greys the title (text_b0b0b0); any other value uses the darker text_4c4c4c.
        setMultiLineTextColor(R.id.tv_read_list_item_title, getResources().getColor(news.getReadState() == 1 ? R.color.text_b0b0b0 : R.color.text_4c4c4c));
        NewsViewBinder.bindTag((TextView) get(R.id.tv_read_list_item_tag), (ImageView) get(R.id.iv_read_list_item_tag), news);
        // Source text appears only when the binder is pinnable, as decided in
        // NewsViewBinder.bindSource.
        NewsViewBinder.bindSource((TextView) get(R.id.tv_read_list_item_source), news, binder);
    }
}
