/*
 * Callbacks that open a new-comment window or a reply window.
 */
package com.evrovan.wxhline.read.activity;

public interface CommentWindowListener {
    public void showWriteCommentWindow(String sid);
    public void showReplyCommentWindow(long topicId, long replyId, String nickname);
}
