// Stand-in for mPaaS storage's SharedPreferencesManager: one APSharedPreferences per name over the app's
// SharedPreferences. A null context falls back to the framework's application.
package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferencesManager {
    private static final Map<String, APSharedPreferences> INSTANCES = new ConcurrentHashMap<>();

    public static synchronized APSharedPreferences getInstance(Context context, String name) {
        APSharedPreferences preferences = INSTANCES.get(name);
        if (preferences == null) {
            Context ctx = context != null ? context.getApplicationContext() : LauncherApplicationAgent.getInstance().getApplicationContext();
            if (ctx == null) ctx = context;
            if (ctx == null) return null;
            preferences = new APSharedPreferences(ctx.getSharedPreferences(name, Context.MODE_PRIVATE));
            INSTANCES.put(name, preferences);
        }
        return preferences;
    }
}
