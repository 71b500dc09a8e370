// share.core, the app's own thin layer over the social platforms: what one share hands to a platform.
package com.evrovan.wxhline.share.core;

import com.evrovan.wxhline.share.IShareable;
import com.evrovan.wxhline.share.converter.IShareEntityConverter;
import com.evrovan.wxhline.share.converter.ShareParamSelftConverter;

/**
 * A share's content; it supplies its own converter, so the entity and the params are the same
 * type.
 */
public class ShareParams implements IShareable<ShareParams> {

    private String mUrl;
    private String mImageUrl;
    private String mText;
    private String mTitle;
    /**
     * Whether the url should be shortened before sharing; this class only stores it, for
     * isNeedTinyUrl.
     */
    private boolean mNeedTinyUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isNeedTinyUrl() {
        return mNeedTinyUrl;
    }

    public void setNeedTinyUrl(boolean needTinyUrl) {
        mNeedTinyUrl = needTinyUrl;
    }

    @Override
    public IShareEntityConverter<ShareParams> createShareParamConverter() {
        return new ShareParamSelftConverter();
    }
}
