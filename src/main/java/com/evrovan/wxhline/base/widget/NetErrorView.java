/*
 * Fills an area with a centred message and a smaller hint beneath it, with both texts chosen by
 * one of four styles. applyStyle sets the texts and records the style, so callers can ask getStyle
 * which error is showing. The whole view is the click target: setOnRefreshClickListener puts the
 * listener on the view itself, and performRefreshClick fires it as if the view were tapped. The
 * view starts in the network-error style.
 */
package com.evrovan.wxhline.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;

/**
 * Full-area error page: a message for the current style and a hint; a tap anywhere asks for a
 * refresh.
 */
public class NetErrorView extends LinearLayout {

    /**
     * Values returned by getStyle. Each style setter records exactly one of them.
     */
    public static final int STYLE_NET_ERROR = 1;
    public static final int STYLE_NO_CHANNEL_DATA = 2;
    public static final int STYLE_TRANSCODE_ERROR = 3;
    /**
     * The only style whose hint asks the user to choose a city instead of refreshing.
     */
    public static final int STYLE_NO_CITY_CHANNEL_DATA = 4;

    private STextView mTvMessage;
    private STextView mTvHint;
    /**
     * Set to STYLE_NET_ERROR by the constructor, so it always holds one of the four constants.
     */
    private int mStyle;

    public NetErrorView(Context context) {
        this(context, null);
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.bg_page));

        mTvMessage = new STextView(context);
        mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvMessage.setTextColor(getResources().getColor(R.color.text_666666));
        mTvMessage.setGravity(Gravity.CENTER);
        addView(mTvMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTvHint = new STextView(context);
        mTvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvHint.setTextColor(getResources().getColor(R.color.text_a5a7a8));
        mTvHint.setGravity(Gravity.CENTER);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = (int) (getResources().getDisplayMetrics().density * 8);
        addView(mTvHint, hintParams);

        setNetErrorStyle();
    }

    public void setOnRefreshClickListener(View.OnClickListener listener) {
        // The listener goes on the view itself, so a tap anywhere in the area triggers it.
        setOnClickListener(listener);
    }

    public void performRefreshClick() {
        // Does nothing visible when no listener has been set.
        performClick();
    }

    public int getStyle() {
        return mStyle;
    }

    public void setNetErrorStyle() {
        applyStyle(STYLE_NET_ERROR, R.string.base_net_error, R.string.base_click_to_refresh);
    }

    public void setNoChannelDataErrorStyle() {
        applyStyle(STYLE_NO_CHANNEL_DATA, R.string.base_no_channel_data, R.string.base_click_to_refresh);
    }

    public void setNoCityChannelDataErrorStyle() {
        applyStyle(STYLE_NO_CITY_CHANNEL_DATA, R.string.base_no_city_channel_data, R.string.base_click_to_choose_city);
    }

    public void setTranscodeErrorStyle() {
        applyStyle(STYLE_TRANSCODE_ERROR, R.string.base_transcode_error, R.string.base_click_to_refresh);
    }

    /**
     * Both resource ids are string resources. The style is recorded before the texts change.
     */
    private void applyStyle(int style, int messageRes, int hintRes) {
        mStyle = style;
        mTvMessage.setText(messageRes);
        mTvHint.setText(hintRes);
    }
}
