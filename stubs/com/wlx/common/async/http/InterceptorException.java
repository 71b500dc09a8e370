// Stand-in for the com.wlx.common library's exception that stops a request in its interceptor.
package com.wlx.common.async.http;

public class InterceptorException extends Exception {

    public InterceptorException() {
    }
}
