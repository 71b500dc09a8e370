// Stand-in for the comments SDK: the error a request listener receives.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

    public CyanException(String message) {
        super(message);
    }
}
