// Stand-in for the com.evrovan.widget skinnable-widget library: a plain LinearLayout.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SLinearLayout extends LinearLayout {

    public SLinearLayout(Context context) {
        super(context);
    }

    public SLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
