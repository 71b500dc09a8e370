/*
 * Builds ShareParams for a ShareInfo web page. The URL comes from the entity and the image is a
 * fixed icon, while the title and text depend on the exact target name. An empty title falls back
 * to a default string resource, and all display text is read from app resources through the
 * application instance.
 */
package com.evrovan.wxhline.share.converter;

import android.text.TextUtils;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.read.entity.ShareInfo;
import com.evrovan.wxhline.share.core.ShareParams;

public class ShareCommonWebEntityConverter implements IShareEntityConverter<ShareInfo> {

    @Override
    public ShareParams convert(String shareTo, ShareInfo entity) {
        ShareParams shareParams = new ShareParams();
        String url = entity.getUrl();
        shareParams.setUrl(url);
        shareParams.setImageUrl("http://res.example/icon/180px_ic.jpg");
        // The target names are matched exactly, and a null shareTo would throw here; for these
        // three targets, the app name is the title and the page title is the text.
        if(shareTo.equals("微信") || shareTo.equals("QQ") || shareTo.equals("QQ空间")) {
            shareParams.setTitle(getAppName()); 
            shareParams.setText(isEmptyTitle(entity) ? getDefaultTitle() : entity.getTitle());
        }
        else if (shareTo.equals("朋友圈")) {
            // The ternary binds before the concatenation, so only a non-empty title gets the
            // suffix: title "A" gives "A-" followed by the from-client string, while an empty
            // title gives just the default title.
            shareParams.setTitle(isEmptyTitle(entity) ? getDefaultTitle() : entity.getTitle() + "-" + getFromAppStr());
        }
        else {
            // Any other target gets text only; e.g. title "A" gives "【A】（分享自" followed by the
            // client name and "）,".
            shareParams.setText(isEmptyTitle(entity) ? String.format("%s, ", getDefaultTitle(), entity.getUrl())
                                : String.format("【%s】（分享自%s）,", entity.getTitle(), getAppClientName()));
        }
        // Shortening is always requested, which matches needTinyUrl.
        shareParams.setNeedTinyUrl(true);
        return shareParams;
    }

    @Override
    public String getUrl(ShareInfo entity) {
        return entity.getUrl();
    }
    
    @Override
    public boolean needTinyUrl(ShareInfo entity) {
        return true;
    }
    
    private boolean isEmptyTitle(ShareInfo entity) {
        return TextUtils.isEmpty(entity.getTitle());
    }
    
    private String getAppName() {
        return WxhlineApplication.getInstance().getString(R.string.app_name);
    }
    
    private String getFromAppStr() {
        return WxhlineApplication.getInstance().getString(R.string.share_from_client, getAppClientName());
    }
    
    private String getAppClientName() {
        return WxhlineApplication.getInstance().getString(R.string.app_name_with_client);
    }
    
    private String getDefaultTitle() {
        return WxhlineApplication.getInstance().getString(R.string.share_default_title);
    }
}
