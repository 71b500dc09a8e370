/*
 * RelativeLayout that creates a hidden left image button, a single-line title text and a hidden
 * right image button, and keeps them in typed fields so callers receive them as L, M and R. The
 * set methods replace a slot's view, removing the old one and laying out the new one in the same
 * place. The middle view is centred with a margin of one button width on each side. All sizes come
 * from base_titlebar_height, so image buttons are square at bar height.
 */
package com.evrovan.wxhline.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrovan.widget.SImageButton;
import com.evrovan.widget.STextView;

/**
 * Title bar with a left button, a centred middle view and a right button. The bar builds its own
 * views; TitleBarBinder fills them.
 */
public class TitleBar<L extends View, M extends View, R extends View> extends RelativeLayout {

    /**
     * These fields are filled by unchecked casts, so reading a slot as the wrong type fails with
     * ClassCastException where the getter's result is used.
     */
    private L mViewLeft;
    private M mViewMiddle;
    private R mViewRight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        SImageButton left = new SImageButton(context);
        left.setBackgroundColor(Color.TRANSPARENT);
        // Stays hidden until a binder gives it an icon and a listener.
        left.setVisibility(View.GONE);
        setViewLeft(left);

        STextView title = new STextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(0xff333333);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Unchecked cast: the default middle view is an STextView whatever M is.
        addCenter((M) title);

        SImageButton right = new SImageButton(context);
        right.setBackgroundColor(Color.TRANSPARENT);
        right.setVisibility(View.GONE);
        setViewRight(right);
    }

    public L getViewLeft() {
        return mViewLeft;
    }

    public M getViewMiddle() {
        return mViewMiddle;
    }

    public R getViewRight() {
        return mViewRight;
    }

    /**
     * Replaces the middle view; it is centred and kept clear of the two buttons.
     */
    public void addCenter(M view) {
        if (mViewMiddle != null) {
            removeView(mViewMiddle);
        }
        // Existing RelativeLayout params are reused and gain the centring rule; any other kind of
        // params is replaced with wrap-content params.
        LayoutParams params = view.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) view.getLayoutParams()
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // Equal side margins keep the title centred and cut it short before it reaches a button:
        // with a 48 px bar, the text gets the width minus 96 px.
        int side = buttonSize();
        params.leftMargin = side;
        params.rightMargin = side;
        mViewMiddle = view;
        addView(view, params);
    }

    void setViewLeft(View view) {
        if (mViewLeft != null) {
            removeView(mViewLeft);
        }
        // Square slot: one bar height wide, full bar height tall.
        LayoutParams params = new LayoutParams(buttonSize(), ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        mViewLeft = (L) view;
        addView(view, params);
    }

    void setViewRight(View view) {
        // The new view keeps the old one's visibility, so replacing a hidden button leaves it
        // hidden. On the first call it defaults to GONE.
        int visibility = mViewRight != null ? mViewRight.getVisibility() : View.GONE;
        if (mViewRight != null) {
            removeView(mViewRight);
        }
        // An image button is square; a text button takes the width of its text.
        int width = view instanceof STextView ? ViewGroup.LayoutParams.WRAP_CONTENT : buttonSize();
        LayoutParams params = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        view.setVisibility(visibility);
        mViewRight = (R) view;
        addView(view, params);
    }

    private int buttonSize() {
        // Pixel size of the bar height, used both as button width and as the middle view's side
        // margins.
        return getResources().getDimensionPixelSize(com.evrovan.wxhline.R.dimen.base_titlebar_height);
    }
}
