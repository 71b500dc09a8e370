// Stand-in for the com.evrovan.widget skinnable-widget library: a plain ImageView.
package com.evrovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SImageView extends ImageView {

    public SImageView(Context context) {
        super(context);
    }

    public SImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
