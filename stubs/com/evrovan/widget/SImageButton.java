// Stand-in for the com.evrovan.widget skinnable-widget library: a plain ImageButton.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SImageButton extends ImageButton {

    public SImageButton(Context context) {
        super(context);
    }

    public SImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
