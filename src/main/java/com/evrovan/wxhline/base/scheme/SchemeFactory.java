/*
 * Any int is accepted; a type not in Scheme's list reaches WxhlineScheme's default branch.
 */
package com.evrovan.wxhline.base.scheme;

// Builds a scheme from the type id the server sends.
public class SchemeFactory {

    public static Scheme create(int type) {
        return new Scheme(type);
    }
}
