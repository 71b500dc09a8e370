// Stand-in for the com.evrovan.widget skinnable-widget library: a plain GridView.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SGridView extends GridView {

    public SGridView(Context context) {
        super(context);
    }

    public SGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
