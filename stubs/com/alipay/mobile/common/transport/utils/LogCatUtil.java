// Stand-in for mPaaS transport's LogCatUtil over android.util.Log.
package com.alipay.mobile.common.transport.utils;

import android.util.Log;

public class LogCatUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
