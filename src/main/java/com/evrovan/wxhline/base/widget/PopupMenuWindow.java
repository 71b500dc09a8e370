/*
 * Builds a white, bordered, rounded column of icon-and-text rows from PopMenuItems, and each row
 * calls its own item's listener. The window wraps its content, takes focus and closes on outside
 * touches. The direction chooses only the animation; where the menu appears depends on which show
 * overload the caller uses.
 */
package com.evrovan.wxhline.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.wxhline.R;

/**
 * Small menu window of icon + text rows. TOP menus drop down from a title bar button; DOWN menus
 * rise from a bottom bar.
 */
public class PopupMenuWindow extends PopupWindow {

    public enum PopupDirection {
        TOP, DOWN
    }

    /**
     * The label is resolved from its resource once, when the item is built.
     */
    public static class PopMenuItem {
        private final int mIconRes;
        private final String mText;
        private final View.OnClickListener mListener;

        public PopMenuItem(Context context, int iconRes, int textRes, View.OnClickListener listener) {
            mIconRes = iconRes;
            mText = context.getString(textRes);
            mListener = listener;
        }
    }

    public PopupMenuWindow(Context context, View anchor, PopupDirection direction, PopMenuItem... items) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp unit: rows get 24 dp on the left, 36 dp on the right and 12 dp above and below.
        int padding = (int) (12 * density);

        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The border is 1 px wide whatever the density.
        background.setStroke(1, context.getResources().getColor(R.color.divider));
        background.setCornerRadius(2 * density);
        menu.setBackgroundDrawable(background);

        for (PopMenuItem item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(2 * padding, padding, 3 * padding, padding);
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.mIconRes);
            row.addView(icon);
            TextView text = new TextView(context);
            text.setText(item.mText);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(context.getResources().getColor(R.color.text_333333));
            text.setPadding(padding, 0, 0, 0);
            row.addView(text);
            // A row does not close the window by itself; the item's listener decides what happens.
            row.setOnClickListener(item.mListener);
            menu.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(menu);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the back key and taps outside reach the popup and close it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Transparent, so only the menu's own rounded drawable shows. The platform relies on a
        // window background being set to handle outside touches on older versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // TOP menus use the dialog animation and DOWN menus use the input-method slide.
        setAnimationStyle(direction == PopupDirection.TOP
                ? android.R.style.Animation_Dialog : android.R.style.Animation_InputMethod);
    }

    /**
     * Shows the menu below the anchor, right edges aligned, moved by (x, y).
     */
    public void show(View anchor, int x, int y) {
        // With Gravity.RIGHT, the menu's right edge lines up with the anchor's right edge before
        // the offsets apply.
        showAsDropDown(anchor, x, y, Gravity.RIGHT);
    }

    /**
     * Shows the menu at a position in the window of the given view.
     */
    public void show(View parent, int gravity, int x, int y) {
        // Offsets count from the edge that the gravity picks, for example from the bottom right
        // for BOTTOM|RIGHT.
        showAtLocation(parent, gravity, x, y);
    }
}
