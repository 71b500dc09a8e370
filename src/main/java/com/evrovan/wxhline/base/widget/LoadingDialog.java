/*
 * Shows a white dialog with a spinner and a message over an activity, routing both show and
 * dismiss through one handler. show() posts the show task to run after SHOW_DELAY_MS, and
 * dismiss() cancels that pending task, so a wait shorter than the delay never makes the dialog
 * appear. dismiss runs at once when called on the handler's thread and is posted otherwise.
 */
package com.evrovan.wxhline.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.wxhline.R;

/**
 * Spinner dialog for short waits. show() only takes effect after a short delay, so a wait that
 * ends sooner shows nothing; show and dismiss may be called from any thread.
 */
public class LoadingDialog {

    /**
     * Delay in milliseconds between show() and the dialog appearing.
     */
    private static final int SHOW_DELAY_MS = 300;

    private final Activity mActivity;
    /**
     * Both tasks run on this handler's looper, so the dialog itself is only touched on that
     * thread.
     */
    private final Handler mHandler;
    private final Dialog mDialog;

    private final Runnable mShowTask = new Runnable() {
        @Override
        public void run() {
            // Skips an activity that is finishing, where a new dialog would have no window to
            // attach to, and skips a dialog that is already up.
            if (!mActivity.isFinishing() && !mDialog.isShowing()) {
                mDialog.show();
            }
        }
    };

    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    public LoadingDialog(Activity activity, Handler handler) {
        this(activity, handler, activity.getString(R.string.base_loading));
    }

    public LoadingDialog(Activity activity, Handler handler, String message) {
        mActivity = activity;
        mHandler = handler;
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only taps outside the dialog are ignored. Setting the touch-outside flag leaves the back
        // key able to cancel the dialog.
        mDialog.setCanceledOnTouchOutside(false);

        // 20 dp in pixels: at density 2 this is 40 px on every side.
        int padding = (int) (activity.getResources().getDisplayMetrics().density * 20);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(activity.getResources().getColor(R.color.text_333333));
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        mDialog.setContentView(content);
    }

    public void show() {
        // Clearing both tasks first means repeated show calls restart the delay instead of
        // stacking, and a dismiss still pending cannot hide the dialog after the new show.
        mHandler.removeCallbacks(mDismissTask);
        mHandler.removeCallbacks(mShowTask);
        mHandler.postDelayed(mShowTask, SHOW_DELAY_MS);
    }

    public void dismiss() {
        // Cancelling the pending show is what keeps short waits from showing the dialog at all.
        mHandler.removeCallbacks(mShowTask);
        // On the handler's own thread the dismiss runs at once, so the dialog is gone before this
        // method returns.
        if (Looper.myLooper() == mHandler.getLooper()) {
            mDismissTask.run();
        } else {
            mHandler.post(mDismissTask);
        }
    }
}
