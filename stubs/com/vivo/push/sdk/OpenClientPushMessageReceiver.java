// Stand-in for the vivo push SDK's receiver base class (com.vivo.push.sdk, not served by any
// registry): turns the push service's broadcasts into onReceiveRegId / onTransmissionMessage.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.info.c_2;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        String regId = intent.getStringExtra("reg_id");
        if (regId != null) {
            onReceiveRegId(context, regId);
        } else {
            onTransmissionMessage(context, new c_2());
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, c_2 message) {
    }
}
