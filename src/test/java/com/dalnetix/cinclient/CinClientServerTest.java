package com.dalnetix.cinclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.DataDownloadBroker;
import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.dalnetix.cinclient.brokers.GroupBroker;
import com.dalnetix.cinclient.brokers.KeepAliveBroker;
import com.dalnetix.cinclient.brokers.LogonBroker;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.brokers.RtmBroker;
import com.dalnetix.cinclient.entity.CinUser;
import com.dalnetix.cinclient.register.GetNavHandler;
import com.dalnetix.cinclient.register.RegisterUserHandler;
import com.dalnetix.cinclient.socket.ICinSocketCallback;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.imserver.ImServer;

/** Clients of the project's own CIN stack against the IM server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CinClientServerTest {

    /** Records every call on the listener interfaces it stands for. */
    static final class Recorder {
        final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

        @SuppressWarnings("unchecked")
        <T> T as(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
                }
                Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                call[0] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, call, 1, args.length);
                }
                calls.add(call);
                Class<?> r = method.getReturnType();
                return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? 0 : null;
            });
        }

        /** Waits for the next call of that name (others are skipped) and returns its arguments. */
        Object[] await(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                Object[] call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (call != null && call[0].equals(name)) {
                    return Arrays.copyOfRange(call, 1, call.length);
                }
            }
            throw new AssertionError("no call of " + name);
        }
    }

    static final class Peer {
        CinClient client;
        long uid;
        final Recorder events = new Recorder();
        final Recorder messages = new Recorder();
        final Recorder socket = new Recorder();
        final Recorder rtm = new Recorder();
    }

    private final List<Peer> peers = new ArrayList<Peer>();

    @Before
    public void setUp() throws Exception {
        ImServer.start(0, 0);
        Field app = RCSApplication.class.getDeclaredField("mApplication");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (Peer p : peers) {
            p.client.disconnect(false);
        }
        ImServer.stop();
    }

    /** Account call over HTTP (checkpwd), as the SDK makes it; returns {uid, password hex, token hex} or the failure. */
    private Object[] checkPwd(String mobile, String password) throws Exception {
        Recorder r = new Recorder();
        RegisterUserHandler handler = new RegisterUserHandler();
        handler.setListener(r.as(RegisterUserHandler.RegisterUserListener.class));
        handler.buildCheckPwdUrl("127.0.0.1:" + ImServer.httpPort(), "4.2.0", mobile, 0, ImServer.DOMAIN, password, "dev", null,
                null, null, null);
        handler.handle();
        Object[] call = r.calls.poll(15, TimeUnit.SECONDS);
        assertNotNull(call);
        return call;
    }

    private Peer connect(long uid, String passwordHex, String tokenHex) throws Exception {
        Peer p = new Peer();
        p.uid = uid;
        p.client = CinClient.initialize();
        p.client.setClientEvent(p.events.as(CinClientEvent.class));
        p.client.setMessageEvent(p.messages.as(CinClientMessageEvent.class));
        p.client.setRtmEvent(p.rtm.as(CinClientRtmEvent.class));
        p.client.connect("127.0.0.1", ImServer.tcpPort(), p.socket.as(ICinSocketCallback.class));
        p.socket.await("onconnected");
        peers.add(p);
        CinUser user = new CinUser();
        user.setUserId(uid);
        user.setPassword(passwordHex);
        user.setToken(tokenHex);
        user.setClientType(2);
        user.setClientVersion("4.2.0");
        user.setDescription("test");
        user.setDeviceId("dev");
        user.setOem(100001L);
        LogonBroker logon = new LogonBroker();
        logon.init(p.client, null);
        logon.setUser(user);
        logon.challenge();
        return p;
    }

    private Peer logon(String mobile) throws Exception {
        ImServer.addUser(mobile, "secret");
        Object[] ok = checkPwd(mobile, "secret");
        assertEquals("onRegisterUserOK", ok[0]);
        Peer p = connect((Long) ok[1], (String) ok[2], (String) ok[3]);
        p.events.await("onLogonOK");
        return p;
    }

    @Test
    public void navOverHttpsGivesTheImEndpoint() throws Exception {
        Recorder nav = new Recorder();
        GetNavHandler handler = new GetNavHandler();
        handler.setListener(nav.as(GetNavHandler.GetNavListener.class));
        handler.buildUrl1("127.0.0.1:" + ImServer.httpsPort(), "4.2.0", "13800000000", 0, 0);
        handler.handle1();
        Object[] ok = nav.await("onGetNavOK");
        assertEquals(ImServer.tcpEndpoint(), ok[0]);
        assertEquals(ImServer.DOMAIN, ok[1]);
    }

    @Test
    public void textMessageReachesThePeerAndIsAcknowledged() throws Exception {
        Peer a = logon("13800000001");
        Peer b = logon("13800000002");

        Recorder alive = new Recorder();
        KeepAliveBroker keepAlive = new KeepAliveBroker();
        keepAlive.init(a.client, alive.as(KeepAliveBroker.KeepAliveListener.class));
        keepAlive.keepAlive(0);
        assertEquals(30, alive.await("onKeepAliveOk")[0]);

        Recorder sent = new Recorder();
        MessageBroker broker = new MessageBroker();
        broker.init(a.client, sent.as(MessageBroker.MessageBrokerListener.class));
        String msgId = CinHelper.getHexUUID();
        ArrayList<CinBody> bodies = new ArrayList<CinBody>(Collections.singletonList(MessageBroker.getTextBody("hello B")));
        broker.sendRequest(MessageBroker.getMessageRequest(b.uid, "xid-1", MessageBroker.TYPE_TEXT, msgId, bodies), "xid-1");

        Object[] ok = sent.await("onSendOk");
        assertEquals("xid-1", ok[0]);
        assertEquals(msgId, ok[1]);

        Object[] in = b.messages.await("textMessageReceived");
        assertEquals(2, in[0]);
        assertEquals(a.uid, in[1]);
        assertEquals(b.uid, in[2]);
        assertArrayEquals(CinHelper.toByteArray(msgId), (byte[]) in[3]);
        assertEquals(ok[3], in[5]);                 // the server seq the sender was given
        assertEquals("hello B", in[7]);

        // B's client acknowledged the push, so A gets the arrival report from B
        assertEquals(b.uid, a.messages.await("replyReceived")[0]);

        // B reports having read it; A hears who read up to which seq
        MessageBroker bBroker = new MessageBroker();
        bBroker.init(b.client, new Recorder().as(MessageBroker.MessageBrokerListener.class));
        bBroker.sendRequest(MessageBroker.sendReadMsgStatus(b.uid, a.uid, (Long) ok[3]), "read-1");
        Object[] read = a.messages.await("onUnReadMessageStatusChangeMessage");
        assertEquals(b.uid, read[0]);
        assertEquals(ok[3], read[1]);

        // B's read reply (To = B, 22 = the session peer) reaches A, naming B
        bBroker.sendRequest(MessageBroker.readReply(b.uid, a.uid, false), "read-2");
        assertEquals(b.uid, a.messages.await("readReplyReceived")[0]);
    }

    @Test
    public void keepAliveFailsWhenTheServerIsGone() throws Exception {
        Peer a = logon("13800000008");
        ImServer.stop();
        a.socket.await("disconnected");
        Recorder alive = new Recorder();
        KeepAliveBroker keepAlive = new KeepAliveBroker();
        keepAlive.init(a.client, alive.as(KeepAliveBroker.KeepAliveListener.class));
        keepAlive.keepAlive(0);
        alive.await("onKeepAliveFailed");
        assertTrue(a.client.needReconnect());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        ImServer.addUser("13800000003", "secret");
        Object[] refused = checkPwd("13800000003", "not-the-secret");
        assertEquals("onHandleFailed", refused[0]);
        assertEquals("4021:wrong password", refused[1]);

        Object[] ok = checkPwd("13800000003", "secret");
        String badPassword = ((String) ok[2]).replace('A', 'B').replace('0', '1').replace('C', 'D');
        Peer p = connect((Long) ok[1], badPassword + "00", (String) ok[3]);
        p.events.await("needToRegister");
    }

    @Test
    public void groupCreateAndInvite() throws Exception {
        Peer a = logon("13800000004");
        Peer b = logon("13800000005");
        Peer c = logon("13800000006");

        Recorder groups = new Recorder();
        GroupBroker broker = new GroupBroker();
        broker.init(a.client, groups.as(GroupBroker.GroupBrokerListener.class));
        broker.sendRequest(GroupBroker.createGroup(a.uid, "team", "sig", Arrays.asList(b.uid, 55555L)));
        Object[] created = groups.await("onCreateGroupOk");
        long groupId = (Long) created[0];
        assertEquals(1L, created[3]);                                  // the version (GroupWorker's reading)
        assertEquals(Collections.singletonList(b.uid), created[4]);    // the ones added: 55555 is no user
        assertEquals(groupId, b.events.await("onGroupJoined")[0]);

        ArrayList<CinBody> invitees = new ArrayList<CinBody>();
        invitees.add(GroupBroker.buildInviteBody(c.uid, "c"));
        broker.sendRequest(GroupBroker.inviteBuddy(groupId, "team", invitees));
        Object[] invited = groups.await("onInviteOk");
        assertEquals(Collections.singletonList(c.uid), invited[0]);   // the ones added
        assertEquals(groupId, invited[1]);
        assertEquals(groupId, c.events.await("onGroupJoined")[0]);
    }

    @Test
    public void callIsRoutedToTheCallee() throws Exception {
        Peer a = logon("13800000009");
        Peer b = logon("13800000010");
        Recorder calls = new Recorder();
        RtmBroker broker = new RtmBroker();
        broker.init(a.client, calls.as(RtmBroker.RtmListener.class));
        broker.sendRequest(RtmBroker.createSession(1, 1));
        String key = (String) calls.await("onCreateSessionOK")[0];
        broker.sendRequest(RtmBroker.invite(key, a.uid, "a", "A", Arrays.asList(b.uid)));
        calls.await("onInviteOk");
        Object[] invited = b.rtm.await("onInvited");
        assertEquals(key, invited[0]);
        assertEquals(a.uid, invited[1]);
        assertNotNull(invited[8]);                  // the media address

        // B accepts, then hangs up: A hears both
        RtmBroker bBroker = new RtmBroker();
        bBroker.init(b.client, new Recorder().as(RtmBroker.RtmListener.class));
        bBroker.sendRequest(RtmBroker.enterSession(key));
        assertEquals(b.uid, a.rtm.await("onUserEnter")[1]);
        bBroker.sendRequest(RtmBroker.quitSession(key, true));
        assertEquals(b.uid, a.rtm.await("onKickMenber")[1]);

        // a call to a user who does not exist fails
        broker.sendRequest(RtmBroker.createSession(1, 1));
        String other = (String) calls.await("onCreateSessionOK")[0];
        broker.sendRequest(RtmBroker.invite(other, a.uid, "a", "A", Arrays.asList(99999L)));
        assertEquals(Arrays.asList(99999L), calls.await("onInviteFailed")[2]);
    }

    @Test
    public void fileUploadAndDownloadOverCin() throws Exception {
        Peer a = logon("13800000007");
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        Recorder up = new Recorder();
        DataUploadBroker broker = new DataUploadBroker();
        broker.init(a.client, up.as(DataUploadBroker.DataUploadListener.class));
        broker.sendRequest(DataUploadBroker.start("file-1", data.length, (long) data.length));
        assertEquals(0, up.await("onStartNeedUpload")[1]);
        for (int off = 0; off < data.length; off += 60000) {
            byte[] part = Arrays.copyOfRange(data, off, Math.min(data.length, off + 60000));
            broker.sendRequest(DataUploadBroker.transport("file-1", part, 0));
        }
        broker.sendRequest(DataUploadBroker.confirm("file-1"));
        assertEquals("file-1", up.await("onUploadProcess")[0]);

        // the server now holds the whole file
        broker.sendRequest(DataUploadBroker.start("file-1", data.length, (long) data.length));
        assertEquals("file-1", up.await("onFileExisted")[0]);

        // and sends it back in chunks pushed as 21/0x22
        Recorder down = new Recorder();
        DataDownloadBroker download = new DataDownloadBroker();
        download.init(a.client, down.as(DataDownloadBroker.DataDownloadListener.class));
        download.sendRequest(DataDownloadBroker.start("file-1", data.length, 0, 40000, 30));
        down.await("onStartOK");
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        while (got.size() < data.length) {
            Object[] chunk = a.messages.await("dataDownloadReceived");
            assertEquals("file-1", chunk[0]);
            got.write((byte[]) chunk[1]);
        }
        assertArrayEquals(data, got.toByteArray());
    }
}
