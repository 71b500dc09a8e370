/*
 * Plain mutable holder for one grid cell: the type picks the action, the title is the label and
 * the drawable is the icon. Every field is null until it is set.
 */
package com.evrovan.wxhline.share;

import android.graphics.drawable.Drawable;

// One item of the share sheet's grid: a platform (its type is the platform's name) or one of the extra items.
public class ShareIconItem {

    private String mType;
    private String mTitle;
    private Drawable mShareIcon;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getShareIcon() {
        return mShareIcon;
    }

    public void setShareIcon(Drawable shareIcon) {
        mShareIcon = shareIcon;
    }
}
