package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.manager.MessageManager;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A message sent while the SDK user is logged off is kept by the server and arrives at the next
 * log-on; opened where its records are gone, the chat's history is fetched from the server again.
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
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON", "message_received", "NOTIFY_GET_HISTORY_MSG",
                "NOTIFY_CHAT_MESSAGE_LIST_REFRESH");
        long me = sdk.logon("13200000001");
        SDKApp.app().logoff(app);
        waitFor(() -> !SDKApp.app().is_logined());

        long from = sdk.peer("13200000002", new LinkedBlockingQueue<Object[]>());
        sdk.send(from, me, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody("while away"));

        sdk.heard.clear();
        SDKApp.app().logon(app, "13200000001", "secret");
        waitFor(() -> sdk.heard.contains("message_received:1048582"));
        // the session manager takes the message on its own thread
        waitFor(() -> RCSAppContext.getInstance().getSessionManager().findSession(from, null) != null
                && RCSAppContext.getInstance().getSessionManager().findSession(from, null).getLastMessage() != null);
        RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(from, null);
        assertNotNull(sdk.heard.toString(), session);
        assertEquals("while away", session.getLastMessage().getContent());

        // a device without that chat's records (its rows gone) opens it: the history is fetched, reported and shown
        InnerProvider.delete(MessageDAO.getTableUri("message" + session.getSessionId()), null, null);
        MessageManager messages = RCSAppContext.getInstance().getMessageManager();
        RCSAppContext.getInstance().getSessionManager().setCurrentSession(session);
        assertTrue(messages.getMessages(session.getSessionId()).isEmpty());
        sdk.heard.clear();
        assertFalse(messages.historyExist(from, session));
        waitFor(() -> sdk.heard.contains("NOTIFY_CHAT_MESSAGE_LIST_REFRESH:1048583"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_GET_HISTORY_MSG:1048579"));
        assertEquals(1, sdk.last("NOTIFY_GET_HISTORY_MSG").getLong("index"));
        assertEquals("while away", messages.getMessages(session.getSessionId()).get(0).getContent());

        // a second message comes in, and the user deletes both messages of the chat at once: neither is left
        sdk.send(from, me, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody("and now"));
        waitFor(() -> MessageDAO.getSessionMessage(app.getContentResolver(), session.getSessionId()).size() == 2);
        messages.clearCache();
        List<String> ids = new ArrayList<String>();
        for (MessageBase m : messages.getMessages(session.getSessionId())) {
            ids.add(m.getMessageId());
        }
        assertEquals(2, ids.size());
        messages.deleteMessageJustChangeIsDelete(ids, 0, session.getSessionId());
        // the emptied list is read again from the database
        assertTrue(messages.getMessages(session.getSessionId()).isEmpty());
    }
}
