package com.obvalin.teatalkavsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.imserver.ImServer;

/**
 * Log on from the UI side: the password check goes over HTTP to the IM server stand-in, the core
 * then logs on over TCP and the UI hears NOTIFY_CINCLIENT_LOGON; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkLogonTest {

    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void stopServer() {
        ImServer.stop();
    }

    private void startSdk() throws Exception {
        ImServer.start(0, 0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String http = "127.0.0.1:" + ImServer.httpPort();
        abc.obvalin.uilibrary.a.b(app, R.string.imsdk_card, android.R.drawable.sym_def_app_icon, "action_abc_push",
                "com.example.Home", "", http, http, "mi-id", "mi-key");
        SDKApp.setIsHttp(true);
        waitFor(() -> SDKApp.app().is_init_finished());
        new SDKReceiver() {
            @Override
            public void onAddAction(IntentFilter filter) {
                filter.addAction("SDK_NOTIFY_UI_REGISTER");
                filter.addAction("NOTIFY_CINCLIENT_LOGON");
            }

            @Override
            public void onReceive(String action, int reason, Bundle data) {
                heard.add(action + ":" + reason);
            }
        }.regReceiver();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void logonReachesTheImServer() throws Exception {
        startSdk();
        long uid = ImServer.addUser("13800000001", "secret");

        assertTrue(SDKApp.app().logon(RuntimeEnvironment.getApplication(), "13800000001", "secret"));
        waitFor(() -> heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));

        assertTrue(heard.toString(), heard.contains("SDK_NOTIFY_UI_REGISTER:1048579"));
        assertTrue(heard.toString(), heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
        assertTrue(SDKApp.app().is_logined());
        assertEquals(uid, SDKApp.app().get_self_userId());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        startSdk();
        ImServer.addUser("13800000002", "secret");

        SDKApp.app().logon(RuntimeEnvironment.getApplication(), "13800000002", "wrong");
        waitFor(() -> !heard.isEmpty());

        assertEquals("[SDK_NOTIFY_UI_REGISTER:1048580]", heard.toString());
        assertEquals(false, SDKApp.app().is_logined());
    }
}
