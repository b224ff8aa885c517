package com.galvenex.xyzw.utils;

import static org.junit.Assert.assertTrue;
import static com.galvenex.xyzw.network.BackendTestSupport.login;

import com.galvenex.xyzw.network.BackendTestSupport;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.imserver.ImServer;

/**
 * From the manifest's application: a login fetches a push token, with which the IM SDK logs on over https and CIN.
 * A class (so a JVM) of its own: the SDK's sign-key logon state is process-wide, and a login in an earlier test of the
 * same JVM, with no IM server up, leaves it "requesting" (its result is posted to the main looper, which Robolectric
 * empties between tests), which refuses every later sign-key logon.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginImSdkTest {

    @Before
    public void setUp() throws Exception {
        BackendTestSupport.startBackend();
        LoginSession.getSession().logout();
    }

    @Test
    public void passwordLogin_logsTheImSdkOn() throws Exception {
        ImServer.start(Integer.getInteger("im.server.port"), Integer.getInteger("im.server.httpPort"),
                Integer.getInteger("im.server.httpsPort"));
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        ImSdkHarness.waitFor(() -> com.obvalin.teatalkavsdk.SDKApp.app().is_init_finished());
        new com.obvalin.teatalkavsdk.SDKReceiver() {
            @Override
            public void onAddAction(android.content.IntentFilter filter) {
                filter.addAction("NOTIFY_CINCLIENT_LOGON");
            }

            @Override
            public void onReceive(String action, int reason, android.os.Bundle data) {
                heard.add(action);
            }
        }.regReceiver();

        assertTrue(login(o -> LoginManager.getInstance().loginNature("13800001001", "Zs123456", o)).success);

        ImSdkHarness.waitFor(() -> heard.contains("NOTIFY_CINCLIENT_LOGON"));
        assertTrue(heard.contains("NOTIFY_CINCLIENT_LOGON"));
        assertTrue(com.obvalin.teatalkavsdk.SDKApp.app().is_logined());
    }
}
