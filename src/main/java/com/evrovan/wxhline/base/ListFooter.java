/*
 * Builds its row in code: a centred horizontal layout holding a small spinner and a text label,
 * sized as a list row. Every state method goes through show, which sets the spinner's visibility
 * and the text in one step, so the two always describe the same state. The constructor ends in
 * hideLoading, so a new footer starts idle.
 */
package com.evrovan.wxhline.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;

/**
 * Footer row of a news list with four states: idle ("load more"), loading, no more data, and
 * load failed. The caller adds getView() to its list and handles taps on it.
 */
public class ListFooter {

    private final LinearLayout mView;
    private final ProgressBar mProgressBar;
    private final STextView mTvText;

    public ListFooter(Context context) {
        // 14dp in pixels. At density 2 this gives 28px above and below the row.
        int padding = (int) (context.getResources().getDisplayMetrics().density * 14);
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER);
        mView.setPadding(0, padding, 0, padding);
        // AbsListView layout params, because the view is added to a list as a row.
        mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mView.addView(mProgressBar);

        mTvText = new STextView(context);
        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvText.setTextColor(context.getResources().getColor(R.color.text_a5a7a8));
        // Half the row padding is used as the gap between spinner and text: 14px at density 2.
        mTvText.setPadding(padding / 2, 0, 0, 0);
        mView.addView(mTvText);

        hideLoading();
    }

    public View getView() {
        return mView;
    }

    public void showLoading() {
        show(true, R.string.base_loading);
    }

    /** Back to the idle state, in which a tap loads more. */
    public void hideLoading() {
        show(false, R.string.base_footer_load_more);
    }

    public void showNoMore() {
        show(false, R.string.base_footer_no_more);
    }

    public void showLoadFailed() {
        show(false, R.string.base_footer_load_failed);
    }

    private void show(boolean loading, int textRes) {
        // GONE rather than INVISIBLE, so the text centres on its own when no spinner shows.
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mTvText.setText(textRes);
    }
}
