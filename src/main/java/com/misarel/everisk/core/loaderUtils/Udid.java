package com.misarel.everisk.core.loaderUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Udid: one id per device, kept in the app's preferences. Other apps with the SDK agree on one id
 * through UdidSocket (the oldest install's id wins).
 */
public class Udid {
    private static final String PREFS = "everisk_udid";
    private static final String KEY_UDID = "udid";
    private static Context sContext;

    public static synchronized String initUdid(Context context) {
        sContext = context.getApplicationContext();
        SharedPreferences sp = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = sp.getString(KEY_UDID, null);
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UDID, udid).apply();
        }
        UdidSocket.start(sContext, udid);
        return udid;
    }

    public static synchronized void renewUdid(String udid) {
        if (sContext != null && !TextUtils.isEmpty(udid)) {
            sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_UDID, udid).apply();
        }
    }
}
