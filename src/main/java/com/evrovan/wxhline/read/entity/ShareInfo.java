/*
 * Carries a url and title set by callers, and supplies ShareCommonWebEntityConverter as its
 * IShareable converter.
 */
package com.evrovan.wxhline.read.entity;

import com.evrovan.wxhline.share.IShareable;
import com.evrovan.wxhline.share.converter.IShareEntityConverter;
import com.evrovan.wxhline.share.converter.ShareCommonWebEntityConverter;

// A web page to share: its url and title.
public class ShareInfo implements IShareable<ShareInfo> {

    /**
     * Both fields stay null until their setters run; nothing here checks them.
     */
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public IShareEntityConverter<ShareInfo> createShareParamConverter() {
        return new ShareCommonWebEntityConverter();
    }
}
