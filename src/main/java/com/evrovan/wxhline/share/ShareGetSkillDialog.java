/*
 * Shows a modal tip naming a platform type, with at most one such dialog up at a time through the
 * static instance. Its button dismisses the dialog, clears the instance and then runs the caller's
 * listener. onDetachedFromWindow clears the instance for the other ways the window can close.
 */
package com.evrovan.wxhline.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evrovan.widget.STextView;
import com.evrovan.wxhline.R;

public class ShareGetSkillDialog extends Dialog {

    /**
     * Non-null while a dialog is up. show() ignores further calls until its window goes away
     * (button, back key, or the activity's end) and clears it.
     */
    private static ShareGetSkillDialog instance = null;

    private View.OnClickListener mOnClickListener;
    private String mPlatformType;

    /**
     * Calls made while a dialog is already up are dropped silently, including their listener.
     */
    public static void show(Context context, String platformType, View.OnClickListener listener) {
        if (instance == null) {
            instance = new ShareGetSkillDialog(context, platformType, listener);
            instance.show();
        }
    }

    private ShareGetSkillDialog(Context context, String platformType, View.OnClickListener listener) {
        super(context, R.style.dialog);
        mOnClickListener = listener;
        mPlatformType = platformType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_getskill);
        // Tapping outside does not close it, so the button or back key must be used.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_share_getskill_dlg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cleared before the listener runs, so the listener can call show() again and get
                // a new dialog.
                instance = null;
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
        STextView tip = (STextView) findViewById(R.id.tv_share_getskill_tip);
        tip.setText(getContext().getString(R.string.share_getskill_tip, mPlatformType));

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        instance = null;
    }
}
