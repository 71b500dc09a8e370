/*
 * Builds its whole view tree in the constructor. The tree is a white vertical layout with a title,
 * a message, a 1px divider, and a row of cancel and confirm buttons split by a 1px line. Setters
 * change those views directly, so they work before or after show. The content is attached and the
 * window is sized in onCreate, which Dialog runs on the first show. Static helpers either build
 * and show a standard dialog, or build a titleless one for the caller to show.
 */
package com.evrovan.wxhline.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.wxhline.R;

/**
 * Confirm dialog: an optional title bar, a message, and confirm / cancel buttons. Confirm closes
 * the dialog and calls the callback; cancel only closes it.
 */
public class CustomAlertDialog extends Dialog {

    /** Called when the user confirms; the default does nothing. */
    public static class Callback {
        /**
         * A class with an empty method, so callers override only onConfirm.
         */
        public void onConfirm() {
        }
    }

    private final LinearLayout mContentView;
    private final TextView mTvTitle;
    private final TextView mTvMessage;
    private final TextView mBtnOk;
    private final TextView mBtnCancel;
    private final View mBtnDivider;
    /**
     * Null means confirm only closes the dialog.
     */
    private Callback mCallback;

    public CustomAlertDialog(Context context) {
        super(context);
        // Hides the platform title area; the visible title is mTvTitle.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp in pixels, for example 32px at density 2.
        int padding = (int) (16 * density);

        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setBackgroundColor(Color.WHITE);

        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvTitle.setTextColor(context.getResources().getColor(R.color.text_333333));
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTvTitle.setPadding(padding, padding, padding, 0);
        // Default title text, which setTitle and showDialog replace.
        mTvTitle.setText(R.string.tips);
        mContentView.addView(mTvTitle);

        mTvMessage = new TextView(context);
        mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvMessage.setTextColor(context.getResources().getColor(R.color.text_666666));
        mTvMessage.setPadding(padding, padding, padding, padding);
        mContentView.addView(mTvMessage);

        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.divider));
        // 1px high at any density.
        mContentView.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mBtnCancel = createButton(context, R.string.cancel, padding);
        // Zero width with weight 1 splits the row equally between the two buttons; the divider
        // between them takes 1px.
        buttons.addView(mBtnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mBtnDivider = new View(context);
        mBtnDivider.setBackgroundColor(context.getResources().getColor(R.color.divider));
        buttons.addView(mBtnDivider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        mBtnOk = createButton(context, R.string.base_dialog_ok, padding);
        mBtnOk.setTextColor(context.getResources().getColor(R.color.text_34c751));
        buttons.addView(mBtnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mContentView.addView(buttons);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the dialog is already closed even if the
                // callback throws.
                dismiss();
                if (mCallback != null) {
                    mCallback.onConfirm();
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private static TextView createButton(Context context, int textRes, int padding) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(context.getResources().getColor(R.color.text_666666));
        // Three quarters of the padding above and below the text: 24px at density 2.
        button.setPadding(0, padding * 3 / 4, 0, padding * 3 / 4);
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set here, on first show, so requestWindowFeature still works before it.
        setContentView(mContentView);
        // 85% of the screen width, for example 918px on a 1080px-wide screen.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(int titleId) {
        mTvTitle.setText(titleId);
    }

    public void setTitleBarVisible(boolean visible) {
        // GONE collapses the row, so the message moves to the top.
        mTvTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMessage(int messageId) {
        mTvMessage.setText(messageId);
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
    }

    public void setBtnResId(int okResId, int cancelResId) {
        // Both labels are replaced together, so callers pass both ids.
        mBtnOk.setText(okResId);
        mBtnCancel.setText(cancelResId);
    }

    public void removeCancelBtn() {
        // The divider is hidden too, and confirm's weight then gives it the whole row.
        mBtnCancel.setVisibility(View.GONE);
        mBtnDivider.setVisibility(View.GONE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public static void showDialog(Context context, int messageId, Callback callback) {
        // Uses R.string.tips, the constructor's own default, as the title.
        showDialog(context, R.string.tips, messageId, callback);
    }

    public static void showDialog(Context context, int titleId, int messageId, Callback callback) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.setCallback(callback);
        // Shown at once; the caller gets no reference, so code cannot dismiss it later.
        dialog.show();
    }

    /**
     * Builds, without showing it, a dialog with no title bar; returns null when there is no
     * context to build it in.
     */
    public static CustomAlertDialog genDialogWithoutTitle(Context context, String message, int okResId,
                                                          int cancelResId, Callback callback) {
        // Callers must check for null before calling show.
        if (context == null) {
            return null;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitleBarVisible(false);
        dialog.setMessage(message);
        dialog.setBtnResId(okResId, cancelResId);
        dialog.setCallback(callback);
        return dialog;
    }
}
