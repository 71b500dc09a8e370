/*
 * Feeds a pinned-section news list with mixed rows, choosing the view holder from each item's
 * getType(): plain, single image, three images, big image, card or group title. Every holder
 * receives the NewsAdapterBinder built in onCreateAdapterBinder. Through it, a holder can ask for
 * the click target or ad item at a position, fetch the current listener and create holders with
 * the same type mapping. Rows of type -1 are the pinned section headers. The binder reads the
 * listener field when it is called, so a listener set after rows are bound still receives clicks.
 */
package com.evrovan.wxhline.read.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.adapter.AdapterBinder;
import com.evrovan.wxhline.base.adapter.EasyListAdapter;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.base.widget.ptr.PinnedSectionListView;
import com.evrovan.wxhline.read.entity.AdItem;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends EasyListAdapter<NewsItem, NewsAdapter.NewsAdapterBinder>
        implements PinnedSectionListView.PinnedSectionListAdapter {
    private NewsAdapterListener mListener;

    public void setNewsAdapterListener(NewsAdapterListener listener) {
        this.mListener = listener;
    }

    public NewsAdapterListener getNewsAdapterListener() {
        return mListener;
    }

    public NewsAdapter(Context context, List<NewsItem> items) {
        super(context, items);
    }

    /**
     * Stores a copy, so later changes to the caller's list do not alter the rows until setList is
     * called again; null is passed through unchanged.
     */
    @Override
    public void setList(List<NewsItem> list) {
        if (null == list) {
            super.setList(list);
        } else {
            List<NewsItem> copy = new ArrayList<>(list.size());
            copy.addAll(list);
            super.setList(copy);
        }
    }

    @Override
    protected ViewHolder<NewsAdapterBinder> onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        ViewHolder<NewsAdapterBinder> holder;
        switch (viewType) {
            case 0:
                holder = new NewsItemAdapter(context, parent, R.layout.adapter_read_list_no_pic);
                break;
            case 1:
                holder = new NewsSingleImageAdapter(context, parent, R.layout.adapter_read_list_one_pic);
                break;
            case 2:
                holder = new NewsThreeImageAdapter(context, parent, R.layout.adapter_read_list_more_pic);
                break;
            case 3:
                holder = new OneBigPicViewHolder(context, parent, R.layout.adapter_read_list_one_big_pic);
                break;
            case NewsItem.TYPE_CARD:
                holder = new NewsCardAdapter(context, parent, R.layout.adapter_read_list_card);
                break;
            default:
                holder = new NewsGroupTitleAdapter(context, parent, R.layout.adapter_read_list_group);
                break;
        }

        return holder;
    }

    @Override
    protected NewsAdapterBinder onCreateAdapterBinder() {
        // The anonymous binder reads the adapter's current list and listener on each call, so it
        // stays valid across setList and setNewsAdapterListener.
        return new NewsAdapterBinder() {
            @Override
            public boolean isPinnable() {
                return true;
            }

            @Override
            public NewsClickTarget getClickInfo(int position) {
                NewsItem item = getItem(position);
                // Returns a news-only target, with position -1 and no ad, for NewsEntity rows, and
                // null for every other item type.
                return null != item && item instanceof NewsEntity ? NewsClickTarget.ofNews((NewsEntity) item) : null;
            }

            @Override
            public NewsAdapterListener getListener() {
                return mListener;
            }

            @Override
            public AdItem getAdItem(int position) {
                NewsItem item = getItem(position);
                // Yields null for rows that are not ads, and also for positions getItem cannot
                // resolve.
                return null != item && item instanceof AdItem ? (AdItem) item : null;
            }

            @Override
            public ViewHolder<NewsAdapterBinder> createViewHolder(Context context, ViewGroup parent, int viewType) {
                // Gives holders the same type-to-holder mapping the adapter itself uses.
                return onCreateViewHolder(context, parent, viewType);
            }
        };
    }


    public interface NewsAdapterListener {
        void onNewsClick(int position, NewsEntity item);

        void onGroupItemClick(int pagePosition, int adPosition, AdItem adItem, NewsEntity item);

        void onAdClick(int position, AdItem item);
    }

    /**
     * position doubles as the ad flag: -1, set by ofNews, means a plain news click, and 0 or more
     * means an ad slot. For example, ofAd(entity, 2, ad) reports isAd() true, while ofAd(entity,
     * -1, ad) does not.
     */
    public static class NewsClickTarget {
        public final NewsEntity entity;
        public final AdItem adItem;
        public final int position;

        private NewsClickTarget(NewsEntity entity, int position, AdItem adItem) {
            this.entity = entity;
            this.position = position;
            this.adItem = adItem;
        }

        public boolean isAd() {
            return position >= 0;
        }

        public static NewsClickTarget ofNews(NewsEntity entity) {
            return new NewsClickTarget(entity, -1, null);
        }

        public static NewsClickTarget ofAd(NewsEntity entity, int position, AdItem adItem) {
            return new NewsClickTarget(entity, position, adItem);
        }
    }

    public interface NewsAdapterBinder extends AdapterBinder {
        boolean isPinnable();

        NewsClickTarget getClickInfo(int position);

        NewsAdapterListener getListener();

        AdItem getAdItem(int position);

        ViewHolder<NewsAdapterBinder> createViewHolder(Context context, ViewGroup parent, int viewType);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only group-title rows, whose type is -1, stick to the top while scrolling.
        return -1 == viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Declares six view types; every type returned below, apart from -1, must fall within 0 to
        // 5 for the list's view recycling.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list directly, so the position must be in range, and uses the item's own type
        // unchanged as the view type.
        NewsItem item = getList().get(position);
        return item.getType();
    }
}
