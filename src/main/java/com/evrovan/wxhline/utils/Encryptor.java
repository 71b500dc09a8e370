/*
 * One shared instance, created when the class loads, holds no state; encrypt maps a string to its
 * encoded form.
 */
package com.evrovan.wxhline.utils;

import android.util.Base64;

import java.nio.charset.Charset;

// Wire encoding of the API body: URL-safe Base64 of the UTF-8 bytes, so it survives in a "req=" body.
public class Encryptor {

    private static final Encryptor instance = new Encryptor();

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static Encryptor getInstance() {
        return instance;
    }

    private Encryptor() {
    }

    public String encrypt(String text) {
        // NO_PADDING drops the trailing "=" and NO_WRAP keeps everything on one line, so "ab"
        // becomes "YWI" rather than "YWI=".
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
