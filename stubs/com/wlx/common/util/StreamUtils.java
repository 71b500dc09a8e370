// Stand-in for the com.wlx.common utility library: reads a whole stream (the caller closes it).
package com.wlx.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readString(InputStream in, String charset) throws IOException {
        return new String(readStream(in), charset);
    }
}
