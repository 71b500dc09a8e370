package com.evrovan.wxhline.base.widget;

/**
 * One row of a LongClickDialog: an id the listener receives and the text shown.
 */
public class LongClickItem {

    private final int mId;
    private final String mText;

    public LongClickItem(int id, String text) {
        mId = id;
        mText = text;
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }
}
