// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent, not served by any registry).
// requestToken hands the app its device token the way the push service does: as a REGISTRATION
// broadcast to the app's PushEventReceiver. There is no push server; the token is a random id kept
// for the app.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_TOKEN = "device_token";

    public static void requestToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("huawei_push_standin", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TOKEN, token.getBytes());
        context.sendBroadcast(intent);
    }
}
