/*
 * Sets up process-wide services at startup, but only in the main process, meaning the one whose
 * process name for the current pid equals the package name. That setup records the cold-start
 * time, creates the HTTP cache and image loading, reads version info, installs a listener that
 * reports every HTTP request's outcome, schedules ParamsBuilder loading after three seconds, and
 * binds ReadHttpService. addActivity and removeActivity keep activityStack, which exitApp uses to
 * finish activities before releasing shared managers and unbinding the service. In any other
 * process none of this runs, so getInstance returns null there.
 */
package com.evrovan.wxhline.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.lib.httpcache.HttpCache;
import com.lib.httpcache.HttpCacheFactory;
import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.AppLifecycleHelper;
import com.evrovan.wxhline.base.StatSender;
import com.evrovan.wxhline.base.http.NetworkCheckInterceptor;
import com.evrovan.wxhline.base.widget.floatwindowview.FloatWindowManager;
import com.evrovan.wxhline.offline.ReadHttpService;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.share.ShareUtils;
import com.evrovan.wxhline.utils.CacheDirs;
import com.evrovan.wxhline.utils.JsonUtil;
import com.evrovan.wxhline.utils.Logger;
import com.evrovan.wxhline.utils.MiuiUtils;
import com.evrovan.wxhline.utils.ParamsBuilder;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.network.http.HttpClientConfig;
import com.wlx.common.network.http.handler.RequestStats;
import com.wlx.common.util.ContextHolder;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WxhlineApplication extends Application {

    /**
     * Assigned in initMainProcess; it stays null in any other process.
     */
    private static WxhlineApplication instance = null;
    /**
     * Filled by loadVersionInfo; they keep these defaults if the package lookup fails.
     */
    public static String versionName = "";
    public static int versionCode = 0;

    private HttpCache httpCache;

    /**
     * Goes through the application context, so any Context from this app works. The result is null
     * outside the main process, where httpCache is never created.
     */
    public static HttpCache getHttpCache(Context context) {
        WxhlineApplication application = (WxhlineApplication) context.getApplicationContext();
        return application.httpCache;
    }

    public static WxhlineApplication getInstance() {
        return instance;
    }

    /**
     * Only logs. The binding is made in initMainProcess with BIND_AUTO_CREATE and undone in
     * exitApp.
     */
    private ServiceConnection readServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.info("devuser", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info("devuser", "onServiceDisconnected");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        initIfMainProcess();
    }

    private void initIfMainProcess() {
        String processName = MiuiUtils.getProcessName(this, android.os.Process.myPid());
        // A null process name also skips initialization.
        if (processName != null
                && processName.equals(getApplicationContext().getPackageName())) {
            initMainProcess();
        }
    }

    private void initMainProcess() {
        ColdStartTimer.getInstance().recordStart();
        // instance is assigned before the steps below, because initImageAndConfig passes it to
        // ImageLoadManager, ContextHolder and AppLifecycleHelper.
        instance = this;
        httpCache = HttpCacheFactory.create(this);
        initPlaceholder();
        initImageAndConfig();
        loadVersionInfo();
        ShareUtils.initShare(this);

        initHttpStatsReporter();

        // ParamsBuilder is initialized and loaded 3000 ms later on this thread's looper, not
        // during onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ParamsBuilder.init(instance);
                ParamsBuilder.load();
            }
        }, 3000);

        // BIND_AUTO_CREATE creates the service if it is not already running; the returned flag is
        // only logged.
        boolean result = bindService(new Intent(this, ReadHttpService.class), readServiceConnection, Context.BIND_AUTO_CREATE);
        Logger.debug("application bindService result : " + result);
    }

    private void initHttpStatsReporter() {
        // The interceptor is set on the shared HTTP client config. Each listener made by the
        // factory turns a finished request into a parameter map and hands it to reportStats.
        HttpClientConfig.setInterceptor(new NetworkCheckInterceptor());
        RequestStats.setListenerFactory(new RequestStats.ListenerFactory() {
            @Override
            public RequestStats.Listener createListener() {
                return new RequestStats.Listener() {
                    @Override
                    public void onSuccess(URI uri, long duration) {
                        HashMap<String, String> params = new HashMap<>();

                        String url = buildUrl(uri);
                        params.put("url", url);
                        params.put("http_success_flag", "1");
                        params.put("duration", duration + "");
                        reportStats(params, duration);
                    }

                    @Override
                    public void onFailure(URI uri, long duration, int errorCode, Throwable err) {
                        HashMap<String, String> params = new HashMap<>();
                        String url = buildUrl(uri);
                        params.put("url", url);
                        params.put("http_success_flag", "0");
                        params.put("http_code", String.valueOf(errorCode));
                        // A null Throwable gives an empty type and an empty message; the error
                        // code is always included.
                        params.put("http_throwable_type", err != null ? err.getClass().getName() : "");
                        params.put("http_throwable_msg", err != null ? err.getMessage() : "");
                        params.put("duration", duration + "");
                        reportStats(params, duration);
                    }

                    // Each result is reported twice: once as a duration event through
                    // AnalyticsHelper, and once as JSON wrapped by ParamsBuilder and sent by
                    // StatSender.
                    private void reportStats(HashMap<String, String> params, long duration) {
                        AnalyticsHelper.onEventDuration("app_interface_info", params, duration);

                        String data = ParamsBuilder.build("1", JsonUtil.toJson(params).toString());
                        StatSender.send(WxhlineApplication.getInstance(),
                                "0", data);
                    }

                    // Keeps host, path and query, and drops scheme and port. For example, host h,
                    // path /a and query x=1 give h/a?x=1; with no query the result is just h/a.
                    private String buildUrl(URI uri) {
                        String result = uri.getHost() + uri.getPath();
                        if (!TextUtils.isEmpty(uri.getQuery())) {
                            result += "?" + uri.getQuery();
                        }
                        return result;
                    }
                };
            }
        });
    }

    private void initImageAndConfig() {
        // activityStack exists only after this runs, so addActivity and removeActivity ignore
        // calls made in other processes or before startup.
        activityStack = new ArrayList<>();

        ImageLoadManager.init(instance, CacheDirs.getCacheDir());
        ContextHolder.init(instance);
        AppLifecycleHelper.getInstance().init(instance);
    }


    @TargetApi(9)
    private void initPlaceholder() {
    }

    private List<Activity> activityStack;

    public void addActivity(Activity activity) {
        // A null list or null activity is ignored. Duplicates are not checked, so adding the same
        // activity twice stores it twice.
        if (activityStack == null || activity == null) {
            return;
        }

        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activityStack == null || activity == null) {
            return;
        }

        activityStack.remove(activity);
    }

    /**
     * Finishes each tracked activity in list order and then clears the list. It then releases
     * channel data, the floating window and the stat sender, and finally unbinds the read service.
     */
    public void exitApp() {
        if (WxhlineApplication.getInstance().activityStack != null) {
            for (int i = 0; i < WxhlineApplication.getInstance().activityStack.size(); ++i) {
                WxhlineApplication.getInstance().activityStack.get(i).finish();
            }
            WxhlineApplication.getInstance().activityStack.clear();
        }
        ChannelManager.getInstance().clearAll();
        FloatWindowManager.removeFloatWindow(instance);
        StatSender.release(this);

        try {
            // unbindService throws IllegalArgumentException when the service is not bound, for
            // example on a second exitApp call; the exception is caught and logged.
            unbindService(readServiceConnection);
            Logger.debug("application unbindService successed");
        } catch (Exception ex) {
            Logger.error("application unbindService ex : " + ex);
        }
    }

    private void loadVersionInfo() {
        try {
            // Reads versionName and versionCode from this package's own PackageInfo; the flag also
            // requests the activity list, which is not used.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

            Logger.debug("SogouApplication -> initVersionInfo -> VERSION_NAME : " + versionName);
            Logger.debug("SogouApplication -> initVersionInfo -> VERSION_CODE : " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

}
