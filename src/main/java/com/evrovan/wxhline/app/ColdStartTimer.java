/*
 * Measures cold start time from recordStart to the first tryReportColdStart call that follows a
 * recordResume, then logs the cost and sends it through both AnalyticsHelper and StatSender.
 * recordResume counts only after recordStart. A report clears both flags, so later resumes send
 * nothing until recordStart runs again.
 */
package com.evrovan.wxhline.app;

import com.evrovan.wxhline.base.AnalyticsHelper;
import com.evrovan.wxhline.base.StatSender;
import com.evrovan.wxhline.utils.Logger;
import com.evrovan.wxhline.utils.ParamsBuilder;

/**
 * 计算并上报APP 冷启动耗时
 */
public class ColdStartTimer {

    private static ColdStartTimer instance;

    private long startTime = -1L;
    private boolean started;
    private boolean resumed;

    public static ColdStartTimer getInstance() {
        if (instance == null) {
            instance = new ColdStartTimer();
        }
        return instance;
    }

    private ColdStartTimer() {
    }

    public void recordStart() {
        startTime = System.currentTimeMillis();
        started = true;
    }

    public void recordResume() {
        if (started) {
            resumed = true;
        }
    }

    public void tryReportColdStart() {
        if (started && resumed && startTime != -1) {
            reportColdStart();
        }
    }

    private void reportColdStart() {
        // For example, a start at 1000 and a report at 1850 gives 850 ms.
        long cost = System.currentTimeMillis() - startTime;
        Logger.log("Stat!!! App cold start cost " + cost + " ms");
        AnalyticsHelper.onEventDuration("app_start_time", null, cost);
        StatSender.send(WxhlineApplication.getInstance(), "0", ParamsBuilder.build("3", cost + ""));

        startTime = 0;
        resumed = false;
        started = false;

    }

}
