// Stand-in for the com.evrovan.widget skinnable-widget library: a plain ListView.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SListView extends ListView {

    public SListView(Context context) {
        super(context);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
