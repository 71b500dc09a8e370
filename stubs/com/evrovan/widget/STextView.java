// Stand-in for the com.evrovan.widget skinnable-widget library: a plain TextView.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class STextView extends TextView {

    public STextView(Context context) {
        super(context);
    }

    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
