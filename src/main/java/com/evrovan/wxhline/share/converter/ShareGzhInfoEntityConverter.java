/*
 * Builds ShareParams for a GzhAccount. The link is built from its openId through SearchUrls and
 * its icon is the image. For "新浪微博", name, client name and summary are combined into one text;
 * every other target gets a formatted title and, except "朋友圈", the summary as text. Shortening is
 * always requested.
 */
package com.evrovan.wxhline.share.converter;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.base.SearchUrls;
import com.evrovan.wxhline.gzh.GzhAccount;
import com.evrovan.wxhline.share.core.ShareParams;

public class ShareGzhInfoEntityConverter implements IShareEntityConverter<GzhAccount> {

    @Override
    public ShareParams convert(String shareTo, GzhAccount entity) {
        String url = getUrl(entity);
        ShareParams shareParams = new ShareParams();
        shareParams.setUrl(url);
        shareParams.setImageUrl(entity.getIcon());
        if(shareTo.equals("新浪微博")) {
            shareParams.setText(String.format("【%s的公众号】（分享自%s） %s", entity.getName(), getAppClientName(), entity.getSummary()));
        }
        else {
            shareParams.setTitle(String.format("%s的公众号-来自%s", entity.getName(), getAppClientName()));
            // "朋友圈" gets only the title, so the text stays unset.
            if(!shareTo.equals("朋友圈")) {
                shareParams.setText(entity.getSummary());
            }
        }
        shareParams.setNeedTinyUrl(true);
        return shareParams;
    }

    @Override
    public String getUrl(GzhAccount entity) {
        return SearchUrls.buildGzhUrl(entity.getOpenId());
    }
    
    @Override
    public boolean needTinyUrl(GzhAccount entity) {
        return true;
    }
    
    private String getAppClientName() {
        return WxhlineApplication.getInstance().getString(R.string.app_name_with_client);
    }
}
