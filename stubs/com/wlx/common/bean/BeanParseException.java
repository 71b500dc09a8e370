// Stand-in for the com.wlx.common library's unchecked bean parse failure.
package com.wlx.common.bean;

public class BeanParseException extends RuntimeException {

    public BeanParseException(String message) {
        super(message);
    }

    public BeanParseException(Throwable cause) {
        super(cause);
    }
}
