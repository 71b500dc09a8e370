package com.evrovan.wxhline.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.utils.Logger;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.wlx.common.util.ToastUtils;

// An article's comments through the comments SDK: the count, and a plain dialog that writes a comment or a reply.
public class ChangyanCommentController {
    private final Activity mActivity;

    public ChangyanCommentController(Activity activity) {
        mActivity = activity;
    }

    public void loadCommentCount(String sid, CyanRequestListener<TopicCountResp> listener) {
        CyanSdk.getInstance(mActivity).getCommentCount(sid, listener);
    }

    /** Reloads a page that shows the comments, so that a new one appears. */
    public void refreshComments(WebView webView) {
        webView.reload();
    }

    public void showWriteComment(String sid) {
        showInputDialog(sid, 0, mActivity.getString(R.string.read_detail_write_comment));
    }

    /** topicId: the topic the answered comment belongs to; replyId: the comment answered. */
    public void showReplyComment(String sid, long topicId, long replyId, String nickname) {
        showInputDialog(sid, replyId, mActivity.getString(R.string.comment_reply_hint, nickname));
    }

    /** The dialog starts no other screen, so no result is the controller's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void showInputDialog(final String sid, final long replyId, String hint) {
        final EditText input = new EditText(mActivity);
        input.setHint(hint);
        new AlertDialog.Builder(mActivity)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(sid, replyId, input.getText().toString().trim());
                    }
                })
                .show();
    }

    private void submit(String sid, final long replyId, String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(mActivity, R.string.comment_empty_tip);
            return;
        }
        CyanSdk.getInstance(mActivity).submitComment(sid, replyId, text, new CyanRequestListener<SubmitResp>() {
            @Override
            public void onRequestSucceeded(SubmitResp resp) {
                ToastUtils.show(mActivity, R.string.comment_submit_success);
                // The screen may have closed while the comment was on its way.
                if (ReadListenerRegistry.getInstance().isRegistered(mActivity)) {
                    ((ReadDetailActivity) mActivity).onSubmitCommentSuccess(replyId != 0);
                }
            }

            @Override
            public void onRequestFailed(CyanException error) {
                Logger.warn("submit comment failed : " + error);
                ToastUtils.show(mActivity, R.string.comment_submit_fail);
            }
        });
    }
}
