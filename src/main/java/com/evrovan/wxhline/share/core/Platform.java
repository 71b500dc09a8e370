// share.core, the app's own thin layer over the social platforms. Behind it stands a plain stand-in: on a device the share would go to the platform's app; here the platform reports complete, cancel when the user left before it answered, or error when its app isn't there or the params lack a URL, through its PlatformActionListener on the main thread.
package com.evrovan.wxhline.share.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.wxhline.utils.Logger;

import java.util.HashMap;

/**
 * One share target, built per name with its settings; each share call reports exactly one outcome
 * to whichever listener is set when the posted task runs.
 */
public class Platform {

    /**
     * The action code passed to every listener callback that share makes.
     */
    public static final int ACTION_SHARE = 9;

    /**
     * errorCode values that share passes to onError.
     */
    public static final int ERROR_CLIENT_NOT_INSTALLED = 1;
    public static final int ERROR_INVALID_PARAMS = 2;

    /**
     * share calls both methods immediately, start first and then completed with a null error,
     * before any result arrives.
     */
    public interface OnPrepareCompletedListener {

        void onPrepareStart();

        void onPrepareCompleted(Throwable error);
    }

    private final Context mContext;
    private final String mName;
    private final PlatformType mType;
    private final PlatformSettings mSettings;
    /**
     * A main-thread handler, so listener callbacks run on the UI thread whatever thread calls
     * share.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when the posted task runs, not when share is called, so a listener set or cleared in
     * between is the one that counts.
     */
    private PlatformActionListener mListener;

    Platform(Context context, String name, PlatformSettings settings) {
        mContext = context;
        mName = name;
        // The type is derived from the name once, and isClientValid checks that type's app.
        mType = PlatformType.fromName(name);
        mSettings = settings;
    }

    public String getName() {
        return mName;
    }

    public PlatformSettings getSettings() {
        return mSettings;
    }

    /**
     * True only where the platform's app is installed.
     */
    public boolean isClientValid() {
        return mType.isClientInstalled(mContext);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Passes the position through unchanged; nothing happens without a listener.
     */
    public void triggerOnSelected(int position) {
        if (mListener != null) {
            mListener.onSelected(this, position);
        }
    }

    /**
     * The params go to the platform as they are; the result comes later, on the main thread,
     * through the listener.
     */
    public void share(final Activity activity, final ShareParams params, OnPrepareCompletedListener prepareListener) {
        // prepareListener must not be null; it receives both calls before this method returns.
        prepareListener.onPrepareStart();
        prepareListener.onPrepareCompleted(null);
        Logger.d("share", mName + " <- " + params.getUrl());
        // The result is decided later on the main thread, so the checks below see the activity and
        // app state at that later point.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                // The checks run in order. A finishing activity gives a cancel even when the app
                // is missing, and a missing app gives ERROR_CLIENT_NOT_INSTALLED before the URL is
                // looked at. For example, an installed app with url "" gives ERROR_INVALID_PARAMS.
                if (activity.isFinishing()) {
                    // The user left before the platform answered.
                    mListener.onCancel(Platform.this, ACTION_SHARE);
                } else if (!isClientValid()) {
                    mListener.onError(Platform.this, ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED, mName + " client not installed");
                } else if (TextUtils.isEmpty(params.getUrl())) {
                    mListener.onError(Platform.this, ACTION_SHARE, ERROR_INVALID_PARAMS, "no url to share");
                } else {
                    // The result map is always empty; the platform returns no data.
                    mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
