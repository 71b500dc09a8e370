/*
 * Builds a white column with one row per LongClickItem, with one-pixel dividers between rows. A
 * tap on a row goes to the listener set with setLongClickItemListener, carrying the item's id and
 * the item itself as data. A tap on a row does not close the dialog; a tap outside it does.
 */
package com.evrovan.wxhline.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.wxhline.R;

import java.util.ArrayList;

/**
 * Menu dialog shown on a long press: one row per item; a tap reports the item's id.
 */
public class LongClickDialog extends Dialog {

    /**
     * The data argument receives the tapped LongClickItem itself.
     */
    public interface LongClickListener {
        void onItemSelected(int id, Object data);
    }

    /**
     * Read when a row is tapped, so it can be set after construction. While it is null, taps do
     * nothing.
     */
    private LongClickListener mListener;

    public LongClickDialog(Activity activity, ArrayList<LongClickItem> items) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        // 16 dp in pixels, used for all four sides of every row.
        int padding = (int) (activity.getResources().getDisplayMetrics().density * 16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            // Final so that each row's click listener captures its own item.
            final LongClickItem item = items.get(i);
            // A divider goes before every row but the first, so three items get two dividers.
            if (i > 0) {
                View line = new View(activity);
                line.setBackgroundColor(activity.getResources().getColor(R.color.divider));
                content.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = new TextView(activity);
            row.setText(item.getText());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(activity.getResources().getColor(R.color.text_333333));
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemSelected(item.getId(), item);
                    }
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);
    }

    public void setLongClickItemListener(LongClickListener listener) {
        mListener = listener;
    }
}
