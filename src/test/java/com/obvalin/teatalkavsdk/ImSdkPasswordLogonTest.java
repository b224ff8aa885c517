package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.first;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.imserver.ImServer;

/**
 * The IM SDK's password logon (SDKApp.logon: nav and checkpwd over plain http, then CIN) from the manifest's
 * application, which hands the SDK the https address: a wrong password refused, the right one logs on, after which
 * the core refreshes its nav. A class (so a JVM) of its own: a logged-on account, which the SDK keeps process-wide,
 * makes SDKApp.logon return at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ImSdkPasswordLogonTest {

    @After
    public void tearDown() {
        ImServer.stop();
    }

    @Test
    public void passwordLogonRefusesAWrongPasswordAndRefreshesTheNav() throws Exception {
        ImServer.start(Integer.getInteger("im.server.port"), Integer.getInteger("im.server.httpPort"),
                Integer.getInteger("im.server.httpsPort"));
        waitFor(() -> SDKApp.app().is_init_finished());
        List<String> heard = new CopyOnWriteArrayList<String>();
        new SDKReceiver() {
            @Override
            public void onAddAction(IntentFilter filter) {
                filter.addAction("SDK_NOTIFY_UI_REGISTER");
                filter.addAction("NOTIFY_CINCLIENT_LOGON");
            }

            @Override
            public void onReceive(String action, int reason, Bundle data) {
                heard.add(action + ":" + reason + " " + data.getString("error_msg"));
            }
        }.regReceiver();
        ImServer.addUser("13911113333", "secret");

        SDKApp.app().logon(RuntimeEnvironment.getApplication(), "13911113333", "not-the-secret");
        assertEquals("SDK_NOTIFY_UI_REGISTER:1048580 4021:wrong password", first(heard));
        heard.clear();
        SDKApp.app().logon(RuntimeEnvironment.getApplication(), "13911113333", "secret");
        waitFor(() -> heard.contains("NOTIFY_CINCLIENT_LOGON:1048579 null"));
        assertTrue(heard.toString(), SDKApp.app().is_logined());
        // the nav refresh after logon stores what the stand-in's nav hands out
        String webAuth = "http://127.0.0.1:" + ImServer.httpPort() + "/webauth";
        waitFor(() -> webAuth.equals(RCSAppContext.getInstance().getSettingManager().getCommonSetting().getWebPageAuthorizedUrl()));
        assertEquals(webAuth, RCSAppContext.getInstance().getSettingManager().getCommonSetting().getWebPageAuthorizedUrl());
    }
}
