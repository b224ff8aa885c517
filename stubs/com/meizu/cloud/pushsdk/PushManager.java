// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry). register gives the app
// its push id as the push service does: a broadcast to the app's MzPushMessageReceiver. There is no
// push server; the id is a random one kept per app id.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        SharedPreferences sp = context.getSharedPreferences("meizu_push_standin", Context.MODE_PRIVATE);
        String pushId = sp.getString("push_id", null);
        if (pushId == null || !appId.equals(sp.getString("app_id", null))) {
            pushId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("app_id", appId).putString("push_id", pushId).apply();
        }
        Intent intent = new Intent(MzPushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "register");
        intent.putExtra("push_id", pushId);
        context.sendBroadcast(intent);
    }
}
