/*
 * Passes ready-made ShareParams through unchanged except for filling in the fixed icon when the
 * image URL is empty. It changes and returns the same object, and takes both the URL and the
 * shortening flag from that object.
 */
package com.evrovan.wxhline.share.converter;

import android.text.TextUtils;

import com.evrovan.wxhline.share.core.ShareParams;

public class ShareParamSelftConverter implements IShareEntityConverter<ShareParams> {
    
    @Override
    public ShareParams convert(String shareTo, ShareParams entity) {
        if(TextUtils.isEmpty(entity.getImageUrl())) {
            entity.setImageUrl("http://res.example/icon/180px_ic.jpg");
        }
        return entity;
    }

    @Override
    public String getUrl(ShareParams entity) {
        return entity.getUrl();
    }
    
    @Override
    public boolean needTinyUrl(ShareParams entity) {
        return entity.isNeedTinyUrl();
    }
}
