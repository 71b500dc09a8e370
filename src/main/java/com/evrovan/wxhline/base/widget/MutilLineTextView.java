/*
 * Text view that wraps over several lines and, when its line count is limited, cuts the last line
 * short with an ellipsis.
 */
package com.evrovan.wxhline.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evrovan.widget.STextView;

/**
 * Text view for list titles and summaries: wraps over several lines and ends the last one with an
 * ellipsis when the text is longer than maxLines.
 */
public class MutilLineTextView extends STextView {

    public MutilLineTextView(Context context) {
        this(context, null);
    }

    public MutilLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ellipsis appears only once the line count is limited, for example by maxLines in the
        // layout.
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
