// Stand-in for the vivo push SDK's client (not served by any registry). turnOnPush hands the app its
// registration id as the push service does: a broadcast to the app's OpenClientPushMessageReceiver.
// There is no push server; the id is a random one kept for the app.
package com.vivo.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushClient {

    private final Context mContext;

    private PushClient(Context context) {
        mContext = context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void turnOnPush() {
        SharedPreferences sp = mContext.getSharedPreferences("vivo_push_standin", Context.MODE_PRIVATE);
        String regId = sp.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("reg_id", regId).apply();
        }
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("reg_id", regId);
        mContext.sendBroadcast(intent);
    }
}
