// Stand-in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk, not served by any registry).
// registerPush gives the app a registration id (a random one kept per app id; there is no push
// server); getRegId reads it back, empty before registration; setAlias remembers the alias.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xiaomi_push_standin", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        if (!appId.equals(sp.getString("app_id", null)) || sp.getString("reg_id", null) == null) {
            sp.edit().putString("app_id", appId)
                    .putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", "");
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
    }
}
