/*
 * Binds a news row made of a title, a full-width large image and an optional summary. onBind casts
 * the generic binder to NewsAdapterBinder, and bindItem takes the click target for the position.
 * It then sets the title, time, source, read count, title colour, tag, summary, read-state colour,
 * video icon and thumbnail. A click goes through the listener fetched from the binder at that
 * moment: a group-item click when the target is an ad, a plain news click otherwise. The thumbnail
 * is reset to a default drawable before the first image URL is loaded, so a row without URLs never
 * shows a recycled row's picture.
 */
package com.evrovan.wxhline.read.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.wlx.common.util.ScreenUtils;

public class OneBigPicViewHolder extends ViewHolder {
    @Override
    public void onBind(int position, AdapterBinder adapterBinder) {
        // Works only with NewsAdapter's binder; any other binder fails this cast.
        bindItem(position, (NewsAdapter.NewsAdapterBinder) adapterBinder);
    }

    public OneBigPicViewHolder(Context context, ViewGroup parent, int itemLayoutRes) {
        super(context, parent, itemLayoutRes);

    }

    public void bindItem(final int position, final NewsAdapter.NewsAdapterBinder binder) {
        // getClickInfo yields a target only for NewsEntity rows, so this holder expects to be
        // bound to one.
        final NewsAdapter.NewsClickTarget target = binder.getClickInfo(position);
        final NewsEntity entity = target.entity;
        if (null == entity) {
            Logger.warn("NewsList onBind type error, positon = " + position + " is not a NewsEntity");
        } else {
            // The listener is looked up when the row is clicked, not when it is bound; if none is
            // set, the click does nothing.
            getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != binder.getListener()) {
                        if (target.isAd()) {
                            binder.getListener().onGroupItemClick(position, target.position, target.adItem, entity);
                        } else {
                            binder.getListener().onNewsClick(position, entity);
                        }
                    }
                }
            });
            //set title
            MutilLineTextView title = (MutilLineTextView) get(R.id.tv_read_list_item_title);
            if (null != title && entity != null) {
                // Surrounding whitespace is trimmed so the multi-line title does not start or end
                // with blank space.
                title.setText(entity.getTitle().trim());
            }

            //set time
            setText(R.id.tv_read_list_item_time, entity.getTime());
            //set Source
            NewsViewBinder.bindSource((TextView) get(R.id.tv_read_list_item_source), entity, binder);
            //set readnum
            setText(R.id.tv_read_list_item_readnum, entity.getReadNum());
            //check color
            NewsViewBinder.bindTitleColor((MutilLineTextView) get(R.id.tv_read_list_item_title), entity);
            //check tag
            NewsViewBinder.bindTag((TextView) get(R.id.tv_read_list_item_tag), (ImageView) get(R.id.iv_read_list_item_tag), entity);
            //set summary
            bindSummary(entity);
            //set for read color
            setMultiLineTextColor(R.id.tv_read_list_item_title, getResources().getColor(entity.getReadState() == 1 ? R.color.text_b0b0b0 : R.color.text_4c4c4c));

            // The read-state colour set just above runs after bindTitleColor and decides the final
            // title colour: read state 1 gives grey b0b0b0, and any other value gives 4c4c4c. The
            // play icon is shown only for video entities.
            setVisibility(R.id.iv_read_list_item_tv, entity.isVideo() ? View.VISIBLE : View.GONE);

            // Sized before the image is set, so the view already has its final box.
            adjustThumbSize(get(R.id.iv_read_list_item_thumble));
            setImageResource(R.id.iv_read_list_item_thumble, R.drawable.home_default_pic_6_03);
            // Only the first URL is used; a null or empty list keeps the default drawable.
            if (entity.getImageUrls() != null && entity.getImageUrls().size() >= 1) {
                ImageLoadManager.getInstance().loadImage(entity.getImageUrls().get(0), (ImageView) get(R.id.iv_read_list_item_thumble));
            }
        }
    }

    /**
     * The summary and its divider are shown or hidden together, and views missing from the layout
     * are skipped.
     */
    private void bindSummary(NewsEntity entity) {
        MutilLineTextView summary = (MutilLineTextView) get(R.id.tv_read_list_item_summay);
        View divider = get(R.id.tv_read_list_item_big_pic_divider);
        if (summary != null) {
            if (entity == null || TextUtils.isEmpty(entity.getSummary())) {
                summary.setVisibility(View.GONE);
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            } else {
                summary.setVisibility(View.VISIBLE);
                summary.setText(entity.getSummary());
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // keeps the thumbnail at full width minus 14dp margins, with a 14:5 aspect ratio
    private void adjustThumbSize(View target) {
        if (null != target) {
            // Example: if dp2px(14) returns 42 on a 1080px-wide screen, the width is 1080 - 42 -
            // 42 = 996 and the height is 996 * 5 / 14 = 355 after integer division.
            ViewGroup.LayoutParams params = target.getLayoutParams();
            int right = ScreenUtils.dp2px(14.0F);
            int left = ScreenUtils.dp2px(14.0F);
            int width = ScreenUtils.getScreenWidth() - left - right;
            int height = width * 5 / 14;
            params.height = height;
            params.width = width;
            target.setLayoutParams(params);
        }
    }

}
