/*
 * A centred, green, 13sp STextView with 10dp padding on every side; setMoreEntity only replaces
 * its text.
 */
package com.evrovan.wxhline.read.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.read.entity.MoreEntity;
import com.wlx.common.util.ScreenUtils;

// The "more" footer of a card in the news list, showing the card's more text.
public class MoreItemView extends STextView {

    public MoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(getResources().getColor(R.color.text_34c751));
        // dp is converted to pixels so the padding keeps its size across screen densities.
        int padding = ScreenUtils.dp2px(10.0F);
        setPadding(padding, padding, padding, padding);
    }

    public void setMoreEntity(MoreEntity more) {
        // Only the entity's text is used; a null entity throws.
        setText(more.getText());
    }
}
