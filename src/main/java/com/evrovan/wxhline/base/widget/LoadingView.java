/*
 * Builds in code a centred column holding a spinner and the loading text, over the page background
 * colour, to cover a content area while its data loads.
 */
package com.evrovan.wxhline.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;

/**
 * Full-area loading page: a spinner with a loading text in the centre.
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.bg_page));

        // The spinner keeps its natural size and sits above the text.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        STextView text = new STextView(context);
        text.setText(R.string.base_loading);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(getResources().getColor(R.color.text_a5a7a8));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 8 dp gap between spinner and text: at density 3 this is 24 px.
        params.topMargin = (int) (getResources().getDisplayMetrics().density * 8);
        addView(text, params);
    }
}
