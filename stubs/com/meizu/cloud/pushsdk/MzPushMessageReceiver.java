// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry): the receiver base
// class that turns the push service's broadcasts into the callbacks below.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        String method = intent.getStringExtra("method");
        if ("register".equals(method)) {
            onRegisterStatus(context, new RegisterStatus("200", intent.getStringExtra("push_id")));
        } else if ("message".equals(method)) {
            onMessage(context, intent.getStringExtra("content"), intent.getStringExtra("platform_extra"));
        } else if ("notification_arrived".equals(method) || "notification_clicked".equals(method)) {
            MzPushMessage message = new MzPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getStringExtra("self_define"), intent.getIntExtra("notify_id", 0));
            if ("notification_arrived".equals(method)) {
                onUpdateNotificationBuilder(new com.meizu.cloud.pushsdk.notification.a());
                onNotificationArrived(context, message);
            } else {
                onNotificationClicked(context, message);
            }
        }
    }

    public abstract void onMessage(Context context, String message, String platformExtra);

    public abstract void onNotificationArrived(Context context, MzPushMessage message);

    public abstract void onNotificationClicked(Context context, MzPushMessage message);

    public abstract void onNotificationDeleted(Context context, MzPushMessage message);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onUpdateNotificationBuilder(com.meizu.cloud.pushsdk.notification.a builder);
}
