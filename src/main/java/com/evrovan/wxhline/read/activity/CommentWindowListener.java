package com.evrovan.wxhline.read.activity;

public interface CommentWindowListener {
    public void showWriteCommentWindow(String hint);
    public void showReplyCommentWindow(long commentId, long replyId, String hint);
}
