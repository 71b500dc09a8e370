/*
 * Builds ShareParams for a NewsEntity. The link comes from the entity, and the image is its first
 * image URL or a fixed icon. The exact target name decides whether the app name becomes the title
 * with the news title as text, the news title alone is the title, or a single formatted text is
 * built. Shortening is always requested, which matches needTinyUrl.
 */
package com.evrovan.wxhline.share.converter;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.share.core.ShareParams;

/**
 * 
 * News
 */
public class ShareNewsEntityConverter implements IShareEntityConverter<NewsEntity> {

    @Override
    public ShareParams convert(String shareTo, NewsEntity entity) {
        ShareParams shareParams = new ShareParams();
        shareParams.setUrl(entity.getLink());
        // A null or empty image list falls back to the fixed icon; otherwise only the first entry
        // is used.
        String url = entity.getImageUrls() != null && entity.getImageUrls().size() > 0 ?
                entity.getImageUrls().get(0) : "http://res.example/icon/180px_ic.jpg";
        shareParams.setImageUrl(url);
        if(shareTo.equals("微信") || shareTo.equals("QQ") || shareTo.equals("QQ空间")) {
            shareParams.setTitle(getAppName()); 
            shareParams.setText(entity.getTitle());
        }
        else if (shareTo.equals("朋友圈")) {
            shareParams.setTitle(entity.getTitle());
        }
        else {
            // Any target not named above gets text only, e.g. title "A" gives "【A】（分享自" followed
            // by the app name and "）".
            shareParams.setText(String.format("【%s】（分享自%s）", entity.getTitle(), getAppName()));
        }
        shareParams.setNeedTinyUrl(true);
        return shareParams;
    }

    @Override
    public String getUrl(NewsEntity entity) {
        return entity.getLink();
    }
    
    @Override
    public boolean needTinyUrl(NewsEntity entity) {
        return true;
    }
    
    private String getAppName() {
        return WxhlineApplication.getInstance().getString(R.string.app_name);
    }
}
