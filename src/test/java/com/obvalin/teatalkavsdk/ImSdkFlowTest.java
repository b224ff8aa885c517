package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.galvenex.xyzw.network.BackendTestSupport;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.PushTokenManager;
import com.obvalin.teatalkavsdk.service.CoreService;
import com.obvalin.teatalkavsdk.zhaohang.RegApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import standin.imserver.ImServer;

/**
 * The IM SDK as the host starts it: the starter brings up the UI side and CoreService over AIDL; a
 * wrong password is refused and the right one logs on over HTTP + TCP to the IM server stand-in; a
 * text message from a second client is stored, counted unread in its session, told to the UI and
 * notified while the host is in the background, its session showing the newer text whichever is handled last; the answer reaches that client, its arrival comes
 * back, reading the session clears the unread total; log-off ends the connection; the app's push-token
 * log-on (https), with the token the backend gave the app user, brings it back to that user's one IM account; a
 * token the backend never gave is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkFlowTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void startLogonReceiveNotifyLogoff() throws Exception {
        Application app = sdk.start("SDK_NOTIFY_UI_REGISTER", "NOTIFY_CINCLIENT_LOGON", "message_received",
                "NOTIFY_SESSION_UNREAD_COUNT_CHANGE", "message_status_changed");
        assertTrue("core initialised", CoreContext.getInstance().isInited());
        assertTrue("UI side started", SDKApp.app().is_init_finished());

        ImServer.addUser("13900000001", "secret");
        SDKApp.app().logon(app, "13900000001", "wrong");
        waitFor(() -> sdk.heard.contains("SDK_NOTIFY_UI_REGISTER:1048580"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("SDK_NOTIFY_UI_REGISTER:1048580"));
        assertFalse(SDKApp.app().is_logined());

        long me = sdk.logon("13900000001");
        assertTrue(sdk.heard.toString(), sdk.heard.contains("SDK_NOTIFY_UI_REGISTER:1048579"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
        assertTrue(SDKApp.app().is_logined());

        // the host goes to the background (the core polls this): new messages are now notified
        ImSdkHarness.hostToBackground(app);

        LinkedBlockingQueue<Object[]> peerEvents = new LinkedBlockingQueue<Object[]>();
        long from = sdk.peer("13900000002", peerEvents);
        // two quick messages (the UI side handles each on its own thread): one session, 2 unread
        String older = sdk.send(from, me, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody("hello A"));
        // the server stamps each text with its time: the second is a millisecond newer at least
        for (long sent = System.currentTimeMillis(); System.currentTimeMillis() == sent; ) {
            Thread.yield();
        }
        sdk.send(from, me, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody("hello again"));

        waitFor(() -> sdk.heard.contains("message_received:1048582") && sdk.heard.contains("message_received:1048576")
                && RCSAppContext.getInstance().getSessionManager().findSession(from, null) != null
                && RCSAppContext.getInstance().getSessionManager().findSession(from, null).getUnreadCount() == 2);
        assertTrue(sdk.heard.toString(), sdk.heard.contains("message_received:1048582"));
        RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(from, null);
        assertNotNull(session);
        assertEquals(2, session.getUnreadCount());
        assertEquals(2, RCSAppContext.getInstance().getSessionManager().getTotalUnreadCount());
        waitFor(() -> sdk.last("NOTIFY_SESSION_UNREAD_COUNT_CHANGE").getInt("total_count") == 2);
        assertEquals(2, sdk.last("NOTIFY_SESSION_UNREAD_COUNT_CHANGE").getInt("total_count"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // the session shows the newer text, whichever handler finishes last; the core telling of the older one
        // again (handled last) leaves it so
        waitFor(() -> "hello again".equals(session.getLastMessage().getContent()));
        sdk.heard.clear();
        CoreService.sendToMain("message_received", 1048576, MessageWorker.getMsgBundle(older, session.getSessionId()));
        waitFor(() -> Collections.frequency(sdk.heard, "NOTIFY_SESSION_UNREAD_COUNT_CHANGE:1048581") == 2);
        assertEquals("hello again", session.getLastMessage().getContent());

        // the SDK user answers in that session: stored, sent by the core, received by the peer
        MessageBase reply = RCSAppContext.getInstance().getMessageManager().createMessage(session, "hello B");
        RCSAppContext.getInstance().getSessionManager().setSessionLastMessage(reply, session);
        RCSAppContext.getInstance().getAidlManager().sendMessage(session.getSessionType(), session.getSessionId(),
                reply.getMessageId(), null);
        Object[] in = await(peerEvents, "textMessageReceived");
        assertEquals(me, in[2]);
        assertEquals("hello B", in[8]);
        // the peer's client acknowledged it: the UI hears the arrival (status 2)
        waitFor(() -> sdk.last("message_status_changed") != null && sdk.last("message_status_changed").getInt("status") == 2);
        assertEquals(2, sdk.last("message_status_changed").getInt("status"));

        // the user reads the session (as a chat screen does): the unread total goes back to 0
        session.setUnreadCount(0);
        RCSAppContext.getInstance().getSessionManager().resetSessionUnreadCount();
        RCSAppContext.getInstance().getMessageManager().readAll(session.getSessionId());
        waitFor(() -> sdk.last("NOTIFY_SESSION_UNREAD_COUNT_CHANGE").getInt("total_count") == 0);
        assertEquals(0, sdk.last("NOTIFY_SESSION_UNREAD_COUNT_CHANGE").getInt("total_count"));

        CinClient connection = CoreContext.getInstance().mCinClient;
        assertTrue(connection.isConnected());
        SDKApp.app().logoff(app);
        waitFor(() -> !connection.isConnected());
        assertFalse(connection.isConnected());
        assertFalse(SDKApp.app().is_logined());

        // the app's own way back in: the app user logs on to the backend, whose push token PushTokenManager logs the
        // IM SDK on with (https); the same app user reaches the same IM account with each fresh token
        sdk.heard.clear();
        String https = "127.0.0.1:" + ImServer.httpsPort();
        SDKApp.app().setServerAddr(https, https);
        BackendTestSupport.startBackend();
        assertTrue(BackendTestSupport.login(o -> LoginManager.getInstance().loginNature("13800001001", "Zs123456", o)).success);
        waitFor(() -> sdk.heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
        assertTrue(SDKApp.app().is_logined());
        long appUser = SDKApp.app().get_self_userId();
        assertTrue(appUser != me);

        // after log-off, a token the backend never issued is refused
        SDKApp.app().logoff(app);
        waitFor(() -> !SDKApp.app().is_logined());
        List<String> login = Collections.synchronizedList(new ArrayList<String>());
        abc.obvalin.uilibrary.a.d().e(6L, "PT-not-issued", "30001", new RegApi.onLogin() {
            @Override
            public void onOK() {
                login.add("ok");
            }

            @Override
            public void onFailed(String msg) {
                login.add("failed " + msg);
            }
        });
        waitFor(() -> !login.isEmpty());
        assertEquals("[failed 4021:sign key not issued]", login.toString());

        // the next backend log-on gives a new token: the same IM account
        assertTrue(BackendTestSupport.login(o -> LoginManager.getInstance().loginNature("13800001001", "Zs123456", o)).success);
        sdk.heard.clear();
        PushTokenManager.getInstance().resetPush();
        waitFor(() -> sdk.heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
        assertTrue(SDKApp.app().is_logined());
        assertEquals(appUser, SDKApp.app().get_self_userId());
    }
}
