/*
 * Fills a TitleBar for an activity. The left and title setters cast the bar's existing views, so
 * they depend on the left slot being an ImageButton and the middle a TextView, as TitleBar builds
 * them. The right setters first replace the right view through setViewRight when it is not the
 * wanted kind, then set its content and listener and make it visible.
 */
package com.evrovan.wxhline.base.widget;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.STextView;

/**
 * Fills a TitleBar: back or custom left button, title, and an icon or text button on the right.
 * Every setter returns the binder so calls can be chained.
 */
public class TitleBarBinder<L extends View, M extends View, R extends View> {

    private final Activity mActivity;
    private final TitleBar<L, M, R> mTitleBar;

    public TitleBarBinder(Activity activity, TitleBar<L, M, R> titleBar) {
        mActivity = activity;
        mTitleBar = titleBar;
    }

    /**
     * Shows the back button on the left; until another listener is set it acts as the back key.
     */
    public TitleBarBinder<L, M, R> init() {
        // The default listener hands the tap to the activity's back handling.
        return setLeftButton(com.evrovan.wxhline.R.drawable.search_back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    /**
     * Changes only the listener. The icon and visibility come from init or setLeftButton, which
     * must run for the button to show.
     */
    public TitleBarBinder<L, M, R> setBackClickListener(View.OnClickListener listener) {
        mTitleBar.getViewLeft().setOnClickListener(listener);
        return this;
    }

    public TitleBarBinder<L, M, R> setLeftButton(int iconResId, View.OnClickListener listener) {
        View left = mTitleBar.getViewLeft();
        ((ImageButton) left).setImageResource(iconResId);
        left.setOnClickListener(listener);
        left.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarBinder<L, M, R> setTitle(String title) {
        ((TextView) mTitleBar.getViewMiddle()).setText(title);
        return this;
    }

    public TitleBarBinder<L, M, R> setRightButton(int iconResId, View.OnClickListener listener) {
        // An existing image button is reused. Any other right view is swapped for a new
        // transparent one, which inherits the old visibility until the line below shows it.
        if (!(mTitleBar.getViewRight() instanceof ImageButton)) {
            SImageButton button = new SImageButton(mActivity);
            button.setBackgroundColor(Color.TRANSPARENT);
            mTitleBar.setViewRight(button);
        }
        View right = mTitleBar.getViewRight();
        ((ImageButton) right).setImageResource(iconResId);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarBinder<L, M, R> setRightButton(String text, View.OnClickListener listener) {
        // An existing STextView is reused. Otherwise a new centred text button replaces the image
        // button.
        if (!(mTitleBar.getViewRight() instanceof STextView)) {
            STextView button = new STextView(mActivity);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setTextColor(0xff333333);
            // 14 dp on each side of the text, since a text button wraps its width.
            int padding = (int) (mActivity.getResources().getDisplayMetrics().density * 14);
            button.setPadding(padding, 0, padding, 0);
            mTitleBar.setViewRight(button);
        }
        View right = mTitleBar.getViewRight();
        ((TextView) right).setText(text);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
        return this;
    }
}
