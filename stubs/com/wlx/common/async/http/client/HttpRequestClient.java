// Stand-in for the com.wlx.common library's asynchronous HTTP client: sends with HttpURLConnection on the background pool and calls the handler back on its looper.
package com.wlx.common.async.http.client;

import android.content.Context;

import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.async.http.InterceptorException;
import com.wlx.common.async.http.RequestInterceptor;
import com.wlx.common.async.http.handler.ResponseHandler;
import com.wlx.common.net.http.RequestHandle;
import com.wlx.common.network.http.HttpClientConfig;
import com.wlx.common.network.http.handler.RequestStats;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class HttpRequestClient {

    private static final int TIMEOUT_MILLIS = 15000;

    private volatile boolean enabled = true;

    public RequestHandle get(Context context, String url, ResponseHandler handler) {
        return send(url, null, null, handler);
    }

    public RequestHandle post(Context context, String url, StringEntity entity, String contentType,
                              ResponseHandler handler) {
        return send(url, entity, contentType, handler);
    }

    public RequestHandle download(String url, ResponseHandler handler) {
        return send(url, null, null, handler);
    }

    /**
     * While disabled, every request fails before it is sent.
     */
    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;
    }

    private RequestHandle send(String url, StringEntity entity, String contentType, ResponseHandler handler) {
        Call call = new Call(url, entity, contentType, handler);
        BackgroundExecutor.execute(call.task);
        return new RequestHandle(call.task);
    }

    private class Call implements Runnable {

        private final String url;
        private final StringEntity entity;
        private final String contentType;
        private final ResponseHandler handler;
        final FutureTask<Void> task = new FutureTask<>(this, null);

        Call(String url, StringEntity entity, String contentType, ResponseHandler handler) {
            this.url = url;
            this.entity = entity;
            this.contentType = contentType;
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.post(() -> {
                if (!task.isCancelled()) {
                    handler.onStart();
                }
            });
            if (!enabled) {
                fail(0, null, null, new IllegalStateException("HttpRequestClient is disabled"));
                return;
            }
            try {
                RequestInterceptor interceptor = HttpClientConfig.getInterceptor();
                if (interceptor != null) {
                    interceptor.intercept();
                }
            } catch (InterceptorException e) {
                fail(0, null, null, e);
                return;
            }

            RequestStats.Listener stats = RequestStats.createListener();
            long start = System.currentTimeMillis();
            URI uri = null;
            int status = 0;
            Header[] headers = null;
            HttpURLConnection connection = null;
            try {
                uri = URI.create(url);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                if (entity != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    connection.setFixedLengthStreamingMode(entity.getContentLength());
                    try (OutputStream out = connection.getOutputStream()) {
                        entity.writeTo(out);
                    }
                }
                status = connection.getResponseCode();
                headers = toHeaders(connection.getHeaderFields());
                if (status >= 200 && status < 300) {
                    Object body;
                    try (InputStream in = connection.getInputStream()) {
                        body = handler.readBody(in, connection.getContentLength());
                    }
                    if (stats != null) {
                        stats.onSuccess(uri, System.currentTimeMillis() - start);
                    }
                    final int code = status;
                    final Header[] responseHeaders = headers;
                    handler.post(() -> {
                        if (!task.isCancelled()) {
                            handler.deliverSuccess(code, responseHeaders, body);
                        }
                    });
                } else {
                    byte[] errorBody = readAll(connection.getErrorStream());
                    IOException error = new IOException("HTTP " + status + " for " + url);
                    if (stats != null) {
                        stats.onFailure(uri, System.currentTimeMillis() - start, status, error);
                    }
                    fail(status, headers, errorBody, error);
                }
            } catch (Exception e) {
                if (stats != null && uri != null) {
                    stats.onFailure(uri, System.currentTimeMillis() - start, status, e);
                }
                fail(status, headers, null, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void fail(final int status, final Header[] headers, final byte[] body, final Throwable error) {
            handler.post(() -> {
                if (!task.isCancelled()) {
                    handler.deliverFailure(status, headers, body, error);
                }
            });
        }
    }

    private static Header[] toHeaders(Map<String, List<String>> fields) {
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // The status line comes under a null name.
            if (field.getKey() == null) {
                continue;
            }
            for (String value : field.getValue()) {
                headers.add(new BasicHeader(field.getKey(), value));
            }
        }
        return headers.toArray(new Header[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
