/*
 * Adapts the shared news list for a public account's articles by choosing a row holder for each
 * view type and giving the holders a binder. View types 0 to 3 all use the single-image layout,
 * NewsItem.TYPE_CARD uses the card layout, and any other type becomes a group title row. The
 * binder hands out a click target only for NewsEntity items and ad data only for AdItem items,
 * returning null for other rows. It also marks rows as not pinnable.
 */
package com.evrovan.wxhline.gzh;

import android.content.Context;
import android.view.ViewGroup;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.read.adapter.NewsAdapter;
import com.evrovan.wxhline.read.adapter.NewsCardAdapter;
import com.evrovan.wxhline.read.adapter.NewsGroupTitleAdapter;
import com.evrovan.wxhline.read.adapter.NewsSingleImageAdapter;
import com.evrovan.wxhline.read.entity.AdItem;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;

import java.util.List;

public class GzhNewsAdapter extends NewsAdapter {

    public GzhNewsAdapter(Context context, List<NewsItem> list) {
        super(context, list);
    }

    @Override
    protected ViewHolder<NewsAdapterBinder> onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        ViewHolder<NewsAdapterBinder> holder = null;
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Types 0 through 3 share one holder and layout, so a type 2 row is built exactly
                // like a type 0 row.
                holder = new NewsSingleImageAdapter(context, parent, R.layout.adapter_read_list_one_pic);
                break;

            case NewsItem.TYPE_CARD:
                holder = new NewsCardAdapter(context, parent, R.layout.adapter_read_list_card);
                break;

            // Any type not listed, including unknown values, falls back to a group title row.
            default:
                holder = new NewsGroupTitleAdapter(context, parent, R.layout.adapter_read_list_group);
                break;
        }
        return holder;
    }

    @Override
    protected NewsAdapterBinder onCreateAdapterBinder() {
        return new NewsAdapterBinder() {
            @Override
            public NewsClickTarget getClickInfo(int pos) {
                NewsItem newsItem = getItem(pos);
                // Only NewsEntity rows give a click target; ad items and group titles give null.
                if (newsItem != null && newsItem instanceof NewsEntity) {
                    return NewsClickTarget.ofNews((NewsEntity) newsItem);
                }
                return null;
            }

            @Override
            public NewsAdapterListener getListener() {
                // Reads the listener from NewsAdapter on each call rather than keeping a copy, so
                // a listener set after the binder is made is still used.
                return GzhNewsAdapter.this.getNewsAdapterListener();
            }

            @Override
            public boolean isPinnable() {
                return false;
            }

            @Override
            public AdItem getAdItem(int pos) {
                NewsItem newsItem = getItem(pos);
                if (newsItem != null && newsItem instanceof AdItem) {
                    return (AdItem) newsItem;
                }
                return null;
            }

            @Override
            public ViewHolder<NewsAdapterBinder> createViewHolder(Context context, ViewGroup parent, int viewType) {
                // Routes back to this adapter's onCreateViewHolder, so holders made through the
                // binder follow the same type mapping.
                return onCreateViewHolder(context, parent, viewType);
            }
        };
    }
}
