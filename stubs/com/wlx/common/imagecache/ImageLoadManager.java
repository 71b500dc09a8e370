// Stand-in for the com.wlx.common image cache library: loads images (HTTP, disk cache, memory cache) into ImageViews and callbacks.
package com.wlx.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.wlx.common.imagecache.listener.ImageLoadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoadManager {

    private static final String TAG = "ImageLoadManager";

    private static ImageLoadManager sInstance;

    private final ImageLoader mLoader;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The URL each view waits for; a recycled view drops the image of its earlier URL. Main thread only. */
    private final Map<ImageView, String> mPendingViews = new WeakHashMap<ImageView, String>();
    private final Object mPauseLock = new Object();
    private boolean mPauseWork;

    private ImageLoadManager(String cacheDir) {
        mLoader = new ImageLoader(new File(cacheDir));
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /** cacheDir: where the "<key>.0" files are kept. */
    public static void init(Context context, String cacheDir) {
        sInstance = new ImageLoadManager(cacheDir);
    }

    public static ImageLoadManager getInstance() {
        return sInstance;
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, null);
    }

    /** Shows the image of url in imageView, passed through processor when it is not null. */
    public void loadImage(final String url, final ImageView imageView, final ImageLoader.BitmapProcessor processor) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String memoryKey = processor == null ? url : url + "#" + processor.getClass().getName();
        Bitmap cached = mMemoryCache.get(memoryKey);
        if (cached != null) {
            mPendingViews.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        mPendingViews.put(imageView, url);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                waitIfPaused();
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeFile(mLoader.fetch(url).getPath());
                } catch (IOException e) {
                    Log.w(TAG, "load failed: " + url, e);
                    return;
                }
                if (bitmap == null) {
                    Log.w(TAG, "decode failed: " + url);
                    return;
                }
                if (processor != null) {
                    bitmap = processor.process(bitmap);
                }
                mMemoryCache.put(memoryKey, bitmap);
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mPendingViews.get(imageView))) {
                            mPendingViews.remove(imageView);
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads url for the listener: it is first offered the cached file, then the decoded bitmap,
     * which goes on imageView (when given) unless the listener returns true. With async false the
     * load runs on the calling thread and the listener has been called when this returns.
     */
    public void loadImage(final String url, final ImageView imageView, boolean async, final ImageLoadListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean cached = mLoader.getCacheFile(url).exists();
                File file;
                try {
                    file = mLoader.fetch(url);
                    if (offerFile(file, listener, null)) {
                        return;
                    }
                } catch (IOException e) {
                    Log.w(TAG, "load failed: " + url, e);
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    Log.w(TAG, "decode failed: " + url);
                    return;
                }
                ImageLoadListener.LoadSource source = cached ? ImageLoadListener.LoadSource.DISK : ImageLoadListener.LoadSource.NETWORK;
                if (!listener.onImageLoaded(imageView, bitmap, source) && imageView != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        };
        if (async) {
            mExecutor.execute(task);
        } else {
            task.run();
        }
    }

    /** Loads url in the background for the callback; see ImageLoader.Callback for its threads. */
    public void load(final String url, final ImageLoader.Callback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                waitIfPaused();
                boolean cached = mLoader.getCacheFile(url).exists();
                File file;
                try {
                    file = mLoader.fetch(url);
                    if (offerFile(file, null, callback)) {
                        return;
                    }
                } catch (IOException e) {
                    Log.w(TAG, "load failed: " + url, e);
                    postError(callback, ImageLoader.Callback.ErrorType.NETWORK);
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    postError(callback, ImageLoader.Callback.ErrorType.DECODE);
                    return;
                }
                final ImageLoader.Callback.Source source = cached ? ImageLoader.Callback.Source.DISK : ImageLoader.Callback.Source.NETWORK;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmap(null, bitmap, source);
                    }
                });
            }
        });
    }

    /** Work waits while paused, e.g. during a list fling. */
    public void setPauseWork(boolean pause) {
        synchronized (mPauseLock) {
            mPauseWork = pause;
            if (!pause) {
                mPauseLock.notifyAll();
            }
        }
    }

    /** A pause set by the previous page's list no longer applies. */
    public void onPageSwitched() {
        setPauseWork(false);
    }

    private void waitIfPaused() {
        synchronized (mPauseLock) {
            while (mPauseWork) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Hands the open cache file to whichever of listener or callback is given; true when it took it. */
    private boolean offerFile(File file, ImageLoadListener listener, ImageLoader.Callback callback) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return listener != null ? listener.onFileLoaded(in.getFD()) : callback.onFileDescriptor(in.getFD());
        } finally {
            in.close();
        }
    }

    private void postError(final ImageLoader.Callback callback, final ImageLoader.Callback.ErrorType errorType) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorType);
            }
        });
    }
}
