// Stand-in for the comments SDK: sends each topic's new comments to the comments service (the replacement
// server's comments.news.example, reached through the JVM's http proxy) and asks it for their count.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CyanSdk {

    private static final String SERVICE = "http://comments.news.example";

    private static CyanSdk sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /** The answer to one request to the service, handed to the listener on the main thread. */
    private abstract class Request<T> implements Runnable {
        private final CyanRequestListener<T> mListener;

        Request(CyanRequestListener<T> listener) {
            mListener = listener;
        }

        abstract T send() throws Exception;

        @Override
        public void run() {
            try {
                final T resp = send();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onRequestSucceeded(resp);
                    }
                });
            } catch (final Exception e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onRequestFailed(new CyanException(String.valueOf(e)));
                    }
                });
            }
        }
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CyanSdk();
        }
        return sInstance;
    }

    public void getCommentCount(final String topicSourceId, CyanRequestListener<TopicCountResp> listener) {
        mExecutor.execute(new Request<TopicCountResp>(listener) {
            @Override
            TopicCountResp send() throws Exception {
                TopicCountResp resp = new TopicCountResp();
                resp.count = call("/topic/count?sid=" + encode(topicSourceId), null).getLong("count");
                return resp;
            }
        });
    }

    /** replyId: the comment answered, or 0 for a comment on the topic itself. */
    public void submitComment(final String topicSourceId, final long replyId, final String content,
                              CyanRequestListener<SubmitResp> listener) {
        mExecutor.execute(new Request<SubmitResp>(listener) {
            @Override
            SubmitResp send() throws Exception {
                SubmitResp resp = new SubmitResp();
                resp.id = call("/comment/submit", "sid=" + encode(topicSourceId) + "&reply_id=" + replyId
                        + "&content=" + encode(content)).getLong("id");
                return resp;
            }
        });
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** A GET, or a form POST when form is given; the service answers JSON, or refuses with an HTTP error. */
    private static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE + path).openConnection();
        try {
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }
}
