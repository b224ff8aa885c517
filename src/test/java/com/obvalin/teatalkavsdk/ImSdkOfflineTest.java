package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.chat.RCSSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A message sent while the SDK user is logged off is kept by the server and arrives at the next
 * log-on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkOfflineTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void messageWhileLoggedOffArrivesAtNextLogon() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON", "message_received");
        long me = sdk.logon("13200000001");
        SDKApp.app().logoff(app);
        waitFor(() -> !SDKApp.app().is_logined());

        long from = sdk.peer("13200000002", new LinkedBlockingQueue<Object[]>());
        sdk.send(from, me, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody("while away"));

        sdk.heard.clear();
        SDKApp.app().logon(app, "13200000001", "secret");
        waitFor(() -> sdk.heard.contains("message_received:1048582"));
        RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(from, null);
        assertNotNull(sdk.heard.toString(), session);
        assertEquals("while away", session.getLastMessage().getContent());
    }
}
