/*
 * Static helpers that build the HttpResponse values a handler returns: a 200 body from text or
 * bytes, an empty 200, and a 302 redirect.
 */
package com.evrovan.wxhline.read.server;

import com.evrovan.wxhline.read.server.HttpServerBase.HttpResponse;
import com.evrovan.wxhline.read.server.HttpServerBase.HttpResponse.Status;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

// Builds the local server's responses.
public class ResponseFactory {

    /**
     * A 200 with a zero-length body and a null mime type.
     */
    public static HttpResponse createEmpty() {
        return create(null, new byte[0]);
    }

    /** Text goes out as UTF-8; without a mime type it is sent as HTML. */
    public static HttpResponse create(String mime, String text) {
        if (mime == null) {
            mime = "text/html";
        }
        // For example, "application/json" becomes "application/json; charset=utf-8"; a type that
        // already names a charset is left as it is.
        if (!mime.contains("charset")) {
            mime += "; charset=utf-8";
        }
        return create(mime, text.getBytes(StandardCharsets.UTF_8));
    }

    public static HttpResponse create(String mime, byte[] data) {
        // The whole array is the body, so the length is data.length; a null array throws.
        return new HttpResponse(Status.OK, mime, new ByteArrayInputStream(data), data.length);
    }

    public static HttpResponse redirect(String url) {
        // No body and no mime type; the client follows the Location header.
        HttpResponse response = new HttpResponse(Status.REDIRECT, null, null, 0);
        response.addHeader("Location", url);
        return response;
    }
}
