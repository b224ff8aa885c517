package base.common.lib.util.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a database file bundled with the app (the pinyin table, assets/py.db) into memory.
 */
public class DbFileLoader {

    private static byte[] sData;

    public static synchronized void load(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            sData = out.toByteArray();
        } finally {
            in.close();
        }
    }
}
