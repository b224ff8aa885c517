package com.dalnetix.cinclient;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.ConferenceBroker;
import com.dalnetix.cinclient.brokers.KeepAliveBroker;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.brokers.OrganizeBroker;
import com.dalnetix.cinclient.brokers.PhoneBookBroker;
import com.dalnetix.cinclient.brokers.ServiceBroker;
import com.dalnetix.cinclient.idam.IdamRegisterUserHandler;
import com.dalnetix.cinclient.idam.IdamVerifyIdHandler;
import com.dalnetix.cinclient.register.GetPicCodeHandler;
import com.dalnetix.cinclient.register.GetSmsCodeHandler;
import com.dalnetix.cinclient.register.RegisterUserHandler;
import com.dalnetix.cinclient.register.ResetPwdHandler;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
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
import java.util.Arrays;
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

    /** An HTTP handler's listener call, once it comes. */
    private static Object[] answer(com.dalnetix.cinclient.register.BaseHttpHandler handler, Class<?> listener)
            throws Exception {
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        handler.setListener((com.dalnetix.cinclient.register.BaseHttpHandler.BaseHttpListener) recorder(listener, calls));
        handler.handle();
        Object[] call = calls.poll(60, java.util.concurrent.TimeUnit.SECONDS);
        if (call == null) {
            throw new AssertionError("no answer");
        }
        return call;
    }

    private static GetSmsCodeHandler smsCode(String mobile, String picId, String picCode) {
        GetSmsCodeHandler h = new GetSmsCodeHandler();
        if (picId == null) {
            h.buildUrl("127.0.0.1:" + ImServer.httpPort(), "4.2.0", false, mobile, 0);
        } else {
            h.buildUrl("127.0.0.1:" + ImServer.httpPort(), "4.2.0", false, mobile, 0, picId, picCode);
        }
        return h;
    }

    private static RegisterUserHandler register(String mobile, String code) throws Exception {
        RegisterUserHandler h = new RegisterUserHandler();
        h.buildUrl("127.0.0.1:" + ImServer.httpPort(), "4.2.0", mobile, 0, ImServer.DOMAIN, code, "dev", null, null, null, null);
        return h;
    }

    @Test
    public void smsAndPictureCodesAreIssuedAndChecked() throws Exception {
        String mobile = "13900000011";
        assertEquals("onGetSmsCodeOK", answer(smsCode(mobile, null, null), GetSmsCodeHandler.GetSmsCodeListener.class)[0]);
        GetPicCodeHandler pic = new GetPicCodeHandler();
        pic.buildUrl("127.0.0.1:" + ImServer.httpPort(), "4.2.0", "guest");
        Object[] picture = answer(pic, GetPicCodeHandler.GetPicCodeListener.class);
        assertEquals("onGetPicCodeOK", picture[0]);
        String picId = (String) picture[1];
        assertTrue(android.graphics.BitmapFactory.decodeByteArray((byte[]) picture[2], 0, ((byte[]) picture[2]).length) != null);
        String wrongPic = ImServer.pictureCode(picId).equals("0000") ? "1111" : "0000";
        assertEquals("onPicCodeCheckError", answer(smsCode(mobile, picId, wrongPic), GetSmsCodeHandler.GetSmsCodeListener.class)[0]);
        assertEquals("onGetSmsCodeOK", answer(smsCode(mobile, picId, ImServer.pictureCode(picId)),
                GetSmsCodeHandler.GetSmsCodeListener.class)[0]);

        String code = ImServer.lastCode("sms:" + mobile);
        Object[] refused = answer(register(mobile, code.equals("000000") ? "111111" : "000000"),
                RegisterUserHandler.RegisterUserListener.class);
        assertEquals("[onHandleFailed, 4021:wrong SMS code]", Arrays.toString(refused));
        assertEquals("onRegisterUserOK", answer(register(mobile, code), RegisterUserHandler.RegisterUserListener.class)[0]);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String mobile = "13900000021";
        String http = "127.0.0.1:" + ImServer.httpPort();
        ImServer.addUser(mobile, "secret");
        GetSmsCodeHandler forget = new GetSmsCodeHandler();
        forget.buildUrl(http, mobile, "CN");
        assertEquals("onGetSmsCodeOK", answer(forget, GetSmsCodeHandler.GetSmsCodeListener.class)[0]);
        String code = ImServer.lastCode("sms:" + mobile);

        ResetPwdHandler reset = new ResetPwdHandler();
        reset.buildUrl4reset("CN", http, mobile, code.equals("000000") ? "111111" : "000000", "renewed", "", 0, ImServer.DOMAIN);
        assertEquals("[onHandleFailed, 4021:wrong password or code]",
                Arrays.toString(answer(reset, ResetPwdHandler.ResetPwdHandlerListener.class)));
        reset.buildUrl4reset("CN", http, mobile, code, "renewed", "", 0, ImServer.DOMAIN);
        assertEquals("onResetPwdOk", answer(reset, ResetPwdHandler.ResetPwdHandlerListener.class)[0]);
        assertEquals("onRegisterUserOK", ImSdkHarness.checkPwd(mobile, "renewed")[0]);
    }

    @Test
    public void idamIdIsVerifiedAndRegistered() throws Exception {
        String http = "127.0.0.1:" + ImServer.httpPort();
        IdamVerifyIdHandler verify = new IdamVerifyIdHandler();
        verify.buildUrl(http, "alice", "dev", 0);
        assertEquals("[onVerifyIdOk, alice]", Arrays.toString(answer(verify, IdamVerifyIdHandler.IdamVerifyIdListener.class)));

        IdamRegisterUserHandler register = new IdamRegisterUserHandler();
        register.buildUrl(http, "alice", "alice-pw", "CN", "Alice", "dev", 0);
        Object[] created = answer(register, IdamRegisterUserHandler.IdamCreateIdListener.class);
        assertEquals("onCreateIdOk", created[0]);
        assertEquals("idam:alice@" + ImServer.DOMAIN, created[3]);

        verify.buildUrl(http, "alice", "dev", 0);
        assertEquals("[onHandleFailed, 4021:IDAM id taken]",
                Arrays.toString(answer(verify, IdamVerifyIdHandler.IdamVerifyIdListener.class)));
        // the account registered has the password it was given
        assertEquals(created[1], ImSdkHarness.checkPwd("idam:alice", "alice-pw")[1]);
    }

    @Test
    public void phoneBookUploadIsStoredAndReadBack() throws Exception {
        long a = clients.peer("13800000021", new LinkedBlockingQueue<Object[]>());
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        PhoneBookBroker book = new PhoneBookBroker();
        book.init(clients.peers.get(a), recorder(PhoneBookBroker.PhoneBookUploadListener.class, calls));
        // bodies as PhoneBookUploadWorker.onUploadOk reads them: 1 action, 2 md5, body the contact
        ArrayList<CinBody> bodies = new ArrayList<CinBody>();
        for (String name : new String[]{"Ann", "Bob"}) {
            CinMessage contact = new CinMessage((byte) 26);
            contact.addHeader(new CinHeader((byte) 1, (byte) 1));
            contact.addHeader(new CinHeader((byte) 2, name.getBytes()));
            contact.addBody(new CinBody(name));
            bodies.add(new CinBody(contact.toBytes()));
        }
        book.sendRequest(PhoneBookBroker.uploadContact(0, bodies));
        assertEquals(1L, await(calls, "onUploadOk")[1]);
        // an upload from an older version is refused until the client has downloaded
        book.sendRequest(PhoneBookBroker.uploadContact(0, new ArrayList<CinBody>(
                Collections.singletonList(PhoneBookBroker.getUploadRemoveBody("Ann".getBytes())))));
        await(calls, "onServerVersionChangedWhenUpload");
        book.sendRequest(PhoneBookBroker.uploadContact(1, new ArrayList<CinBody>(
                Collections.singletonList(PhoneBookBroker.getUploadRemoveBody("Ann".getBytes())))));
        assertEquals(2L, await(calls, "onUploadOk")[1]);

        LinkedBlockingQueue<Object[]> down = new LinkedBlockingQueue<Object[]>();
        book.init(clients.peers.get(a), recorder(PhoneBookBroker.PhoneBookDownloadListener.class, down));
        book.sendRequest(PhoneBookBroker.downloadContact(0, 0));
        Object[] all = await(down, "onDownloadContactDataOk");
        assertEquals(2L, all[3]);
        @SuppressWarnings("unchecked")
        ArrayList<CinBody> entries = (ArrayList<CinBody>) all[4];
        assertEquals(1, entries.size());
        assertEquals("Bob", CinHelper.parseMsgFromBody(entries.get(0)).getBody().getString());
        // since version 1: the removal
        book.sendRequest(PhoneBookBroker.downloadContact(0, 1));
        @SuppressWarnings("unchecked")
        ArrayList<CinBody> log = (ArrayList<CinBody>) await(down, "onDownloadContactLogOk")[4];
        CinMessage removed = CinHelper.parseMsgFromBody(log.get(0));
        assertEquals(0, removed.getHeader((byte) 1).getValue()[0]);
        assertEquals("Ann", removed.getHeader((byte) 3).getString());
    }

    @Test
    public void doNotDisturbAndPreviewAreKeptByTheServer() throws Exception {
        long a = clients.peer("13800000031", new LinkedBlockingQueue<Object[]>());
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        ServiceBroker service = new ServiceBroker();
        service.init(clients.peers.get(a), recorder(ServiceBroker.ServiceBrokerListener.class, calls));
        service.sendRequest(ServiceBroker.setDND(true, 22, 8));
        await(calls, "onSetDndOk");
        service.sendRequest(ServiceBroker.setMessagePreview(true));
        assertEquals(true, await(calls, "onMessagePreviewResult")[1]);

        // the next logon hands them back: switches (bit 8 preview), their version, start and interval (hours)
        Object[] ok = ImSdkHarness.checkPwd("13800000031", "secret");
        LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
        clients.connect(a, (String) ok[2], (String) ok[3], events);
        Object[] settings = await(events, "getSettingFromServer");
        assertEquals(0x1E0L, settings[1]);
        assertEquals(1L, settings[2]);
        assertEquals(22L, settings[3]);
        assertEquals(8L, settings[4]);
    }

    @Test
    public void organizationMessageReachesTheOtherMembers() throws Exception {
        LinkedBlockingQueue<Object[]> aEvents = new LinkedBlockingQueue<Object[]>();
        LinkedBlockingQueue<Object[]> bEvents = new LinkedBlockingQueue<Object[]>();
        long a = clients.peer("13800000041", aEvents);
        long b = clients.peer("13800000042", bEvents);
        LinkedBlockingQueue<Object[]> created = new LinkedBlockingQueue<Object[]>();
        OrganizeBroker org = new OrganizeBroker();
        org.init(clients.peers.get(a), recorder(OrganizeBroker.OrganizeBrokerListener.class, created));
        org.sendRequest(OrganizeBroker.createGroup(a, "Volunteers", "notice", Collections.singletonList(b), "c", "d", "z"));
        long orgId = (Long) await(created, "onCreateGroupOk")[1];

        clients.send(a, orgId, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody("meet at 9"));
        Object[] in = await(bEvents, "textMessageReceived");
        assertEquals(1, in[1]);                     // a group session: the organization's
        assertEquals(a, in[2]);
        assertEquals(orgId, in[3]);
        assertEquals("meet at 9", in[8]);
    }

    @Test
    public void aKickedConnectionIsClosed() throws Exception {
        LinkedBlockingQueue<Object[]> first = new LinkedBlockingQueue<Object[]>();
        long a = clients.peer("13800000051", first);
        Object[] ok = ImSdkHarness.checkPwd("13800000051", "secret");
        LinkedBlockingQueue<Object[]> second = new LinkedBlockingQueue<Object[]>();
        CinClient was = clients.peers.get(a);
        clients.connect(a, (String) ok[2], (String) ok[3], second);
        await(second, "onLogonOK");
        await(first, "disconnected");
        was.disconnect(false);
    }

    @Test
    public void aConferenceTheServerCannotHoldFails() throws Exception {
        long a = clients.peer("13800000061", new LinkedBlockingQueue<Object[]>());
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        ConferenceBroker conf = new ConferenceBroker();
        conf.init(clients.peers.get(a), recorder(ConferenceBroker.ConferenceBrokerListener.class, calls));
        conf.sendRequest(ConferenceBroker.createConf(a, new ArrayList<Long>(Collections.singletonList(a))));
        await(calls, "onCreateConfFailed");
    }
}
