// Stand-in for the com.evrovan.widget skinnable-widget library: a plain Button.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SButton extends Button {

    public SButton(Context context) {
        super(context);
    }

    public SButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
