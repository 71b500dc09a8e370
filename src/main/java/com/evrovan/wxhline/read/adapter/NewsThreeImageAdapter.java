/*
 * Binds a news row with three thumbnails side by side. After the shared click routing and text
 * fields, each of the three image views is resized to a third of the usable width, reset to a
 * placeholder, and then loaded from the matching URL when the news entity has one. The sizes are
 * recomputed on every bind from the current screen width.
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
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.RecyclingImageView;
import com.wlx.common.util.ScreenUtils;

/**
 * 三图列表
 *
 */
public class NewsThreeImageAdapter extends ViewHolder {

    public NewsThreeImageAdapter(Context context, ViewGroup viewGroup, int layoutId) {
        super(context, viewGroup, layoutId);
    }

    @Override
    public void onBind(final int position, AdapterBinder origAdapter) {
        NewsAdapter.NewsAdapterBinder binder = (NewsAdapter.NewsAdapterBinder) origAdapter;
        bindThreeImages(position, binder);
    }

    public void bindThreeImages(final int position, final NewsAdapter.NewsAdapterBinder binder) {
        final NewsAdapter.NewsClickTarget target = binder.getClickInfo(position);
        final NewsEntity item = target.entity;
        if (item == null) {
            Logger.error("NewsList onBind type error, positon = " + position + " is not a NewsEntity");
            return;
        }
        getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (binder.getListener() != null) {
                    if (target.isAd()) {
                        binder.getListener().onGroupItemClick(position, target.position, target.adItem, item);
                    } else {
                        binder.getListener().onNewsClick(position, item);
                    }
                }
            }
        });
        setMultiLineText(R.id.tv_read_list_item_title, item.getTitle());
        setText(R.id.tv_read_list_item_time, item.getTime());
        setText(R.id.tv_read_list_item_readnum, item.getReadNum());
        // Read state 1 gives the grey title color; anything else gives the dark one.
        setMultiLineTextColor(R.id.tv_read_list_item_title, getResources().getColor(item.getReadState() == 1 ? R.color
                .text_b0b0b0 : R.color.text_4c4c4c));
        NewsViewBinder.bindSource((TextView) get(R.id.tv_read_list_item_source), item, binder);
        NewsViewBinder.bindTag((TextView) get(R.id.tv_read_list_item_tag), (ImageView) get(R.id
                .iv_read_list_item_tag), item);
        // Sizes are set on each bind, and setImageSize skips a null view.
        setImageSize(get(R.id.iv_read_list_item_1));
        setImageSize(get(R.id.iv_read_list_item_2));
        setImageSize(get(R.id.iv_read_list_item_3));

        // Placeholders go in first, so with only two URLs the third view shows the placeholder
        // instead of an image from a row bound earlier.
        setImageResource(R.id.iv_read_list_item_1, R.drawable.home_default_pic_6_01);
        setImageResource(R.id.iv_read_list_item_2, R.drawable.home_default_pic_6_01);
        setImageResource(R.id.iv_read_list_item_3, R.drawable.home_default_pic_6_01);

        // Each slot loads on its own: size 1 fills only the first view, and size 3 or more fills
        // all three while extra URLs are ignored.
        int size = item.getImageUrls().size();
        if (size > 0) {
            ImageLoadManager.getInstance().loadImage(item.getImageUrls().get(0), (RecyclingImageView) get(R.id.iv_read_list_item_1));
        }
        if (size > 1) {
            ImageLoadManager.getInstance().loadImage(item.getImageUrls().get(1), (RecyclingImageView) get(R.id.iv_read_list_item_2));
        }
        if (size > 2) {
            ImageLoadManager.getInstance().loadImage(item.getImageUrls().get(2), (RecyclingImageView) get(R.id.iv_read_list_item_3));
        }
    }

    /**
     * Gives the view a third of the screen width left after the 14 dp side padding and two 4 dp
     * gaps, with height at 11/14 of the width. Example at density 3 on a 1080 px screen: (1080 -
     * 2*12 - 42 - 42) / 3 = 324 px wide, and 324 * 11 / 14 = 254 px high after integer division.
     */
    private void setImageSize(View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int margin = ScreenUtils.dp2px(4.0F);
            int leftPadding = ScreenUtils.dp2px(14.0F);
            int rightPadding = ScreenUtils.dp2px(14.0F);
            int imgviewWidth = (ScreenUtils.getScreenWidth() - margin * 2 - leftPadding - rightPadding) / 3;
            layoutParams.height = imgviewWidth * 11 / 14;
            layoutParams.width = imgviewWidth;
            view.setLayoutParams(layoutParams);
        }
    }
}
