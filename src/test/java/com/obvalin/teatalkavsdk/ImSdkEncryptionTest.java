package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.chat.RCSSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Texts travel encrypted (SDKProfile.isEncriptEnabled) through the IM server stand-in: a peer's text, encrypted with
 * the peer's token, reaches the SDK user decoded; the SDK user's answer goes encrypted with the user's token and
 * reaches the peer keyed for it, read as plain text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkEncryptionTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static RCSSession session(long peer) {
        return RCSAppContext.getInstance().getSessionManager().findSession(peer, null);
    }

    @Test
    public void textsTravelEncrypted() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "message_received");
        long me = sdk.logon("13700000001");
        LinkedBlockingQueue<Object[]> peerEvents = new LinkedBlockingQueue<Object[]>();
        long peer = sdk.peer("13700000002", peerEvents);

        sdk.send(peer, me, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody("sealed A"));
        waitFor(() -> session(peer) != null && session(peer).getLastMessage() != null
                && "sealed A".equals(session(peer).getLastMessage().getContent()));
        RCSSession session = session(peer);
        assertEquals("sealed A", session.getLastMessage().getContent());

        MessageBase reply = RCSAppContext.getInstance().getMessageManager().createMessage(session, "sealed B");
        RCSAppContext.getInstance().getSessionManager().setSessionLastMessage(reply, session);
        RCSAppContext.getInstance().getAidlManager().sendMessage(session.getSessionType(), session.getSessionId(),
                reply.getMessageId(), null);
        // it came with an IV, encrypted for the peer's token
        await(peerEvents, "decrypted");
        assertEquals("sealed B", await(peerEvents, "textMessageReceived")[8]);
    }
}
