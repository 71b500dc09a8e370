// Stand-in for the com.wlx.common library's text response handler: hands over the body as bytes, then as a String in the handler's charset.
package com.wlx.common.async.http.handler;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class StringResponseHandler extends ResponseHandler {

    private final String charset;

    public StringResponseHandler(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, toText(responseBody));
    }

    @Override
    public Object readBody(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 4096);
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    @Override
    public void deliverSuccess(int statusCode, Header[] headers, Object body) {
        onSuccess(statusCode, headers, (byte[]) body);
    }

    @Override
    public void deliverFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        onFailure(statusCode, headers, toText(body), error);
    }

    private String toText(byte[] body) {
        return body == null ? null : new String(body, Charset.forName(charset));
    }
}
