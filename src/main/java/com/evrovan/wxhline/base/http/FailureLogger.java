/*
 * Turns transport results into FailedInfo values for a callback, and writes one error log line per
 * failure, tagged with the API name and a Chinese label for the failure kind.
 */
package com.evrovan.wxhline.base.http;

import com.evrovan.wxhline.utils.Logger;

public class FailureLogger {

    public static void logFailure(String apiName, FailedInfo failedInfo) {

        FailedInfo.FailureKind kind = failedInfo.getKind();
        switch (kind) {
            case NETWORK:
                Logger.error("http -> " + apiName + " -> " + "网络异常 : " + failedInfo.getThrowable());
                break;
            case HTTP:
                Logger.error("http -> " + apiName + " -> " + "http响应不正常 : " + failedInfo.getHttpStatusCode());
                break;
            case PARSE:
                Logger.error("http -> " + apiName + " -> " + "解析错误 : " + failedInfo.getThrowable());
                break;
            case BIZSTATUS:
                Logger.error("http -> " + apiName + " -> " + "业务响应不正常 : " + failedInfo.getBizErrorMsg());
                break;
            case UNEXPECTED:
                Logger.error("http -> " + apiName + " -> " + "未知的异常 : " + failedInfo.getThrowable());
                break;
            default:

                break;
        }
    }

    public static <T> void dispatchFailure(int statusCode, Throwable throwable, HttpCallback<T> callback) {
        if (callback != null) {
            // The status code wins: any code of 400 or more is reported as an HTTP error even when
            // a throwable is also present, so 503 with a timeout exception yields httpError(503).
            // Below 400, a throwable means a network error. With neither, only a warning is logged
            // and the callback is not called.
            if (statusCode >= 400) {
                callback.onFailure(FailedInfo.httpError(statusCode));
            } else if (throwable != null) {
                callback.onFailure(FailedInfo.networkError(throwable));
            } else {
                Logger.warn("statusCode = 200 && throwable == null, is this a failure ?");
            }
        }
    }
}
