// Stand-in for the com.evrovan.widget skinnable-widget library: a plain RelativeLayout.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SRelativeLayout extends RelativeLayout {

    public SRelativeLayout(Context context) {
        super(context);
    }

    public SRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
