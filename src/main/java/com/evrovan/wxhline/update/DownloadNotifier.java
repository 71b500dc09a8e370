/*
 * Moves one notification slot through a download. notifyStart builds an ongoing, indeterminate
 * notification; notifyProgress reuses that builder to show a percentage bar; notifySuccess or
 * notifyFailure replaces it with a dismissable result. Every call uses NOTIFICATION_ID, so each
 * one overwrites the last. The single instance holds the application context, and its public
 * methods are synchronized, so calls from different threads don't interleave on mBuilder and
 * mLastPercent.
 */
package com.evrovan.wxhline.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evrovan.wxhline.R;

/**
 * The status-bar notification of a version download: its progress, then its result.
 */
public class DownloadNotifier {

    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "version_update";

    private static DownloadNotifier sInstance;

    private final Context mContext;
    private final NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * -1 matches no real percent, so the first notifyProgress after notifyStart always posts.
     */
    private int mLastPercent = -1;

    public static synchronized DownloadNotifier getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored, so the static instance keeps no Activity alive.
            sInstance = new DownloadNotifier(context.getApplicationContext());
        }
        return sInstance;
    }

    private DownloadNotifier(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.update_notify_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public synchronized void notifyStart(VersionBean bean) {
        // Reset so that a second download posts from its first percent again.
        mLastPercent = -1;
        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mContext.getString(R.string.update_notify_downloading,
                        mContext.getString(R.string.app_name) + " " + bean.getVersionName()))
                .setOngoing(true)
                .setProgress(0, 0, true);
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Updated once per whole percent, as the download reports every few kilobytes.
     */
    public synchronized void notifyProgress(int max, int progress) {
        // Long arithmetic keeps progress * 100 from overflowing past about 21 MB; e.g. max
        // 5,000,000 with progress 1,250,000 gives 25. An unknown size (max 0 or less) gives 0.
        int percent = max > 0 ? (int) (progress * 100L / max) : 0;
        // Most reports leave the percent unchanged; skipping them limits notify calls to about one
        // per percent.
        if (percent == mLastPercent) {
            return;
        }
        mLastPercent = percent;
        // Needs notifyStart to have run first, since mBuilder is created there; when the size is
        // unknown the bar stays indeterminate.
        mBuilder.setProgress(100, percent, max <= 0)
                .setContentText(mContext.getString(R.string.update_download_progress, percent));
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public synchronized void notifySuccess() {
        notifyResult(android.R.drawable.stat_sys_download_done, R.string.update_notify_success);
    }

    public synchronized void notifyFailure() {
        notifyResult(android.R.drawable.stat_notify_error, R.string.update_notify_failure);
    }

    private void notifyResult(int icon, int text) {
        // Uses a fresh builder rather than mBuilder, so the result has no progress bar, is not
        // ongoing and can be cleared by the user.
        mManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(mContext.getString(text))
                .setAutoCancel(true)
                .build());
    }
}
