package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.WebIMBroker;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.zhaohang.RegApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.imserver.ImServer;

/**
 * Account services through the core and the IM server stand-in: a password change needs the old password and then
 * holds for the account check; a web login's QR code is accredited once, by the user who scans it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkAccountTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void passwordChangeAndWebLogin() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_MODIFY_PASSWORD", "NOTIFY_WEBIM_ACCREDIT");
        long me = sdk.logon("13700000001");

        RegApi.inst().ModifyPassword("not-the-secret", "fresh");
        waitFor(() -> sdk.heard.contains("NOTIFY_MODIFY_PASSWORD:1048580"));
        RegApi.inst().ModifyPassword("secret", "fresh");
        waitFor(() -> sdk.heard.contains("NOTIFY_MODIFY_PASSWORD:1048579"));
        assertEquals("onRegisterUserOK", ImSdkHarness.checkPwd("13700000001", "fresh")[0]);
        assertEquals("onHandleFailed", ImSdkHarness.checkPwd("13700000001", "secret")[0]);

        String code = ImServer.webLoginCode();
        RCSAppContext.getInstance().getAidlManager().sendCinMessageWithFrom(WebIMBroker.requestWebImAccredit(me, 1, code));
        waitFor(() -> sdk.heard.contains("NOTIFY_WEBIM_ACCREDIT:1048579"));
        RCSAppContext.getInstance().getAidlManager().sendCinMessageWithFrom(WebIMBroker.requestWebImAccredit(me, 1, code));
        waitFor(() -> sdk.heard.contains("NOTIFY_WEBIM_ACCREDIT:1048580"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_WEBIM_ACCREDIT:1048580"));
    }
}
