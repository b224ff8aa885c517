// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry): b clears one of the
// app's notifications by id.
package com.meizu.cloud.pushsdk;

import android.app.NotificationManager;
import android.content.Context;

public class a {
    public static void b(Context context, int notifyId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notifyId);
        }
    }
}
