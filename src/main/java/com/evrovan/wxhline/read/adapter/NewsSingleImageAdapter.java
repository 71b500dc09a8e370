/*
 * Binds a news row with one thumbnail. It uses the same click routing and text fields as the
 * text-only row, plus a video marker and an image loaded from the news entity's first URL. The
 * title color is applied through NewsViewBinder.bindTitleColor after the text is set, using the
 * same read-state rule as the other rows.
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
import com.evrovan.wxhline.base.widget.MutilLineTextView;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.imagecache.ImageLoadManager;

/**
 * 单图列表
 *
 */
public class NewsSingleImageAdapter extends ViewHolder {

    public NewsSingleImageAdapter(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, layoutId);
    }

    @Override
    public void onBind(final int position, AdapterBinder origAdapter) {
        NewsAdapter.NewsAdapterBinder binder = (NewsAdapter.NewsAdapterBinder) origAdapter;
        bindSingleImage(position, binder);
    }

    public void bindSingleImage(final int position, final NewsAdapter.NewsAdapterBinder binder) {
        final NewsAdapter.NewsClickTarget target = binder.getClickInfo(position);
        final NewsEntity item = target.entity;
        // A null entity means the position holds no news, so the row is left untouched.
        if (item == null) {
            Logger.error("NewsList onBind type error, positon = " + position + " is not a NewsEntity");
            return;
        }

        getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (binder.getListener() != null) {
                    // Passing the bound position, the target's position and the card lets the
                    // listener tell which card and which row inside it were hit.
                    if (target.isAd()) {
                        binder.getListener().onGroupItemClick(position, target.position, target.adItem, item);
                    } else {
                        binder.getListener().onNewsClick(position, item);
                    }
                }
            }
        });
        setMultiLineText(R.id.tv_read_list_item_title, item.getTitle());
        NewsViewBinder.bindSource((TextView) get(R.id.tv_read_list_item_source), item, binder);
        setText(R.id.tv_read_list_item_readnum, item.getReadNum());
        NewsViewBinder.bindTitleColor((MutilLineTextView) get(R.id.tv_read_list_item_title), item);
        NewsViewBinder.bindTag((TextView) get(R.id.tv_read_list_item_tag), (ImageView) get(R.id.iv_read_list_item_tag), item);
        // The video marker is toggled both ways because the row view is reused for non-video news.
        if (item.isVideo()) {
            setVisibility(R.id.iv_read_list_item_tv, View.VISIBLE);
        } else {
            setVisibility(R.id.iv_read_list_item_tv, View.GONE);
        }

        // The placeholder is set before loading, so a reused view does not keep the previous row's
        // picture. It also stays in place when there is no URL.
        setImageResource(R.id.iv_read_list_item_thumble, R.drawable.home_default_pic_6_02);
        // Only the first URL is used; a null or empty list keeps the placeholder.
        if (null != item.getImageUrls() && item.getImageUrls().size() >= 1) {
            ImageLoadManager.getInstance().loadImage(item.getImageUrls().get(0), (ImageView) get(R.id.iv_read_list_item_thumble));
        }
    }

}
