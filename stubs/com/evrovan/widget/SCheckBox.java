// Stand-in for the com.evrovan.widget skinnable-widget library: a plain CheckBox.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SCheckBox extends CheckBox {

    public SCheckBox(Context context) {
        super(context);
    }

    public SCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
