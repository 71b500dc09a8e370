// Stand-in for the com.wlx.common image cache library: fetches an image over HTTP into the disk cache, as "<key>.0" files.
package com.wlx.common.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

    public interface Callback {

        enum Source {
            DISK, NETWORK
        }

        enum ErrorType {
            NETWORK, DECODE
        }

        /** Called on the main thread. */
        boolean onBitmap(ImageView imageView, Bitmap bitmap, Source source);

        /** Called on the loading thread with the cached file; returning true ends the load there. */
        boolean onFileDescriptor(FileDescriptor fileDescriptor);

        /** Called on the main thread. */
        void onError(ErrorType errorType);
    }

    public interface BitmapProcessor {
        Bitmap process(Bitmap bitmap);
    }

    private static final int TIMEOUT_MS = 15000;

    private final File mCacheDir;

    public ImageLoader(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public File getCacheFile(String url) {
        return new File(mCacheDir, CacheKeyGenerator.generateKey(url) + ".0");
    }

    /** Returns the cache file of url, downloading it first when it is not cached. */
    public File fetch(String url) throws IOException {
        File file = getCacheFile(url);
        if (file.exists()) {
            return file;
        }
        mCacheDir.mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        File tmp = File.createTempFile(file.getName(), ".tmp", mCacheDir);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            tmp.delete();
            conn.disconnect();
        }
        return file;
    }
}
