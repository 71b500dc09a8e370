/*
 * Binds one card row of the news list: a title header, a vertical stack of child news rows built
 * on each bind, and an optional bottom "more" view. bindCard fetches the card's AdItem from the
 * list binder and fills the three parts in that order. Each child row gets its own view holder
 * from the outer binder's createViewHolder and a small per-row binder whose click info carries the
 * child news, its index and the card. Clicks on the header and on the "more" view both go to the
 * listener's onAdClick with the card's list position.
 */
package com.evrovan.wxhline.read.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.adapter.AdapterBinder;
import com.evrovan.wxhline.base.adapter.ViewHolder;
import com.evrovan.wxhline.read.entity.AdItem;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.widget.MoreItemView;
import com.evrovan.wxhline.utils.DividerFactory;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.util.ScreenUtils;

/**
 * 卡片新闻列表
 *
 */
public class NewsCardAdapter extends ViewHolder {

    public NewsCardAdapter(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, layoutId);
    }

    @Override
    public void onBind(final int position, AdapterBinder origAdapter) {
        NewsAdapter.NewsAdapterBinder binder = (NewsAdapter.NewsAdapterBinder) origAdapter;
        bindCard(position, binder);
    }

    public void bindCard(final int position, final NewsAdapter.NewsAdapterBinder binder) {
        // A null AdItem means the row at this position is not a card, so nothing is bound and the
        // views keep whatever they showed before.
        final AdItem item = binder.getAdItem(position);
        if (item == null) {
            Logger.error("NewsList onBind type error, positon = " + position + " is not a CardEntity");
            return;
        }

        bindTitle(item, position, binder);
        bindNewsList(item, position, binder);
        bindMore(item, position, binder);
    }

    private void bindTitle(final AdItem item, final int position, final NewsAdapter.NewsAdapterBinder binder) {
        TextView title = (TextView) get(R.id.tv_read_card_title);
        // Caps the title at 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        title.setMaxWidth((int) (ScreenUtils.getScreenWidth() * 0.8));
        title.setText(item.getTitle());
        // The channel title is shown only when non-empty; otherwise it is GONE so it takes no
        // space.
        if (!TextUtils.isEmpty(item.getChannelTitle())) {
            setVisibility(R.id.tv_read_card_channel_title, View.VISIBLE);
            setText(R.id.tv_read_card_channel_title, item.getChannelTitle());
        } else {
            setVisibility(R.id.tv_read_card_channel_title, View.GONE);
        }
        setOnClickListener(R.id.ll_read_card_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binder.getListener() != null) {
                    binder.getListener().onAdClick(position, item);
                }

            }
        });
    }

    private void bindNewsItem(final int index, ViewGroup parent, final AdItem item, final NewsAdapter.NewsAdapterBinder binder) {
        final NewsEntity news = item.getNewsList().get(index);
        // The child's view type comes from the news entity's own type, so each child can use a
        // different row layout.
        ViewHolder<NewsAdapter.NewsAdapterBinder> holder = binder.createViewHolder(getContext(), parent, news.getType());
        // The per-row binder forwards only the listener. getClickInfo wraps the child news with
        // its index inside the card and the card itself, while createViewHolder and getAdItem
        // return null, so a child must not try to create nested rows or read a card. isPinnable
        // returning true makes bindSource show the news source.
        holder.onBind(index, new NewsAdapter.NewsAdapterBinder() {
            @Override
            public ViewHolder<NewsAdapter.NewsAdapterBinder> createViewHolder(Context context, ViewGroup parent,
                                                                              int viewType) {
                return null;
            }

            @Override
            public NewsAdapter.NewsClickTarget getClickInfo(int position) {
                return NewsAdapter.NewsClickTarget.ofAd(news, position, item);
            }

            @Override
            public AdItem getAdItem(int position) {
                return null;
            }

            @Override
            public NewsAdapter.NewsAdapterListener getListener() {
                return binder.getListener();
            }

            @Override
            public boolean isPinnable() {
                return true;
            }
        });
        parent.addView(holder.getConvertView());

        // A divider follows every row except the last, so three rows get two dividers, after index
        // 0 and index 1.
        if (index != item.getNewsList().size() - 1) {
            View divider = DividerFactory.createDivider(getContext());
            parent.addView(divider);
            // The cast needs the divider's params to be LinearLayout params once it sits inside
            // the LinearLayout container. The 14 dp side margins indent it from both edges.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
            params.setMargins(ScreenUtils.dp2px(14.0F), 0, ScreenUtils.dp2px(14.0F), 0);
        }
    }

    private void bindNewsList(final AdItem item, final int position, final NewsAdapter.NewsAdapterBinder binder) {
        LinearLayout ll = (LinearLayout) get(R.id.ll_read_card_container);
        // The holder is reused across cards, so child rows from the previous bind are dropped
        // before rebuilding; without this they would pile up.
        ll.removeAllViews();
        // A null news list leaves the container empty while the title and "more" parts are still
        // bound.
        if (item.getNewsList() != null) {
            for (int i = 0; i < item.getNewsList().size(); i++) {
                bindNewsItem(i, ll, item, binder);
            }
        }
    }

    /**
     * 底部更多
     */
    private void bindMore(final AdItem item, final int position, final NewsAdapter.NewsAdapterBinder binder) {
        // The "more" view is shown only when its text is non-empty, and its click reports the same
        // card and position as the title click.
        if (!TextUtils.isEmpty(item.getMoreInfo().getText())) {
            setVisibility(R.id.moreview_read, View.VISIBLE);
            MoreItemView moreView = (MoreItemView) get(R.id.moreview_read);
            moreView.setMoreEntity(item.getMoreInfo());
            moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (binder.getListener() != null) {
                        binder.getListener().onAdClick(position, item);
                    }
                }
            });
        } else {
            setVisibility(R.id.moreview_read, View.GONE);
        }
    }
}
