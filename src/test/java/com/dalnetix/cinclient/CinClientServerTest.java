package com.dalnetix.cinclient;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.KeepAliveBroker;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSApplication;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import standin.imserver.ImServer;

/** Clients of the project's own CIN stack against the IM server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CinClientServerTest {

    private final ImSdkHarness clients = new ImSdkHarness();

    @Before
    public void setUp() throws Exception {
        ImServer.start(0, 0);
        Field app = RCSApplication.class.getDeclaredField("mApplication");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        clients.stop();
    }

    @Test
    public void textMessageReachesThePeerAndIsAcknowledged() throws Exception {
        LinkedBlockingQueue<Object[]> aEvents = new LinkedBlockingQueue<Object[]>();
        LinkedBlockingQueue<Object[]> bEvents = new LinkedBlockingQueue<Object[]>();
        long a = clients.peer("13800000001", aEvents);
        long b = clients.peer("13800000002", bEvents);

        LinkedBlockingQueue<Object[]> alive = new LinkedBlockingQueue<Object[]>();
        KeepAliveBroker keepAlive = new KeepAliveBroker();
        keepAlive.init(clients.peers.get(a), recorder(KeepAliveBroker.KeepAliveListener.class, alive));
        keepAlive.keepAlive(0);
        assertEquals(30, await(alive, "onKeepAliveOk")[1]);

        LinkedBlockingQueue<Object[]> sent = new LinkedBlockingQueue<Object[]>();
        MessageBroker broker = new MessageBroker();
        broker.init(clients.peers.get(a), recorder(MessageBroker.MessageBrokerListener.class, sent));
        String msgId = CinHelper.getHexUUID();
        ArrayList<CinBody> bodies = new ArrayList<CinBody>(Collections.singletonList(MessageBroker.getTextBody("hello B")));
        broker.sendRequest(MessageBroker.getMessageRequest(b, "xid-1", MessageBroker.TYPE_TEXT, msgId, bodies), "xid-1");

        Object[] ok = await(sent, "onSendOk");
        assertEquals("xid-1", ok[1]);
        assertEquals(msgId, ok[2]);

        Object[] in = await(bEvents, "textMessageReceived");
        assertEquals(2, in[1]);
        assertEquals(a, in[2]);
        assertEquals(b, in[3]);
        assertArrayEquals(CinHelper.toByteArray(msgId), (byte[]) in[4]);
        assertEquals(ok[4], in[6]);                 // the server seq the sender was given
        assertEquals("hello B", in[8]);

        // B's client acknowledged the push, so A gets the arrival report from B
        assertEquals(b, await(aEvents, "replyReceived")[1]);

        // B reports having read it; A hears who read up to which seq
        MessageBroker bBroker = new MessageBroker();
        bBroker.init(clients.peers.get(b), recorder(MessageBroker.MessageBrokerListener.class, new LinkedBlockingQueue<Object[]>()));
        bBroker.sendRequest(MessageBroker.sendReadMsgStatus(b, a, (Long) ok[4]), "read-1");
        Object[] read = await(aEvents, "onUnReadMessageStatusChangeMessage");
        assertEquals(b, read[1]);
        assertEquals(ok[4], read[2]);

        // B's read reply (To = B, 22 = the session peer) reaches A, naming B
        bBroker.sendRequest(MessageBroker.readReply(b, a, false), "read-2");
        assertEquals(b, await(aEvents, "readReplyReceived")[1]);
    }

    @Test
    public void keepAliveFailsWhenTheServerIsGone() throws Exception {
        LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
        CinClient client = clients.peers.get(clients.peer("13800000008", events));
        ImServer.stop();
        await(events, "disconnected");
        LinkedBlockingQueue<Object[]> alive = new LinkedBlockingQueue<Object[]>();
        KeepAliveBroker keepAlive = new KeepAliveBroker();
        keepAlive.init(client, recorder(KeepAliveBroker.KeepAliveListener.class, alive));
        keepAlive.keepAlive(0);
        await(alive, "onKeepAliveFailed");
        assertTrue(client.needReconnect());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        ImServer.addUser("13800000003", "secret");
        Object[] refused = ImSdkHarness.checkPwd("13800000003", "not-the-secret");
        assertEquals("onHandleFailed", refused[0]);
        assertEquals("4021:wrong password", refused[1]);

        Object[] ok = ImSdkHarness.checkPwd("13800000003", "secret");
        String badPassword = ((String) ok[2]).replace('A', 'B').replace('0', '1').replace('C', 'D');
        LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
        clients.connect((Long) ok[1], badPassword + "00", (String) ok[3], events);
        await(events, "needToRegister");
    }
}
