package com.obvalin.teatalk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obvalin.teatalk.utils.PushUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The makers' push services answer the core's registration (PushUtils.initPush) with a broadcast to the
 * app's receivers in the manifest; the token they keep is the one the log-on hands to the IM server
 * (PushUtils.getPushToken). A tapped push notification opens the host's page named at SDK start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReceiversTest {

    private static String registered(Application app, String maker) {
        ShadowBuild.setManufacturer(maker);
        PushUtils.initPush(app);
        shadowOf(Looper.getMainLooper()).idle();
        return PushUtils.getPushToken(app);
    }

    @Test
    public void eachMakersTokenReachesTheLogon() {
        Application app = RuntimeEnvironment.getApplication();
        String huawei = registered(app, "HUAWEI");
        assertEquals(app.getSharedPreferences("huawei_push_standin", Context.MODE_PRIVATE).getString("token", null), huawei);
        String meizu = registered(app, "Meizu");
        assertEquals(app.getSharedPreferences("meizu_push_standin", Context.MODE_PRIVATE).getString("push_id", null), meizu);
        String vivo = registered(app, "vivo");
        assertEquals(app.getSharedPreferences("vivo_push_standin", Context.MODE_PRIVATE).getString("reg_id", null), vivo);
        assertFalse(huawei.isEmpty() || meizu.isEmpty() || vivo.isEmpty());
        assertEquals(huawei, registered(app, "HUAWEI"));
    }

    @Test
    public void aTappedPushOpensTheHostsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the SDK's starter (abc.obvalin.uilibrary.a.b) keeps the host's launch class here
        app.getSharedPreferences("abc_mi_config", Context.MODE_PRIVATE).edit()
                .putString("push_clazz_name", "android.app.Activity").commit();

        app.sendBroadcast(new Intent("com.huawei.android.push.intent.CLICK").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("android.app.Activity", opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("msgList", new JSONObject(opened.getStringExtra("bankabc_sdk_notify_param")).getString("page"));

        // Meizu: the tapped notification is cleared as well
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification.Builder(app, "push").setSmallIcon(android.R.drawable.sym_def_app_icon).build());
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").setPackage(app.getPackageName())
                .putExtra("method", "notification_clicked").putExtra("notify_id", 7).putExtra("self_define", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
        opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("android.app.Activity", opened.getComponent().getClassName());
    }
}
