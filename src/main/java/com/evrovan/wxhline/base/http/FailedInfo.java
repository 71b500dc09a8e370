/*
 * Describes why a request failed, and is built only through the static factories. Each factory
 * fixes the kind and fills only the fields that kind uses: HTTP carries a status code, BIZSTATUS
 * carries a message, and NETWORK, PARSE and UNEXPECTED carry a throwable.
 */
package com.evrovan.wxhline.base.http;

public class FailedInfo {

    public FailureKind getKind() {
        return kind;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getBizErrorMsg() {
        return bizErrorMsg;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public enum FailureKind {
        NETWORK,
        HTTP,
        PARSE,
        BIZSTATUS,
        UNEXPECTED
    }

    private final FailureKind kind;
    private final int httpStatusCode;
    private final String bizErrorMsg;
    private Throwable throwable;

    private FailedInfo(FailureKind kind, int httpStatusCode, String bizErrorMsg, Throwable throwable) {

        this.kind = kind;
        this.httpStatusCode = httpStatusCode;
        this.bizErrorMsg = bizErrorMsg;
        this.throwable = throwable;
    }

    public static FailedInfo networkError(Throwable t) {
        // Unused slots are filled with 0 and an empty string, and the throwable stays null for the
        // HTTP and BIZSTATUS kinds.
        return new FailedInfo(FailureKind.NETWORK, 0, "", t);
    }

    public static FailedInfo parseError(Throwable t) {
        return new FailedInfo(FailureKind.PARSE, 0, "", t);
    }

    public static FailedInfo httpError(int httpStatusCode) {
        return new FailedInfo(FailureKind.HTTP, httpStatusCode, "", null);
    }

    public static FailedInfo bizError(String bizErrorMsg) {
        return new FailedInfo(FailureKind.BIZSTATUS, 0, bizErrorMsg, null);
    }

    public static FailedInfo unexpectedError(Throwable t) {
        return new FailedInfo(FailureKind.UNEXPECTED, 0, "", t);
    }

    @Override
    public String toString() {
        // Appends the throwable's own toString, so a missing throwable prints as the word null.
        return "FailedInfo [kind=" + kind + ", httpStatusCode=" + httpStatusCode +
                ", bizErrorMsg=" + bizErrorMsg + ", throwable=" + throwable + "]";
    }
}
