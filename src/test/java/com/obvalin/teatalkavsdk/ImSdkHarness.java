package com.obvalin.teatalkavsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.CinClientMessageEvent;
import com.dalnetix.cinclient.CinClientRtmEvent;
import com.dalnetix.cinclient.brokers.DataDownloadBroker;
import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.dalnetix.cinclient.brokers.LogonBroker;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.CinUser;
import com.dalnetix.cinclient.register.RegisterUserHandler;
import com.dalnetix.cinclient.socket.CinRequestReceiveHandler;
import com.dalnetix.cinclient.socket.CinSocket;
import com.dalnetix.cinclient.socket.ICinSocketCallback;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.model.sync.TContact;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.imserver.ImServer;

/**
 * Starts the IM SDK the way the host does (starter a.b) against the IM server stand-in, records the
 * SDK's broadcasts to the UI, and logs other users on with the project's own CIN client. The SDK
 * keeps process-wide state, so one test class starts it once (its own JVM under surefire).
 */
public final class ImSdkHarness {

    /** "action:type" of every broadcast heard, and the bundles by action. */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    public final List<Object[]> bundles = Collections.synchronizedList(new ArrayList<Object[]>());
    public final java.util.Map<Long, CinClient> peers = new java.util.HashMap<Long, CinClient>();
    /** The token each peer logged on with (its client's key for encrypted bodies). */
    private final java.util.Map<Long, byte[]> tokens = new java.util.concurrent.ConcurrentHashMap<Long, byte[]>();

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    public Application start(final String... actions) throws Exception {
        ImServer.start(0, 0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String http = "127.0.0.1:" + ImServer.httpPort();
        // the SDK's plain-http requests go to this server too
        System.setProperty("galvenex.im.http", http);
        abc.obvalin.uilibrary.a.b(app, R.string.imsdk_card, android.R.drawable.sym_def_app_icon, "action_abc_push",
                "android.app.Activity", "", http, http, "mi-id", "mi-key");
        SDKApp.setIsHttp(true);
        waitFor(() -> SDKApp.app().is_init_finished());
        new SDKReceiver() {
            @Override
            public void onAddAction(IntentFilter filter) {
                for (String action : actions) {
                    filter.addAction(action);
                }
            }

            @Override
            public void onReceive(String action, int reason, Bundle data) {
                // the bundle first: a test that has heard the action reads its bundle next
                bundles.add(new Object[]{action, data});
                heard.add(action + ":" + reason);
            }
        }.regReceiver();
        return app;
    }

    /** The host goes to the background: its process is cached, and the core's alert manager (which polls this) sees it. */
    public static void hostToBackground(Application app) throws Exception {
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
        Object alerts = CoreContext.getInstance().mNewsAlertManager;
        java.lang.reflect.Field front = alerts.getClass().getDeclaredField("isMainProcessInFront");
        front.setAccessible(true);
        waitFor(() -> {
            try {
                return !front.getBoolean(alerts);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A contact as the facades take it: the user id alone. */
    public static TContact contact(long uid) {
        TContact c = new TContact();
        c.setUserId(uid);
        return c;
    }

    /** Contacts as the facades take them. */
    public static List<TContact> contacts(long... uids) {
        List<TContact> out = new ArrayList<TContact>();
        for (long uid : uids) {
            out.add(contact(uid));
        }
        return out;
    }

    /** The last bundle broadcast under action, or null. */
    public Bundle last(String action) {
        synchronized (bundles) {
            for (int i = bundles.size() - 1; i >= 0; i--) {
                if (bundles.get(i)[0].equals(action)) {
                    return (Bundle) bundles.get(i)[1];
                }
            }
        }
        return null;
    }

    public void stop() {
        for (CinClient c : peers.values()) {
            c.disconnect(false);
        }
        ImServer.stop();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Listener that queues the name and arguments of every call. */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, LinkedBlockingQueue<Object[]> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? 0 : "recorder";
            }
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = m.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            Class<?> r = m.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    /** The next call of name the peer's client heard, while the SDK's main thread runs. */
    public static Object[] next(LinkedBlockingQueue<Object[]> calls, String name) throws InterruptedException {
        Object[][] found = new Object[1][];
        waitFor(() -> {
            Object[] c;
            while (found[0] == null && (c = calls.poll()) != null) {
                found[0] = c[0].equals(name) ? c : null;
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError("no call of " + name);
        }
        return found[0];
    }

    public static Object[] await(LinkedBlockingQueue<Object[]> calls, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Object[] call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (call != null && call[0].equals(name)) {
                return call;
            }
        }
        throw new AssertionError("no call of " + name);
    }

    /** Logs the SDK user on (HTTP account check, then CIN over TCP). */
    public long logon(String mobile) throws InterruptedException {
        ImServer.addUser(mobile, "secret");
        SDKApp.app().logon(RuntimeEnvironment.getApplication(), mobile, "secret");
        waitFor(() -> heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
        return SDKApp.app().get_self_userId();
    }

    /** The account check over HTTP (checkpwd) as the SDK makes it: the listener's call (onRegisterUserOK: uid, password, token). */
    public static Object[] checkPwd(String mobile, String password) throws Exception {
        LinkedBlockingQueue<Object[]> account = new LinkedBlockingQueue<Object[]>();
        RegisterUserHandler handler = new RegisterUserHandler();
        handler.setListener(recorder(RegisterUserHandler.RegisterUserListener.class, account));
        handler.buildCheckPwdUrl("127.0.0.1:" + ImServer.httpPort(), "4.2.0", mobile, 0, ImServer.DOMAIN, password, "dev",
                null, null, null, null);
        handler.handle();
        Object[] answer = account.poll(60, TimeUnit.SECONDS);
        if (answer == null) {
            throw new AssertionError("no answer to checkpwd");
        }
        return answer;
    }

    /** Connects the project's own CIN client (peers.get(uid)) and starts its logon; calls records its events. */
    public CinClient connect(long uid, String password, String token, LinkedBlockingQueue<Object[]> calls)
            throws InterruptedException {
        CinClient peer = CinClient.initialize();
        peers.put(uid, peer);
        CinClientEvent events = recorder(CinClientEvent.class, calls);
        CinClientMessageEvent messages = recorder(CinClientMessageEvent.class, calls);
        CinClientRtmEvent rtm = recorder(CinClientRtmEvent.class, calls);
        peer.setClientEvent(events);
        peer.setMessageEvent(messages);
        peer.setRtmEvent(rtm);
        peer.connect("127.0.0.1", ImServer.tcpPort(), recorder(ICinSocketCallback.class, calls));
        await(calls, "onconnected");
        // The peer's own process would hold its token in CinHelper.token, which in this JVM is the SDK user's: what
        // the server encrypted for the peer is decrypted with the peer's token before its receivers read it.
        byte[] key = CinHelper.toByteArray(token);
        tokens.put(uid, key);
        try {
            Field socket = CinClient.class.getDeclaredField("_socket");
            socket.setAccessible(true);
            ((CinSocket) socket.get(peer)).setRequestReceiver(new CinRequestReceiveHandler(events, messages, rtm, null) {
                @Override
                public void onRequestReceived(CinTransaction trans) {
                    CinRequest req = trans.request();
                    if (req.containsHeader((byte) 0x1C)) {
                        for (int i = 0; i < req.getBodys().size() && (i == 0 || (i == 1 && isAt(req))); i++) {
                            req.getBodys().set(i, new CinBody(CinHelper.getDecodeToken(req.getBodys().get(i).getValue(), key,
                                    req.getHeader((byte) 0x1C).getValue(), MessageBroker.checkMsgEncType(req))));
                        }
                        req.removeHeaders((byte) 0x1C);
                        calls.add(new Object[]{"decrypted", req.getBodys().get(0).getValue()});
                    }
                    super.onRequestReceived(trans);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CinUser user = new CinUser();
        user.setUserId(uid);
        user.setPassword(password);
        user.setToken(token);
        user.setClientType(2);
        user.setClientVersion("4.2.0");
        user.setDescription("peer");
        user.setDeviceId("peer-dev");
        user.setOem(100001L);
        LogonBroker logon = new LogonBroker();
        logon.init(peer, null);
        logon.setUser(user);
        logon.challenge();
        return peer;
    }

    /** Another user on the project's own CIN client (peers.get(uid)); calls records its events. Returns the uid. */
    public long peer(String mobile, LinkedBlockingQueue<Object[]> calls) throws Exception {
        ImServer.addUser(mobile, "secret");
        Object[] ok = checkPwd(mobile, "secret");
        if (!"onRegisterUserOK".equals(ok[0])) {
            throw new AssertionError("checkpwd: " + java.util.Arrays.toString(ok));
        }
        connect((Long) ok[1], (String) ok[2], (String) ok[3], calls);
        await(calls, "onLogonOK");
        return (Long) ok[1];
    }

    /** The peer sends `to` a message of one body (MessageBroker.getTextBody, ...) and waits until the server took it; returns its id. */
    public String send(long peer, long to, byte type, CinBody body) throws InterruptedException {
        LinkedBlockingQueue<Object[]> sent = new LinkedBlockingQueue<Object[]>();
        MessageBroker broker = new MessageBroker();
        broker.init(peers.get(peer), recorder(MessageBroker.MessageBrokerListener.class, sent));
        String messageId = CinHelper.getHexUUID();
        CinRequest req = MessageBroker.getMessageRequest(to, messageId, type, messageId,
                new ArrayList<CinBody>(Collections.singletonList(body)), false);
        if (type == MessageBroker.TYPE_TEXT) {
            // a text goes encrypted with the peer's own token, as MessageBroker sends it from the peer's own process
            byte[] iv = CinHelper.getUUID();
            req.getBodys().set(0, new CinBody(CinHelper.getEncodeToken(body.getValue(), tokens.get(peer), iv,
                    SDKProfile.inst().getEncodeType())));
            req.addHeader(new CinHeader((byte) 0x1C, iv));
            MessageBroker.addMsgEncType(req, SDKProfile.inst().getEncodeType());
        }
        broker.sendRequest(req, messageId);
        await(sent, "onSendOk");
        return messageId;
    }

    /** The peer uploads data over CIN file transfer in packets of 8 KB; returns the file id. */
    public String upload(long peer, byte[] data) throws InterruptedException {
        String fileId = CinHelper.getHexUUID();
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        DataUploadBroker up = new DataUploadBroker();
        up.init(peers.get(peer), recorder(DataUploadBroker.DataUploadListener.class, calls));
        up.sendRequest(DataUploadBroker.start(fileId, data.length, (long) data.length));
        await(calls, "onStartNeedUpload");
        for (int off = 0; off < data.length; off += 8192) {
            up.sendRequest(DataUploadBroker.transport(fileId, java.util.Arrays.copyOfRange(data, off,
                    Math.min(data.length, off + 8192)), off));
        }
        up.sendRequest(DataUploadBroker.confirm(fileId));
        await(calls, "onUploadProcess");
        return fileId;
    }

    /** An @-text, whose second body (the @-ed users) MessageBroker encrypts as well. */
    private static boolean isAt(CinRequest req) {
        long type = req.containsHeader((byte) 0x0A) ? req.getHeader((byte) 0x0A).getInt64() : MessageBroker.TYPE_TEXT;
        return type == MessageBroker.TYPE_TEXT_AT || type == MessageBroker.TYPE_TEXT_AT_ALL;
    }

    /** The peer downloads a file; its data arrives as dataDownloadReceived events in the peer's calls. */
    public byte[] download(long peer, LinkedBlockingQueue<Object[]> calls, String fileId, int size) throws InterruptedException {
        DataDownloadBroker down = new DataDownloadBroker();
        down.init(peers.get(peer), recorder(DataDownloadBroker.DataDownloadListener.class, new LinkedBlockingQueue<Object[]>()));
        down.sendRequest(DataDownloadBroker.start(fileId, size, 0, 8192, 1));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (data.size() < size) {
            Object[] chunk = await(calls, "dataDownloadReceived");
            if (!fileId.equals(chunk[1])) {
                throw new AssertionError("a chunk of " + chunk[1] + ", not of " + fileId);
            }
            data.write((byte[]) chunk[2], 0, ((byte[]) chunk[2]).length);
        }
        return data.toByteArray();
    }

    /** A JPEG picture of w x h. */
    public static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The first thing a callback put in result, once there is one. */
    public static <T> T first(List<T> result) throws InterruptedException {
        waitFor(() -> !result.isEmpty());
        if (result.isEmpty()) {
            throw new AssertionError("no answer");
        }
        return result.get(0);
    }
}
