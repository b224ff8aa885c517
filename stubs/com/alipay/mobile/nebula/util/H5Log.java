// Stand-in for Nebula's H5Log over android.util.Log.
package com.alipay.mobile.nebula.util;

import android.util.Log;

public class H5Log {
    public static void e(String tag, Throwable throwable) {
        Log.e(tag, "", throwable);
    }
}
