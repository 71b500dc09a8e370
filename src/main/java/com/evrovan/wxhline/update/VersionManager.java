/*
 * Checks a remote update service for a newer build, then decides whether to prompt, install or
 * silently download it, and runs a signature check for each parsed reply. Requests are GET URLs
 * built from version, network type, days since first launch, channel and an optional location.
 * fetchVersionInfo sends them and parseVersionInfo turns the XML reply into a VersionBean, where
 * null always means the request or parse failed. Network and parsing run on plain threads from
 * BackgroundRunner, while dialogs and most callbacks are posted to the shared mainHandler.
 * Downloads run on their own thread whose Looper is quit by the success or failure callback, and a
 * preference flag plus file existence together mark an APK as ready to install.
 */
package com.evrovan.wxhline.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.app.WxhlineApplication;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.http.HttpClientHolder;
import com.evrovan.wxhline.utils.AppUtils;
import com.evrovan.wxhline.utils.CacheDirs;
import com.evrovan.wxhline.utils.LocationHelper;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.net.http.handler.FileResponseHandler;
import com.wlx.common.util.NetworkUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 版本管理类。
 */
public class VersionManager {

    /**
     * Status codes passed to StatusCallback.onResult: update available (1), already latest (2), or
     * no parsable reply (3).
     */
    public static class UpdateResult {
        public static int STATUS_UPDATE = 1;
        public static int STATUS_LATEST = 2;
        public static int STATUS_ERROR = 3;
    }

    /**
     * Receives one UpdateResult code; checkVersion delivers it through mainHandler, while
     * checkUpdateWithDialog calls it on the worker thread.
     */
    public interface StatusCallback {
        void onResult(int status);
    }

    /**
     * Download hooks used by downloadNewVersion, which skips them all when the callback is null;
     * onSuccess receives the bean's APK path rather than the handler's file argument.
     */
    public interface DownloadCallback {
        void onStart();
        void onSuccess(String path);
        void onProgress(int progress, int max);
        void onFailure();
    }

    // for managing threads
    public static class BackgroundRunner {

        /**
         * Starts a new unpooled thread per task, so each check or fetch gets its own thread with
         * no queueing or limit.
         */
        public static void runInBackground(Runnable task) {
            new Thread(task).start();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * posts land on the main thread only if the class is first touched there.
     */
    static final Handler mainHandler = new Handler();

    /**
     * Uses the last known location from LocationHelper, which may be null, in which case the
     * location parameter is left out; no fresh location is requested.
     */
    public static String getRequestUrl(Context context) {
        String url;

        LocationHelper.LocationInfo locationInfo = LocationHelper.getLastLocation(context);
        url = buildRequestUrl(context, locationInfo);

        return url;
    }

    /**
     * Returns the full query URL, or an empty string if any lookup throws.
     */
    public static String buildRequestUrl(Context context, LocationHelper.LocationInfo locationInfo) {
        String url = "";
        try {
            String netType = NetworkUtil.getNetworkTypeName(context);
            long firstRunTime = AppPrefs.getInstance().getFirstLaunchTime();
            long currentTime = System.currentTimeMillis();
            // Whole days elapsed plus one, so the first day reports 1: a first launch 36 hours ago
            // gives 129,600,000 ms, which integer-divides to 1 day and is sent as day=2.
            int daysSinceFirstRun = (int) ((currentTime - firstRunTime) / 1000 / 60 / 60 / 24) + 1;
            url = "http://update.example/update_platform/update.php?appname=wxhline&v=" + WxhlineApplication.versionName
                    + "&net_type=" + netType + "&day=" + daysSinceFirstRun + "&channelId=" + DeviceInfo.getChannel();
            // Location is appended last and only when known.
            if (locationInfo != null) {
                url = url + "&location=" + locationInfo.getLocationString();
            }
            Logger.debug("VersionManager -> getVersionRequestUrl url = " + url);
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * Entry point for the automatic check; records the first launch time before anything else so
     * later URLs have a start for the day count.
     */
    public static void checkUpdate(final Context context) {
        recordFirstRunTime();
        // The new Handler uses the calling thread's Looper, so the caller must be on a thread that
        // has one; network availability is tested when the 500 ms delay fires, not at call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    checkUpdateInBackground(context);
                }
            }
        }, 500L);
    }

    /**
     * Writes the current time only while the stored value is zero, so the first launch time is set
     * once and then kept.
     */
    private static void recordFirstRunTime() {
        if (AppPrefs.getInstance().getFirstLaunchTime() == 0) {
            AppPrefs.getInstance().setFirstLaunchTime(System.currentTimeMillis());
        }
    }

    /**
     * Unlike checkVersion, this asks LocationHelper for a fresh location and proceeds only on a
     * non-null result; a failure or a null location means no check happens at all.
     */
    private static void checkUpdateInBackground(final Context context) {
        Logger.debug("VersionManager -> checkUpdateInBackground.");

        LocationHelper.requestLocation(context, new LocationHelper.LocationCallback() {
            @Override
            public void onSuccess(LocationHelper.LocationInfo locationInfo) {
                if (locationInfo != null) {
                    final String reqUrl = buildRequestUrl(context, locationInfo);
                    Logger.debug("VersionManager -> checkUpdateInBackground. reqUrl : " + reqUrl);
                    BackgroundRunner.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Blocking HTTP fetch and parse on the background thread; null means
                            // the request or parse failed, and nothing further is done.
                            VersionBean versionBean = fetchVersionInfo(reqUrl);
                            if (versionBean != null) {
                                Logger.debug("VersionManager -> checkUpdateInBackground, version = " + versionBean.toString());
                                int currentVersionCode = WxhlineApplication.versionCode;
                                // Decision order for a newer build: a forced upgrade comes first,
                                // then an APK already downloaded, then a silent download on Wi-Fi
                                // if allowed, and otherwise the update notice.
                                if (versionBean.getVersionCode() > currentVersionCode) {
                                    if (versionBean.isForceUpgrade()) {
                                        showForceUpdateDialog(context, versionBean);
                                    } else if (isApkDownloaded(versionBean)) {
                                        showInstallDialog(context, versionBean);
                                    } else {
                                        if (NetworkUtil.isWifi(context) && shouldDownloadInBackground(context, versionBean)) {
                                            downloadInBackground(versionBean);
                                        } else {
                                            showUpdateDialog(context, versionBean);
                                        }
                                    }
                                }
                                // Runs for every parsed reply, whether or not the server build is
                                // newer.
                                checkDefense(context, versionBean);
                            }
                        }
                    });
                }
            }

            // Location failures are ignored, so the update check is skipped silently.
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 检测版本更新。
     */
    public static void checkVersion(Context context, final StatusCallback callback) {
        // Nothing is posted when the network is down, so in that case the callback is never
        // invoked.
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Uses the last known location rather than requesting one, so the URL may lack the
            // location parameter.
            final String requestUrl = getRequestUrl(context);
            BackgroundRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final VersionBean versionBean = fetchVersionInfo(requestUrl);
                    if (versionBean != null) {
                        int currentVersionCode = WxhlineApplication.versionCode;
                        // Only a strictly greater versionCode counts as an update; an equal or
                        // lower code reports STATUS_LATEST.
                        if (versionBean.getVersionCode() > currentVersionCode) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(UpdateResult.STATUS_UPDATE);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(UpdateResult.STATUS_LATEST);
                                }
                            });
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(UpdateResult.STATUS_ERROR);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same fetch as checkVersion but without the network check, and the status is reported
     * directly on the worker thread rather than through mainHandler, so the callback must not
     * touch views itself.
     */
    public static void checkUpdateWithDialog(Context context, final StatusCallback callback) {
        final String requestUrl = getRequestUrl(context);
        BackgroundRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                final VersionBean versionBean = fetchVersionInfo(requestUrl);
                if (versionBean != null) {
                    int currentVersionCode = WxhlineApplication.versionCode;
                    if (versionBean.getVersionCode() > currentVersionCode) {
                        // STATUS_UPDATE is reported before the dialog is posted, so it does not
                        // mean a dialog was shown.
                        callback.onResult(UpdateResult.STATUS_UPDATE);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The dialog is shown only for an activity in front. The cast
                                    // to BaseActivity sits inside the try, so a plain Activity or
                                    // a dead window token ends in the swallowed exceptions and no
                                    // dialog appears.
                                    if (context instanceof Activity) {
                                        if (((BaseActivity) context).isActiveInFront()) {
                                            // An APK already on disk and marked complete gets the
                                            // install prompt; otherwise the notice dialog offers
                                            // the download.
                                            if (isApkDownloaded(versionBean)) {
                                                InstallDialog installDialog = new InstallDialog((BaseActivity) context);
                                                installDialog.setVersionBean(versionBean);
                                                installDialog.show();
                                            } else {
                                                UpdateNoticeDialog updateDialog = new UpdateNoticeDialog((BaseActivity) context);
                                                updateDialog.setVersionBean(versionBean);
                                                updateDialog.showDialog();
                                            }
                                        }
                                    }
                                } catch (WindowManager.BadTokenException e) {
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        callback.onResult(UpdateResult.STATUS_LATEST);
                    }
                } else {
                    callback.onResult(UpdateResult.STATUS_ERROR);
                }
            }
        });
    }

    /**
     * Both checks are needed: the flag is cleared when a download starts and set only on success,
     * and the file test catches a completed APK that was later deleted.
     */
    private static boolean isApkDownloaded(VersionBean versionBean) {
        return AppPrefs.getInstance().isVersionDownloaded(versionBean.getVersionName())
                && CacheDirs.fileExists(versionBean.getApkPath());
    }

    /**
     * Posts the download start to mainHandler; download itself spawns its own thread, so the post
     * only moves thread creation off the worker.
     */
    private static void downloadInBackground(final VersionBean versionBean) {
        Logger.debug("VersionManager -> downloadInBackground.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                download(versionBean);
            }
        });
    }

    public static void download(final VersionBean versionBean) {
        downloadNewVersion(versionBean, null);
    }

    /**
     * A null bean does nothing, and no callback fires.
     */
    public static void downloadNewVersion(final VersionBean bean, final DownloadCallback downloadCallback) {
        if (bean != null) {
            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives the download thread its own Looper; after the download is issued,
                    // Looper.loop keeps the thread alive until onSuccess or onFailure calls quit.
                    Looper.prepare();
                    try {
                        File file = new File(bean.getApkPath());
                        HttpClientHolder.getInstance().download(bean.getDownloadUrl(), new FileResponseHandler(file) {
                            @Override
                            public void onStart() {
                                // Clears the completed flag for this version name at start, so
                                // isApkDownloaded never reports an interrupted download as ready.
                                AppPrefs.getInstance().setVersionDownloaded(bean.getVersionName(), false);
                                if (downloadCallback != null) {
                                    downloadCallback.onStart();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File file) {
                                Logger.info("VersionManager -> downloadNewVersion -> onSuccess : " + statusCode);
                                // Marks the version complete only after the handler reports
                                // success, then quits this thread's looper so the thread ends.
                                AppPrefs.getInstance().setVersionDownloaded(bean.getVersionName(), true);
                                if (downloadCallback != null) {
                                    downloadCallback.onSuccess(bean.getApkPath());
                                }
                                Looper.myLooper().quit();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                                Logger.info("VersionManager -> downloadNewVersion -> onFailure : " + statusCode);
                                if (downloadCallback != null) {
                                    downloadCallback.onFailure();
                                }
                                // Failure also quits the looper; the downloaded flag stays false
                                // from onStart.
                                Looper.myLooper().quit();
                            }

                            @Override
                            public void onProgress(int bytesWritten, int totalSize) {
                                Logger.info("VersionManager -> downloadNewVersion -> onProgress bytesWritten : " + bytesWritten);
                                Logger.info("VersionManager -> downloadNewVersion -> onProgress totalSize : " + totalSize);
                                if (downloadCallback != null) {
                                    downloadCallback.onProgress(bytesWritten, totalSize);
                                }
                            }
                        });
                    } catch (Exception | Error e) {
                        // If issuing the request throws, the callback gets onFailure and the
                        // thread returns before Looper.loop, so it ends without waiting.
                        if (downloadCallback != null) {
                            downloadCallback.onFailure();
                        }
                        return;
                    }
                    Looper.loop();
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Wraps downloadNewVersion with a notification and a broadcast for each stage so other
     * components can follow the download.
     */
    public static void downloadAndNotify(final Context context, final VersionBean bean) {
        DownloadNotifier.getInstance(context).notifyStart(bean);
        downloadNewVersion(bean, new DownloadCallback() {
            @Override
            public void onStart() {
                context.sendBroadcast(new Intent("com.evrovan.wxhline.action.DOWNLOAD_VERSION_START"));
            }

            @Override
            public void onSuccess(String path) {
                context.sendBroadcast(new Intent("com.evrovan.wxhline.action.DOWNLOAD_VERSION_SUCCESS"));
                DownloadNotifier.getInstance(context).notifySuccess();
                // The app is exited before the installer is launched with the downloaded path.
                WxhlineApplication.getInstance().exitApp();
                AppUtils.installApk(context, path);
            }

            @Override
            public void onFailure() {
                context.sendBroadcast(new Intent("com.evrovan.wxhline.action.DOWNLOAD_VERSION_FAILURE"));
                DownloadNotifier.getInstance(context).notifyFailure();
            }

            @Override
            public void onProgress(int progress, int max) {
                context.sendBroadcast(new Intent("com.evrovan.wxhline.action.DOWNLOAD_VERSION_PROGRESS"));
                // DownloadNotifier takes (max, progress), the reverse of this callback's argument
                // order.
                DownloadNotifier.getInstance(context).notifyProgress(max, progress);
            }
        });
    }

    /**
     * A silent download needs the server flag set and the device channel absent from the server's
     * exclusion list.
     */
    private static boolean shouldDownloadInBackground(Context context, VersionBean bean) {
        if (bean != null && bean.isDownloadBackground() && !isChannelMatched(context, bean)) {
            return true;
        }
        return false;
    }

    private static boolean isChannelMatched(Context context, VersionBean bean) {
        boolean matched = false;
        if (bean != null) {
            String blackList = bean.getNoDownloadBackgroundChannel();
            if (!TextUtils.isEmpty(blackList)) {
                // Matching is a plain substring test: with a list of "a10,b20", a channel of "a1"
                // or "10" also counts as listed. An empty or null list never matches.
                if (blackList.contains(DeviceInfo.getChannel())) {
                    matched = true;
                }
            }
        }
        return matched;

    }

    /**
     * DefenseChecker is built on the main thread and casts the context to BaseActivity, so this
     * requires an activity context; if needsCheck declines, no signature check runs.
     */
    private static void checkDefense(final Context context, final VersionBean bean) {
        Logger.info("VersionManager -> checkDefense.");
        if (bean != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final DefenseChecker defenseChecker = new DefenseChecker((BaseActivity) context);
                    if (defenseChecker.needsCheck(bean)) {
                        // The signature check runs in doInBackground off the main thread, and the
                        // dialog is shown from onPostExecute, back on the main thread, only when
                        // the check returns false.
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                return checkSignatureInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(Boolean isValid) {
                                handleSignatureResult(isValid);
                            }

                            protected Boolean checkSignatureInBackground(Void... params) {
                                return DeviceInfo.checkSignature();
                            }

                            protected void handleSignatureResult(Boolean isValid) {
                                if (!isValid) {
                                    defenseChecker.setVersionBean(bean);
                                    defenseChecker.showDialog();
                                }
                            }
                        }.execute();
                    }
                }
            });
        }
    }

    private static void showInstallDialog(final Context context, final VersionBean bean) {
        Logger.info("VersionManager -> showInstallDialog.");
        // Skipped entirely when the install dialog preference is off.
        if (AppPrefs.getInstance().isInstallDialogEnabled()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Non-activity contexts are ignored, and the dialog is shown only while
                        // the activity is in front.
                        if (context instanceof Activity) {
                            InstallDialog installDialog = new InstallDialog((Activity) context);
                            if (((BaseActivity) context).isActiveInFront()) {
                                installDialog.setVersionBean(bean);
                                installDialog.show();
                            }
                        }
                    } catch (WindowManager.BadTokenException e) {
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    private static void showForceUpdateDialog(final Context context, final VersionBean bean) {
        Logger.info("VersionManager -> showForceUpdateDialog.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is built before the foreground test and shown only if the
                    // activity is in front; any failure, including a window that is gone, is
                    // swallowed.
                    final ForceUpdateDialog dialog = new ForceUpdateDialog((Activity) context);
                    if (((BaseActivity) context).isActiveInFront()) {
                        dialog.setVersionBean(bean);
                        dialog.setUpdateImmediatelyListener(new ForceUpdateDialog.UpdateImmediatelyListener() {
                            @Override
                            public void onUpdateImmediately(View v) {
                                // Dismissing first lets either follow-up take over: a ready APK
                                // exits the app and launches the installer, and otherwise a
                                // downloading dialog starts fetching.
                                dialog.dismissMyDialog();
                                if (isApkDownloaded(bean)) {
                                    WxhlineApplication.getInstance().exitApp();
                                    AppUtils.installApk(context, bean.getApkPath());
                                } else {
                                    UpdateDownloadingDialog updateDownloadingDialog = new UpdateDownloadingDialog((BaseActivity) context);
                                    updateDownloadingDialog.setNewVersionBean(bean);
                                    updateDownloadingDialog.show();
                                }
                            }
                        });
                        dialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    private static void showUpdateDialog(final Context context, final VersionBean bean) {
        Logger.info("VersionManager -> showUpdateDialog.");
        // UpdateNoticeDialog.canShow gates the post, and the analytics event is logged only when
        // the dialog was actually shown.
        if (UpdateNoticeDialog.canShow(bean)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        UpdateNoticeDialog updateDialog = new UpdateNoticeDialog((Activity) context);
                        if (((BaseActivity) context).isActiveInFront()) {
                            updateDialog.setVersionBean(bean);
                            updateDialog.showDialog();
                            AnalyticsHelper.onEvent("update_show");
                        }
                    } catch (WindowManager.BadTokenException e) {
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    // 解析服务器返回的信息
    private static VersionBean fetchVersionInfo(String newVersionUrl) {
        // Stays null on any failure, including URL, connection, HTTP or parse errors, and callers
        // treat null as the error status.
        VersionBean versionBean = null;

        try {
            URL url = new URL(newVersionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencode");
            conn.setRequestMethod("GET");

            InputStream stream = conn.getInputStream();

            // The parser reads the stream before it is closed and the connection released.
            versionBean = parseVersionInfo(stream);
            stream.close();
            conn.disconnect();
        } catch (Exception e) {
        }

        return versionBean;
    }

    /**
     * Pull-parses the reply with a one-slot state: a known start tag sets currentElement, and the
     * next TEXT event fills that field and clears the slot, so whitespace between other tags is
     * never assigned.
     */
    private static VersionBean parseVersionInfo(InputStream stream) {
        VersionBean versionBean = null;

        if (stream == null) {
            return versionBean;
        }

        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            pullParser.setInput(stream, "UTF-8");

            int event = pullParser.getEventType();
            String currentElement = null;
            // The loop ends at END_DOCUMENT; getName is null for TEXT events, which the equals
            // checks tolerate.
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName = pullParser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG:

                        if ("version".equals(tagName)) {
                            // Each version tag starts a fresh bean, so a later one replaces the
                            // earlier; a field tag before any version tag hits a null bean, which
                            // lands in the catch.
                            versionBean = new VersionBean();
                        } else if ("versioncode".equals(tagName)) {
                            currentElement = "versioncode";
                        } else if ("content".equals(tagName)) {
                            currentElement = "content";
                        } else if ("updateurl".equals(tagName)) {
                            currentElement = "updateurl";
                        } else if ("control".equals(tagName)) {
                            currentElement = "control";
                        } else if ("appversion".equals(tagName)) {
                            currentElement = "appversion";
                        } else if ("updatetime".equals(tagName)) {
                            currentElement = "updatetime";
                        } else if ("filesize".equals(tagName)) {
                            currentElement = "filesize";
                        } else if ("isforceupgrade".equals(tagName)) {
                            currentElement = "isforceupgrade";
                        } else if ("is_download_background".equals(tagName)) {
                            currentElement = "is_download_background";
                        } else if ("is_no_download_background_channel".equals(tagName)) {
                            currentElement = "is_no_download_background_channel";
                        }

                        break;

                    case XmlPullParser.TEXT:

                        String value = pullParser.getText();

                        if ("versioncode".equals(currentElement)) {
                            // A non-numeric value throws NumberFormatException and stops the
                            // parse; the catch then returns the bean with only the fields read so
                            // far.
                            versionBean.setVersionCode(Integer.parseInt(value.trim()));
                            currentElement = null;
                        } else if ("content".equals(currentElement)) {
                            versionBean.setContent(value);
                            Logger.debug("tester", "s = " + value);
                            currentElement = null;
                        } else if ("updateurl".equals(currentElement)) {
                            versionBean.setUpdateUrl(value);
                            currentElement = null;
                        } else if ("control".equals(currentElement)) {
                            versionBean.setControl(Integer.parseInt(value.trim()));
                            currentElement = null;
                        } else if ("appversion".equals(currentElement)) {
                            versionBean.setAppVersion(value.trim());
                            currentElement = null;
                        } else if ("updatetime".equals(currentElement)) {
                            versionBean.setUpdateTime(value.trim());
                            currentElement = null;
                        } else if ("filesize".equals(currentElement)) {
                            versionBean.setFileSize(value.trim());
                            currentElement = null;
                        } else if ("isforceupgrade".equals(currentElement)) {
                            // Boolean.parseBoolean is true only for "true", ignoring case, so a
                            // value of "1" or "yes" reads as false.
                            versionBean.setForceUpgrade(Boolean.parseBoolean(value.trim()));
                            currentElement = null;
                        } else if ("is_download_background".equals(currentElement)) {
                            versionBean.setDownloadBackground(Boolean.parseBoolean(value.trim()));
                            currentElement = null;
                        }  else if ("is_no_download_background_channel".equals(currentElement)) {
                            versionBean.setNoDownloadBackgroundChannel(value.trim());
                            currentElement = null;
                        }

                        break;

                    default:

                        break;
                }

                event = pullParser.next();
            }
        } catch (Exception e) {
            // Errors are only printed; the method still returns whatever bean exists, which may be
            // partly filled or null.
            e.printStackTrace();
        }

        return versionBean;
    }
}
