/*
 * Adapts NanoHTTPD to a smaller request and response model. NanoHTTPD calls serve(IHTTPSession),
 * which maps the method into Method and drains a POST body. It then wraps the path, raw query and
 * headers in an HttpRequestInfo and passes that to the subclass's serve(HttpRequestInfo). The
 * HttpResponse the subclass returns carries a status, a mime type, an optional stream with its
 * length, and extra headers; toResponse turns it into a NanoHTTPD fixed-length Response.
 */
package com.evrovan.wxhline.read.server;

import com.evrovan.wxhline.utils.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

// The local HTTP server's base, over NanoHTTPD on the loopback address: each request reaches
// serve(HttpRequestInfo); a handler that fails or answers nothing gives a 500.
public abstract class HttpServerBase extends NanoHTTPD {

    /**
     * The methods a handler can see; LocalHttpServer registers routes only for GET and POST.
     */
    public enum Method {
        GET, POST, HEAD, PUT, DELETE, OPTIONS
    }

    /**
     * Immutable view of one request for the subclass; only serve(IHTTPSession) builds it, and the
     * headers map is stored as passed, without copying.
     */
    public static class HttpRequestInfo {
        private final Method method;
        private final String uri;
        private final String queryString;
        private final Map<String, String> headers;

        HttpRequestInfo(Method method, String uri, String queryString, Map<String, String> headers) {
            this.method = method;
            this.uri = uri;
            this.queryString = queryString;
            this.headers = headers;
        }

        public Method getMethod() {
            return method;
        }

        /** The path, without the query string. */
        public String getUri() {
            return uri;
        }

        /** The raw query string, or null. */
        public String getQueryString() {
            return queryString;
        }

        /** Header names are lower-cased. */
        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    public static class HttpResponse {

        /**
         * Only four NanoHTTPD statuses are exposed; REDIRECT sends 302 Found, so a Location header
         * has to be added for the client to follow it.
         */
        public enum Status {
            OK(Response.Status.OK),
            REDIRECT(Response.Status.FOUND),
            NOT_FOUND(Response.Status.NOT_FOUND),
            INTERNAL_ERROR(Response.Status.INTERNAL_ERROR);

            private final Response.Status status;

            Status(Response.Status status) {
                this.status = status;
            }
        }

        private final Status status;
        private final String mimeType;
        private final InputStream data;
        private final long length;
        /**
         * Extra headers in the order they were added; adding the same name twice keeps the last
         * value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();

        /**
         * length is the number of bytes NanoHTTPD sends from data; when data is null the length is
         * ignored and an empty body goes out.
         */
        public HttpResponse(Status status, String mimeType, InputStream data, long length) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
            this.length = length;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        /**
         * A null data uses the String overload with an empty body, so error and redirect responses
         * need no stream; the extra headers are then copied on in insertion order.
         */
        Response toResponse() {
            Response response = data == null
                    ? newFixedLengthResponse(status.status, mimeType, "")
                    : newFixedLengthResponse(status.status, mimeType, data, length);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                response.addHeader(e.getKey(), e.getValue());
            }
            return response;
        }
    }

    protected HttpServerBase(int port) {
        // Bound to the loopback address, so only clients on the same device can connect.
        super("127.0.0.1", port);
    }

    /** Answers one request. */
    protected abstract HttpResponse serve(HttpRequestInfo request);

    @Override
    public Response serve(IHTTPSession session) {
        // Stays null when the handler throws or returns null, and both cases fall through to the
        // 500 at the end.
        HttpResponse response = null;
        try {
            // A NanoHTTPD method name outside this enum, such as PATCH, makes valueOf throw, and
            // the catch turns that request into a 500.
            Method method = Method.valueOf(session.getMethod().name());
            if (method == Method.POST) {
                // The body is read and dropped, so the connection stays in step.
                session.parseBody(new HashMap<String, String>());
            }
            response = serve(new HttpRequestInfo(method, session.getUri(),
                    session.getQueryParameterString(), session.getHeaders()));
        } catch (Exception e) {
            // Only the exception's toString is logged, not its stack trace.
            Logger.error("local server: " + session.getUri() + " failed: " + e);
        }
        return (response != null ? response : error(HttpResponse.Status.INTERNAL_ERROR)).toResponse();
    }

    /**
     * Plain-text status with no body; used here for the 500 and by LocalHttpServer for the 404.
     */
    protected static HttpResponse error(HttpResponse.Status status) {
        return new HttpResponse(status, "text/plain", null, 0);
    }
}
