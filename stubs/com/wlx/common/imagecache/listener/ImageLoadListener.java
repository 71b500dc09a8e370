// Stand-in for the com.wlx.common image cache library: listener of ImageLoadManager.loadImage(url, view, async, listener).
package com.wlx.common.imagecache.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.FileDescriptor;

public interface ImageLoadListener {

    enum LoadSource {
        DISK, NETWORK
    }

    /** Offered the cached file first; returning true ends the load there. */
    boolean onFileLoaded(FileDescriptor fileDescriptor);

    /** Returning true keeps the bitmap off the view. */
    boolean onImageLoaded(ImageView view, Bitmap bitmap, LoadSource type);
}
