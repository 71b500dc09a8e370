// Stand-in for the comments SDK: keeps each topic's comments in memory, counts them and takes new ones.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyanSdk {

    private static CyanSdk sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Comments by topic source id (the article's sid). */
    private final Map<String, List<Comment>> mComments = new HashMap<String, List<Comment>>();
    private long mLastId;

    private static class Comment {
        final long id;
        final long replyId;
        final String content;

        Comment(long id, long replyId, String content) {
            this.id = id;
            this.replyId = replyId;
            this.content = content;
        }
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CyanSdk();
        }
        return sInstance;
    }

    public synchronized void getCommentCount(String topicSourceId, final CyanRequestListener<TopicCountResp> listener) {
        List<Comment> comments = mComments.get(topicSourceId);
        final TopicCountResp resp = new TopicCountResp();
        resp.count = comments == null ? 0 : comments.size();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSucceeded(resp);
            }
        });
    }

    /** replyId: the comment answered, or 0 for a comment on the topic itself. */
    public synchronized void submitComment(String topicSourceId, long replyId, String content,
                                           final CyanRequestListener<SubmitResp> listener) {
        if (TextUtils.isEmpty(content)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(new CyanException("empty comment"));
                }
            });
            return;
        }
        List<Comment> comments = mComments.get(topicSourceId);
        if (comments == null) {
            comments = new ArrayList<Comment>();
            mComments.put(topicSourceId, comments);
        }
        final SubmitResp resp = new SubmitResp();
        resp.id = ++mLastId;
        comments.add(new Comment(resp.id, replyId, content));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSucceeded(resp);
            }
        });
    }
}
