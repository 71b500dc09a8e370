/*
 * Static helpers shared by the news row holders for the tag badge, the read-state title color and
 * the source label. Each works only on the views and entity passed in.
 */
package com.evrovan.wxhline.read.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.base.widget.MutilLineTextView;
import com.evrovan.wxhline.base.widget.ShapeDrawableFactory;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.TagInfo;
import com.wlx.common.imagecache.ImageLoadManager;

/**
 * description: 信息流新闻元素bind视图辅助类
 */
public class NewsViewBinder {
    /**
     * Shows at most one tag form. When the tag info has an icon URL and an image view is given,
     * the icon is shown and the text tag hidden; otherwise a colored text tag is shown when both
     * text and color are non-empty, and the icon is hidden. With no tag info both are hidden,
     * which also clears a reused row.
     */
    public static void bindTag(TextView tag, ImageView tagIV, NewsEntity item) {
        if (item != null && item.getTagInfo() != null) {
            TagInfo tagInfo = item.getTagInfo();
            String logoUrl = tagInfo.getIconUrl();
            if (tagIV != null && !TextUtils.isEmpty(logoUrl)) {
                tag.setBackgroundResource(R.drawable.home_locate_ic);
                ImageLoadManager.getInstance().loadImage(logoUrl, tagIV);
                tagIV.setVisibility(View.VISIBLE);
                if (tag != null) {
                    tag.setVisibility(View.GONE);
                }
            } else {
                if (tag != null) {
                    if (!(TextUtils.isEmpty(tagInfo.getText()) || TextUtils.isEmpty(tagInfo.getColor()))) {
                        tag.setVisibility(View.VISIBLE);
                        tag.setText(tagInfo.getText());
                        try {
                            // The color is stored without its leading "#", so "FF0000" becomes
                            // "#FF0000" before parsing. A value that Color.parseColor rejects
                            // throws and lands in the catch, which hides the tag.
                            tag.setBackgroundDrawable(ShapeDrawableFactory.getInstance().create(Color
                                    .parseColor("#" + tagInfo.getColor())));
                        } catch (Exception e) {
                            // invalid color string: hide the tag
                            tag.setVisibility(View.GONE);
                        }
                    } else {
                        tag.setVisibility(View.GONE);
                    }
                }
                if (tagIV != null) {
                    tagIV.setVisibility(View.GONE);
                }
            }
        } else {
            if (tag != null) {
                tag.setVisibility(View.GONE);
            }
            if (tagIV != null) {
                tagIV.setVisibility(View.GONE);
            }
        }
    }

    public static void bindTitleColor(MutilLineTextView title, NewsEntity item) {
        // Read state 1 uses the grey color; anything else uses the dark one.
        if (item.getReadState() == 1) {
            title.setTextColor(WxhlineApplication.getInstance().getResources().getColor(R.color.text_b0b0b0));
        } else {
            title.setTextColor(WxhlineApplication.getInstance().getResources().getColor(R.color.text_4c4c4c));
        }
    }

    public static void bindSource(TextView source, NewsEntity news, NewsAdapter.NewsAdapterBinder binder) {
        // Pinnable binders show the source, falling back to the unknown string when it is empty.
        // Other binders clear the text so a reused view shows nothing.
        if (binder.isPinnable()) {
            source.setText(TextUtils.isEmpty(news.getSource()) ? WxhlineApplication.getInstance().getString(R.string
                    .unknown) : news.getSource());
        } else {
            source.setText("");
        }
    }
}
