/*
 * Builds a fixed-layout dialog in its constructor, fills its text from a VersionBean in
 * setVersionBean, and hands the press of its one button to an UpdateImmediatelyListener. The
 * dialog itself starts no download, and the click does not close it; only dismissMyDialog does.
 */
package com.evrovan.wxhline.update;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.wxhline.R;

/**
 * A version the user must install: the dialog can't be closed, its one button updates.
 */
public class ForceUpdateDialog extends Dialog {

    public interface UpdateImmediatelyListener {
        void onUpdateImmediately(View v);
    }

    private final Activity mActivity;
    private final TextView mTvContent;
    /**
     * Optional: a press before it is set does nothing.
     */
    private UpdateImmediatelyListener mListener;

    public ForceUpdateDialog(Activity activity) {
        super(activity, R.style.dialog);
        mActivity = activity;
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_force_update);
        // Together with the next line, neither the back key nor a tap outside closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mTvContent = (TextView) findViewById(R.id.tv_force_update_content);
        findViewById(R.id.btn_force_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUpdateImmediately(v);
                }
            }
        });
    }

    public void setVersionBean(VersionBean bean) {
        // The first line shows the version; non-blank content follows on the next line, trimmed of
        // the server's surrounding whitespace, and null or empty content leaves only the version
        // line.
        String text = mActivity.getString(R.string.update_version_info, bean.getVersionName());
        if (!TextUtils.isEmpty(bean.getContent())) {
            text += "\n" + bean.getContent().trim();
        }
        mTvContent.setText(text);
    }

    public void setUpdateImmediatelyListener(UpdateImmediatelyListener listener) {
        mListener = listener;
    }

    /**
     * The only way this dialog closes, since back and outside taps are disabled.
     */
    public void dismissMyDialog() {
        dismiss();
    }
}
