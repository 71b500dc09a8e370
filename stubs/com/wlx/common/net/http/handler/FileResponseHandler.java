// Stand-in for the com.wlx.common library's download handler: writes the body into a file, reporting progress.
package com.wlx.common.net.http.handler;

import com.wlx.common.async.http.handler.ResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileResponseHandler extends ResponseHandler {

    private final File file;

    public FileResponseHandler(File file) {
        this.file = file;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, File file);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable error, File file);

    public void onProgress(int bytesWritten, int totalSize) {
    }

    @Override
    public Object readBody(InputStream in, final int length) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int written = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                final int progress = written;
                post(() -> onProgress(progress, length));
            }
        }
        return file;
    }

    @Override
    public void deliverSuccess(int statusCode, Header[] headers, Object body) {
        onSuccess(statusCode, headers, file);
    }

    @Override
    public void deliverFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        onFailure(statusCode, headers, error, file);
    }
}
