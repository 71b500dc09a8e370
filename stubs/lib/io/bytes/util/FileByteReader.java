// Stand-in for the lib.io.bytes byte-reading library: reads a whole file.
package lib.io.bytes.util;

import com.wlx.common.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileByteReader {

    public static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return StreamUtils.readStream(in);
        } finally {
            in.close();
        }
    }
}
