// Stand-in for an obfuscated byte-reading library: reads a whole file.
package a.a.a.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class b_2 {

    public static byte[] c(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return c.b(in);
        } finally {
            in.close();
        }
    }
}
