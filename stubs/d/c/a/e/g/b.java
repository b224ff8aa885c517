// Stand-in for the obfuscated device-info helper d.c.a.e.g.b of a third-party SDK (not served by any registry):
// c() gives the phone type, taken from the platform's build fields.
package d.c.a.e.g;

import android.os.Build;

public class b {
    public static String c() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
