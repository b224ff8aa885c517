// Stand-in for the IM server the client SDK talks to (nav/account HTTP service and the CIN TCP service); not
// available, so this one runs on 127.0.0.1 and does the work itself: users and their credentials, challenge/logon,
// keepalive, message routing with offline store and arrival/read reports, history fetch, groups, cards, public
// accounts, file upload/download. It speaks the project's own wire format through the project's CIN classes.
package standin.imserver;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinBase64;
import com.dalnetix.util.CinHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

public final class ImServer {
    /** Domain handed out by nav; the client salts its password hash with it. */
    public static final String DOMAIN = "im.standin";

    private static final byte OK = (byte) 0x80;
    private static final byte NOT_AVAILABLE = (byte) 0x81;
    private static final byte FAILED = (byte) 0x84;

    private static ImServer instance;

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUid = new AtomicLong(20001);
    private final AtomicLong nextGroupId = new AtomicLong(900001);
    private final AtomicLong nextSeq = new AtomicLong(1);
    private final AtomicLong nextFileId = new AtomicLong(1);
    private final AtomicLong nextTagId = new AtomicLong(300001);
    private final AtomicLong nextFavoriteKey = new AtomicLong(400001);
    private final AtomicLong nextSocialId = new AtomicLong(500001);

    final Map<Long, User> users = new ConcurrentHashMap<Long, User>();
    final Map<String, Long> uidByMobile = new ConcurrentHashMap<String, Long>();
    final Map<Long, Group> groups = new ConcurrentHashMap<Long, Group>();
    final Map<Long, Topic> topics = new ConcurrentHashMap<Long, Topic>();
    final Map<Long, Conn> online = new ConcurrentHashMap<Long, Conn>();
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** "writer:reader" -> seq up to which the reader has read the writer's messages. */
    final Map<String, Long> readUpTo = new ConcurrentHashMap<String, Long>();
    /** Public accounts: id -> name; users follow them by id. */
    final Map<Long, String> publicAccounts = new LinkedHashMap<Long, String>();
    /** Menus of public accounts: id -> {title, key} items (PublicMenuEntity headers 2 and 3, type 0 = click). */
    final Map<Long, List<String[]>> publicMenus = new ConcurrentHashMap<Long, List<String[]>>();
    /** Media sessions by id (hex of header 18). */
    final Map<String, Rtm> rtmSessions = new ConcurrentHashMap<String, Rtm>();

    private static SSLContext tls;

    private ServerSocket tcp;
    private HttpServer http;
    private HttpsServer https;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private Thread acceptThread;
    private volatile boolean running;

    static final class User {
        long uid;
        String mobile;
        String name;
        byte[] pwdHash;      // MD5(MD5(password + DOMAIN)), what checkpwd sends
        byte[] password;     // issued credential (header 8 of the account reply)
        byte[] token;        // issued credential (header 7 of the account reply)
        final List<CinRequest> offline = new ArrayList<CinRequest>();
        final List<CinRequest> history = new ArrayList<CinRequest>();
        final LinkedHashSet<Long> contacts = new LinkedHashSet<Long>();
        final LinkedHashSet<Long> blacklist = new LinkedHashSet<Long>();
        long blacklistVersion = 1;
        final LinkedHashSet<Long> followed = new LinkedHashSet<Long>();
        /** Tags (method 1, events 65-69): id -> name, id -> members. */
        final Map<Long, String> tags = new LinkedHashMap<Long, String>();
        final Map<Long, LinkedHashSet<Long>> tagMembers = new HashMap<Long, LinkedHashSet<Long>>();
        /** Favourites (method 1, events 97-101): key -> {time, message bytes}. */
        final Map<Long, Object[]> favorites = new LinkedHashMap<Long, Object[]>();
        /** Social circle friends (method 98 events 33-39). */
        final LinkedHashSet<Long> socialFriends = new LinkedHashSet<Long>();
        /** Social circle cover (method 98 events 9/10): file id and size. */
        String coverId;
        long coverSize;
    }

    static final class Group {
        long id;
        String name;
        long owner;
        int version = 1;
        final LinkedHashSet<Long> members = new LinkedHashSet<Long>();
    }

    /** A social circle topic (method 98): content bodies as published, comments and praises as CinMessages. */
    static final class Topic {
        long id;
        long owner;
        long time;
        long version = 1;
        final List<CinBody> bodies = new ArrayList<CinBody>();
        final Map<Long, CinMessage> comments = new LinkedHashMap<Long, CinMessage>();
        final Map<Long, CinMessage> praises = new LinkedHashMap<Long, CinMessage>();
    }

    /** A real-time media session (method 28): who was called or created it, who entered, and its UDP relay. */
    static final class Rtm {
        long service;
        final LinkedHashSet<Long> members = new LinkedHashSet<Long>();
        final LinkedHashSet<Long> entered = new LinkedHashSet<Long>();
        DatagramSocket media;
    }

    static final class Upload {
        long size;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    // ---- life cycle -------------------------------------------------------------------------------------

    /** Starts the services on 127.0.0.1; port 0 picks a free port (see tcpPort()/httpPort()/httpsPort()). */
    public static synchronized void start(int tcpPort, int httpPort) throws IOException {
        start(tcpPort, httpPort, 0);
    }

    /** Also serves the nav/account service over https (self-signed for 127.0.0.1, trusted by this JVM). */
    public static synchronized void start(int tcpPort, int httpPort, int httpsPort) throws IOException {
        if (instance != null) {
            return;
        }
        ImServer s = new ImServer();
        s.open(tcpPort, httpPort, httpsPort);
        instance = s;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    public static synchronized int tcpPort() {
        return instance.tcp.getLocalPort();
    }

    public static synchronized int httpPort() {
        return instance.http.getAddress().getPort();
    }

    public static synchronized int httpsPort() {
        return instance.https.getAddress().getPort();
    }

    /** Address the nav reply hands out for the TCP service. */
    public static String tcpEndpoint() {
        return "127.0.0.1:" + tcpPort();
    }

    /** Creates an account (as the registration endpoint does) and returns its user id. */
    public static long addUser(String mobile, String password) {
        return instance.createUser(mobile, hash(password));
    }

    /** A public account sends a message (method 31, as the platform pushes it) of the given type to a user. */
    public static void sendAsPublicAccount(long publicId, long uid, byte type, CinBody... bodies) {
        CinRequest push = new CinRequest((byte) 31);
        push.addHeader(new CinHeader((byte) 13, 1L));
        push.addHeader(new CinHeader((byte) 1, publicId));
        push.addHeader(new CinHeader((byte) 2, uid));
        push.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(CinHelper.getHexUUID())));
        push.addHeader(new CinHeader((byte) 0x0A, type));
        push.addHeader(new CinHeader((byte) 6, System.currentTimeMillis()));
        push.addHeader(new CinHeader((byte) 21, instance.nextSeq.getAndIncrement()));
        for (CinBody b : bodies) {
            push.addBody(b);
        }
        instance.deliver(uid, push);
    }

    /** Adds a click item (title, key) to a public account's menu. */
    public static synchronized void addPublicMenu(long id, String title, String key) {
        instance.publicMenus.computeIfAbsent(id, k -> new ArrayList<String[]>()).add(new String[]{title, key});
    }

    /** Adds a public account users can follow. */
    public static synchronized void addPublicAccount(long id, String name) {
        instance.publicAccounts.put(id, name);
    }

    private void open(int tcpPort, int httpPort, int httpsPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(tcpPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handleHttp);
        http.setExecutor(workers);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", this::handleHttp);
        https.setExecutor(workers);
        https.start();
        running = true;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Socket socket = tcp.accept();
                        socket.setTcpNoDelay(true);
                        Conn c = new Conn(socket);
                        Thread t = new Thread(c, "ImServer-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "ImServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private static synchronized SSLContext tlsContext() throws IOException {
        if (tls == null) {
            try {
                tls = SelfSignedTls.serverContext();
            } catch (Exception e) {
                throw new IOException("no TLS context", e);
            }
        }
        return tls;
    }

    private void close() {
        running = false;
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        https.stop(0);
        workers.shutdown();
        for (Conn c : new ArrayList<Conn>(online.values())) {
            c.close();
        }
        for (Rtm r : rtmSessions.values()) {
            r.media.close();
        }
    }

    // ---- users ------------------------------------------------------------------------------------------

    static byte[] hash(String password) {
        return md5(md5((password + DOMAIN).getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] md5(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (byte[] p : parts) {
                md.update(p);
            }
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized long createUser(String mobile, byte[] pwdHash) {
        Long existing = uidByMobile.get(mobile);
        if (existing != null) {
            return existing;
        }
        User u = new User();
        u.uid = nextUid.getAndIncrement();
        u.mobile = mobile;
        u.name = mobile;
        u.pwdHash = pwdHash;
        users.put(u.uid, u);
        uidByMobile.put(mobile, u.uid);
        return u.uid;
    }

    /** Issues fresh logon credentials (headers 8 and 7 of the account reply). */
    private synchronized void issueCredentials(User u) {
        u.password = randomBytes(16);
        u.token = randomBytes(16);
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    // ---- HTTP: nav and account service -----------------------------------------------------------------

    private void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/upload")) {
                httpUpload(ex);
                return;
            }
            if (path.startsWith("/download/")) {
                byte[] data = files.get(path.substring("/download/".length()));
                if (data == null) {
                    reply(ex, 404, new byte[0]);
                } else {
                    reply(ex, 200, data);
                }
                return;
            }
            if (path.equals("/webauth")) {
                reply(ex, 200, webAuthorize(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                return;
            }
            CinMessage answer;
            switch (path) {
                case "/nav/nav":
                    answer = nav();
                    break;
                case "/nav/checkversion":
                    answer = response(OK);
                    break;
                case "/checkpwd":
                    answer = checkPwd(text(q.get("id")), b64(q.get("rd")));
                    break;
                case "/registeruserbytoken":
                    createUser(text(q.get("id")), b64(q.get("rd")));
                    answer = checkPwd(text(q.get("id")), b64(q.get("rd")));
                    break;
                case "/abclogon":
                case "/logonbankuser":
                    // the account is the bank user number when given, else the sign key the app's login issued
                    answer = signKeyLogon(q.containsKey("userNo") ? q.get("userNo") : q.get("signkey"), q.get("signkey"));
                    break;
                case "/checkAuthenticationForMMSP":
                    answer = signKeyLogon(q.containsKey("cardid") ? q.get("cardid") : q.get("na"), q.get("key"));
                    break;
                case "/logonbankuserbypwd":
                    answer = checkPwd(text(q.get("na")), hash(text(q.get("pwd"))));
                    break;
                case "/checkacount":
                    answer = uidByMobile.containsKey(text(q.get("na"))) ? response(OK) : failure(NOT_AVAILABLE, "no such account");
                    break;
                default:
                    reply(ex, 404, new byte[0]);
                    return;
            }
            reply(ex, 200, CinBase64.encode(answer.toBytes()).getBytes(StandardCharsets.US_ASCII));
        } catch (RuntimeException e) {
            reply(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private CinMessage nav() {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        CinMessage m = response(OK);
        m.addHeader(new CinHeader((byte) 1, tcpEndpoint()));
        m.addHeader(new CinHeader((byte) 2, DOMAIN));
        m.addHeader(new CinHeader((byte) 3, "10000"));
        m.addHeader(new CinHeader((byte) 4, base + "/qr/"));
        m.addHeader(new CinHeader((byte) 8, base + "/download/"));
        m.addHeader(new CinHeader((byte) 13, base + "/upload"));
        m.addHeader(new CinHeader((byte) 18, 1L));
        m.addHeader(new CinHeader((byte) 19, base + "/webauth"));
        m.addHeader(new CinHeader((byte) 22, base + "/webauth"));
        return m;
    }

    /**
     * Web page authorisation (WebPageAuthorize): the body names "publicid" or "groupid" and the user "id"; a known user of a
     * known public account, or a member of the group, gets {"data": identity, "token": fresh token}, anyone else a message.
     */
    private byte[] webAuthorize(String body) {
        Map<String, Long> v = new HashMap<String, Long>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+):(-?\\d+)").matcher(body);
        while (m.find()) {
            v.put(m.group(1), Long.parseLong(m.group(2)));
        }
        long uid = v.containsKey("id") ? v.get("id") : 0;
        Group g = groups.get(v.containsKey("groupid") ? v.get("groupid") : 0L);
        boolean allowed = users.containsKey(uid) && (v.containsKey("publicid") ? publicAccounts.containsKey(v.get("publicid"))
                : g != null && g.members.contains(uid));
        String json = allowed
                ? "{\"data\":\"" + CinBase64.encode(("id=" + uid + (v.containsKey("publicid") ? "&publicid=" + v.get("publicid")
                        : "&groupid=" + g.id)).getBytes(StandardCharsets.UTF_8)) + "\",\"token\":\"" + CinHelper.getHexUUID() + "\"}"
                : "{\"code\":403,\"message\":\"not authorised\"}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private CinMessage checkPwd(String mobile, byte[] pwdHash) {
        Long uid = mobile == null ? null : uidByMobile.get(mobile);
        if (uid == null) {
            return failure(NOT_AVAILABLE, "account not registered");
        }
        User u = users.get(uid);
        if (pwdHash == null || !Arrays.equals(u.pwdHash, pwdHash)) {
            return failure(NOT_AVAILABLE, "wrong password");
        }
        return accountOk(u);
    }

    private CinMessage signKeyLogon(String account, String signKey) {
        if (account == null || signKey == null || signKey.isEmpty()) {
            return failure(NOT_AVAILABLE, "missing sign key");
        }
        long uid = createUser(account, null);
        return accountOk(users.get(uid));
    }

    /** From = user id, 8 and 7 = the credentials the TCP logon proves (no 19: that would mark the account anonymous). */
    private CinMessage accountOk(User u) {
        issueCredentials(u);
        CinMessage m = response(OK);
        m.addHeader(new CinHeader((byte) 1, u.uid));
        m.addHeader(new CinHeader((byte) 8, u.password));
        m.addHeader(new CinHeader((byte) 7, u.token));
        return m;
    }

    private void httpUpload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] content = body;
        if (type != null && type.contains("boundary=")) {
            content = multipartFile(body, type.substring(type.indexOf("boundary=") + 9));
            if (content == null) {
                reply(ex, 400, "no file part".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        String id = "f" + nextFileId.getAndIncrement();
        files.put(id, content);
        String json = "{\"code\":0,\"fileId\":\"" + id + "\",\"size\":" + content.length + "}";
        reply(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Bytes of the first part that has a filename. */
    static byte[] multipartFile(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) {
                return null;
            }
            if (headers.contains("filename=")) {
                // the part ends with CRLF before the next delimiter
                return Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    q.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return q;
    }

    private static String text(String b64) {
        byte[] b = b64(b64);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] b64(String b64) {
        if (b64 == null) {
            return null;
        }
        return CinBase64.decode(b64.replace(' ', '+').replace('+', '-').replace('/', '_').replace("=", ""));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    /** A response with no headers (for HTTP replies). */
    static CinMessage response(byte code) {
        return new CinResponse(new CinRequest((byte) 1), code);
    }

    static CinMessage failure(byte code, String reason) {
        CinMessage m = response(code);
        m.addBody(new CinBody(reason));
        return m;
    }

    // ---- TCP: one client connection --------------------------------------------------------------------

    final class Conn implements Runnable {
        private final Socket socket;
        private OutputStream out;
        private final CinMessageParser parser = new CinMessageParser();
        private final AtomicLong cseq = new AtomicLong(1);
        private final Map<Long, CinRequest> awaitingAck = new ConcurrentHashMap<Long, CinRequest>();
        private final Map<String, Upload> uploads = new HashMap<String, Upload>();
        private byte[] nonce;
        private long challengedUid;
        private User user;

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    for (CinMessage m : parser.parse(buf, n)) {
                        if (m instanceof CinRequest) {
                            handle((CinRequest) m);
                        } else {
                            acked((CinResponse) m);
                        }
                    }
                }
            } catch (Exception e) {
                // connection broken or unreadable: drop it
            } finally {
                close();
            }
        }

        void close() {
            if (user != null) {
                online.remove(user.uid, this);
                // pushes never acknowledged go back to the offline store (a kick is meant for this connection only)
                synchronized (user) {
                    for (CinRequest pending : awaitingAck.values()) {
                        if (pending.getMethod() != 7) {
                            user.offline.add(pending);
                        }
                    }
                }
                awaitingAck.clear();
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized void send(CinMessage m) {
            try {
                out.write(m.toBytes());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        /** Sends a server-initiated request; an OK response to it counts as arrival. */
        void push(CinRequest req) {
            req.removeHeaders((byte) 4);
            long seq = cseq.getAndIncrement();
            req.addHeader(new CinHeader((byte) 4, seq));
            awaitingAck.put(seq, req);
            send(req);
        }

        private void acked(CinResponse resp) {
            if (resp.Csequence == null) {
                return;
            }
            CinRequest pushed = awaitingAck.remove(resp.Csequence.getInt64());
            if (pushed != null && resp.isResponseCode(OK) && pushed.getMethod() == 2 && pushed.isEvent((byte) 1)) {
                // arrival report to the sender: method 3, From = recipient, 6 = time of arrival
                CinRequest report = new CinRequest((byte) 3);
                report.addHeader(new CinHeader((byte) 1, user.uid));
                report.addHeader(new CinHeader((byte) 2, pushed.From.getInt64()));
                report.addHeader(new CinHeader((byte) 5, pushed.getHeader((byte) 5).getValue()));
                report.addHeader(new CinHeader((byte) 6, System.currentTimeMillis()));
                deliver(pushed.From.getInt64(), report);
            }
        }

        private void reply(CinRequest req, byte code, CinHeader... headers) {
            CinResponse r = new CinResponse(req, code);
            for (CinHeader h : headers) {
                r.addHeader(h);
            }
            send(r);
        }

        private void handle(CinRequest req) {
            byte method = req.getMethod();
            if (method == 7) {
                logonService(req);
                return;
            }
            if (user == null) {
                reply(req, NOT_AVAILABLE);
                return;
            }
            switch (method) {
                case 2:
                    messageService(req);
                    break;
                case 4:
                    readReply(req);
                    break;
                case 0x11:
                    groupMessage(req);
                    break;
                case 16:
                    groupService(req);
                    break;
                case 21:
                    dataService(req);
                    break;
                case 15:
                case 1:
                    cardAndContactService(req);
                    break;
                case 30:
                    publicService(req);
                    break;
                case 98:
                    socialService(req);
                    break;
                case 28:
                    rtmService(req);
                    break;
                case 31:
                    // a message to a public account (MessageBroker.getPublicPlatFormRequest): accepted when it exists
                    if (!publicAccounts.containsKey(req.To == null ? 0 : req.To.getInt64())) {
                        failure(req, "no such public account");
                    } else {
                        reply(req, OK, new CinHeader((byte) 6, System.currentTimeMillis()),
                                new CinHeader((byte) 21, nextSeq.getAndIncrement()));
                    }
                    break;
                default:
                    reply(req, OK);
                    break;
            }
        }

        // -- logon, keepalive, logoff

        private void logonService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            if (event == 1) {
                long uid = req.From == null ? 0 : req.From.getInt64();
                User u = users.get(uid);
                if (u == null || u.password == null) {
                    reply(req, FAILED);
                    return;
                }
                challengedUid = uid;
                nonce = randomBytes(16);
                reply(req, OK, new CinHeader((byte) 18, nonce));
            } else if (event == 2) {
                User u = users.get(challengedUid);
                CinHeader pwd = req.getHeader((byte) 8);
                if (u == null || nonce == null || pwd == null) {
                    reply(req, FAILED);
                    return;
                }
                byte[] expected = expectedPassword(u, nonce);
                nonce = null;
                if (!Arrays.equals(expected, pwd.getValue())) {
                    reply(req, NOT_AVAILABLE);
                    return;
                }
                user = u;
                Conn previous = online.put(u.uid, this);
                if (previous != null && previous != this) {
                    CinRequest kick = new CinRequest((byte) 7);
                    kick.addHeader(new CinHeader((byte) 13, 3L));
                    kick.addBody(new CinBody("logged on from another device"));
                    previous.push(kick);
                }
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 12, 30000L));
                r.addHeader(new CinHeader((byte) 9, randomBytes(16)));
                r.addHeader(new CinHeader((byte) 11, random.nextInt(Integer.MAX_VALUE)));
                r.addBody(new CinBody(new CinMessage((byte) 1).toBytes()));
                send(r);
                List<CinRequest> pending;
                synchronized (u) {
                    pending = new ArrayList<CinRequest>(u.offline);
                    u.offline.clear();
                }
                for (CinRequest p : pending) {
                    push(p);
                }
            } else if (event == 4) {
                if (user == null) {
                    reply(req, NOT_AVAILABLE);
                    return;
                }
                // header 19 of the request is the client's state (foreground/background), not an interval
                reply(req, OK, new CinHeader((byte) 12, 30L));
            } else if (event == 5) {
                reply(req, OK);
                if (user != null) {
                    online.remove(user.uid, this);
                    user = null;
                }
            } else {
                reply(req, OK);
            }
        }

        // -- messages

        private void messageService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            if (event == 1) {
                long peer = req.To.getInt64();
                if (!users.containsKey(peer)) {
                    reply(req, NOT_AVAILABLE);
                    return;
                }
                if (users.get(peer).blacklist.contains(user.uid)) {
                    reply(req, FAILED);
                    return;
                }
                long seq = nextSeq.getAndIncrement();
                long time = System.currentTimeMillis();
                CinRequest push = new CinRequest((byte) 2);
                push.addHeader(new CinHeader((byte) 13, 1L));
                push.addHeader(new CinHeader((byte) 1, user.uid));
                push.addHeader(new CinHeader((byte) 2, peer));
                copyContent(req, push);
                push.addHeader(new CinHeader((byte) 6, time));
                push.addHeader(new CinHeader((byte) 21, seq));
                reply(req, OK, new CinHeader((byte) 6, time), new CinHeader((byte) 21, seq));
                synchronized (user) {
                    user.history.add(push);
                }
                synchronized (users.get(peer)) {
                    users.get(peer).history.add(push);
                }
                deliver(peer, push);
            } else if (event == 3) {
                // unread count per conversation, from the offline store
                Map<Long, long[]> counts = new LinkedHashMap<Long, long[]>();
                synchronized (user) {
                    for (CinRequest m : user.offline) {
                        if (m.getMethod() != 2 || m.From == null) {
                            continue;
                        }
                        long[] c = counts.get(m.From.getInt64());
                        if (c == null) {
                            c = new long[3];
                            counts.put(m.From.getInt64(), c);
                        }
                        c[0]++;
                        c[1] = m.getHeader((byte) 21).getInt64();
                        c[2] = m.getHeader((byte) 6).getInt64();
                    }
                }
                CinResponse r = new CinResponse(req, OK);
                for (Map.Entry<Long, long[]> e : counts.entrySet()) {
                    CinMessage info = new CinMessage((byte) 2);
                    info.addHeader(new CinHeader((byte) 1, e.getKey()));
                    info.addHeader(new CinHeader((byte) 2, e.getValue()[0]));
                    info.addHeader(new CinHeader((byte) 3, e.getValue()[1]));
                    info.addHeader(new CinHeader((byte) 4, e.getValue()[2]));
                    r.addBody(new CinBody(info.toBytes()));
                }
                send(r);
            } else if (event == 4) {
                // offline / history fetch: stored messages with the asked peer (all when none is given)
                long peer = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getInt64() : 0;
                if (peer == 0 && req.getBody() != null) {
                    CinMessage b = com.dalnetix.cintransaction.cinmessage.CinMessageReader.parse(req.getBody().getValue());
                    if (b != null && b.containsHeader((byte) 1)) {
                        peer = b.getHeader((byte) 1).getInt64();
                    }
                }
                CinResponse r = new CinResponse(req, OK);
                synchronized (user) {
                    for (CinRequest m : user.history) {
                        long other = m.From.getInt64() == user.uid ? m.To.getInt64() : m.From.getInt64();
                        if (peer == 0 || peer == user.uid || other == peer) {
                            r.addBody(new CinBody(m.toBytes()));
                        }
                    }
                }
                send(r);
            } else if (event == 0x84) {
                // read status: this user has read the peer's messages up to seq 0x12; the peer hears of it (hdr 1 reader, 18 seq)
                long peer = req.To == null ? 0 : req.To.getInt64();
                long seq = req.containsHeader((byte) 0x12) ? req.getHeader((byte) 0x12).getInt64() : 0;
                readUpTo.put(peer + ":" + user.uid, seq);
                reply(req, OK);
                if (users.containsKey(peer)) {
                    CinRequest report = new CinRequest((byte) 2);
                    report.addHeader(new CinHeader((byte) 13, 0x84L));
                    report.addHeader(new CinHeader((byte) 1, user.uid));
                    report.addHeader(new CinHeader((byte) 2, peer));
                    report.addHeader(new CinHeader((byte) 18, seq));
                    deliver(peer, report);
                }
            } else if (event == 0x85 || event == 0x86 || event == 0x87) {
                // 0x85: who has read my messages; 0x86: how far peer (0x12) has read them, as decimal text; 0x87: forget it
                CinResponse r = new CinResponse(req, OK);
                String prefix = user.uid + ":";
                for (Map.Entry<String, Long> e : new ArrayList<Map.Entry<String, Long>>(readUpTo.entrySet())) {
                    if (!e.getKey().startsWith(prefix)) {
                        continue;
                    }
                    long reader = Long.parseLong(e.getKey().substring(prefix.length()));
                    if (event == 0x85) {
                        CinMessage m = new CinMessage((byte) 2);
                        m.addHeader(new CinHeader((byte) 1, reader));
                        r.addBody(new CinBody(m.toBytes()));
                    } else if (event == 0x86 && req.containsHeader((byte) 0x12)
                            && req.getHeader((byte) 0x12).getInt64() == reader) {
                        r.addHeader(new CinHeader((byte) 0x12, String.valueOf(e.getValue())));
                    } else if (event == 0x87 && req.To != null && req.To.getInt64() == reader) {
                        readUpTo.remove(e.getKey());
                    }
                }
                send(r);
            } else if (event == 5) {
                // clear session with a peer
                long peer = req.To == null ? 0 : req.To.getInt64();
                synchronized (user) {
                    Iterator<CinRequest> it = user.history.iterator();
                    while (it.hasNext()) {
                        CinRequest m = it.next();
                        if (m.From.getInt64() == peer || m.To.getInt64() == peer) {
                            it.remove();
                        }
                    }
                }
                reply(req, OK);
            } else {
                reply(req, OK);
            }
        }

        /**
         * Copies id, type, status, channel and bodies. An encrypted body (IV in 0x1C) is keyed with the sender's
         * token, so it is decrypted and encrypted again with the recipient's token under the same IV.
         */
        private void copyContent(CinRequest from, CinRequest to) {
            for (CinHeader h : from.getHeaders()) {
                byte t = h.getType();
                if (t == 5 || t == 0x0A || t == 0x12 || t == 0x13 || t == 0x1C || t == 0x21) {
                    to.addHeader(h.clone());
                }
            }
            CinHeader iv = from.getHeader((byte) 0x1C);
            User recipient = users.get(to.To.getInt64());
            long type = from.containsHeader((byte) 0x0A) ? from.getHeader((byte) 0x0A).getInt64() : MessageBroker.TYPE_TEXT;
            boolean atMessage = type == MessageBroker.TYPE_TEXT_AT || type == MessageBroker.TYPE_TEXT_AT_ALL;
            for (int i = 0; i < from.getBodys().size(); i++) {
                CinBody b = from.getBodys().get(i);
                if (iv != null && (i == 0 || (i == 1 && atMessage))) {
                    MessageBroker.MESSAGE_ENC_TYPE enc = MessageBroker.checkMsgEncType(from);
                    byte[] plain = CinHelper.getDecodeToken(b.getValue(), user.token, iv.getValue(), enc);
                    if (plain != null) {
                        b = new CinBody(CinHelper.getEncodeToken(plain, recipient.token, iv.getValue(), enc));
                    }
                }
                to.addBody(b);
            }
        }

        private void readReply(CinRequest req) {
            reply(req, OK);
            // MessageBroker.readReply(selfId, peerId, ..): To = the reader itself, 22 = the session peer who is told
            long peer = req.containsHeader((byte) 22) ? req.getHeader((byte) 22).getInt64()
                    : req.To == null ? 0 : req.To.getInt64();
            if (users.containsKey(peer)) {
                CinRequest report = new CinRequest((byte) 4);
                report.addHeader(new CinHeader((byte) 1, user.uid));
                report.addHeader(new CinHeader((byte) 2, peer));
                report.addHeader(new CinHeader((byte) 22, user.uid));
                deliver(peer, report);
            }
        }

        // -- real-time media (method 28, RtmBroker): 1 create (reply 18 session id, 7 media relay "ip:port"), 2 invite
        // (callees in 22; unknown users are named in 22 of the reply, none known -> 0x81), 7 enter (accept), 3 quit
        // (10 = 1 ends the session), 4 session info, 0x0d busy (to To: reject); the others go to the other members.
        // Pushes carry what the acting user sent, with From = that user (CinRequestReceiveHandler.rtm).

        private void rtmService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            if (event == 1) {
                Rtm s = new Rtm();
                s.service = req.containsHeader((byte) 19) ? req.getHeader((byte) 19).getInt64() : 1;
                s.members.add(user.uid);
                s.entered.add(user.uid);
                try {
                    s.media = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                } catch (IOException e) {
                    reply(req, NOT_AVAILABLE);
                    return;
                }
                CinHeader id = new CinHeader((byte) 18, randomBytes(16));
                rtmSessions.put(id.getHexString(), s);
                workers.execute(() -> relay(s.media));
                reply(req, OK, id, new CinHeader((byte) 7, "127.0.0.1:" + s.media.getLocalPort()));
                return;
            }
            String key = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getHexString() : "";
            Rtm s = rtmSessions.get(key);
            if (s == null) {
                reply(req, NOT_AVAILABLE);
                return;
            }
            List<Long> told = new ArrayList<Long>();
            if (event == 2) {
                CinResponse r = new CinResponse(req, OK);
                for (CinHeader h : req.getHeaders((byte) 22)) {
                    if (users.containsKey(h.getInt64())) {
                        told.add(h.getInt64());
                    } else {
                        r.addHeader(new CinHeader((byte) 22, h.getInt64()));
                    }
                }
                if (told.isEmpty()) {
                    reply(req, NOT_AVAILABLE);
                    return;
                }
                s.members.addAll(told);
                send(r);
            } else if (event == 4) {
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 7, "127.0.0.1:" + s.media.getLocalPort()));
                for (long m : s.members) {
                    CinMessage info = new CinMessage((byte) 28);
                    info.addHeader(new CinHeader((byte) 1, m));
                    info.addHeader(new CinHeader((byte) 19, s.entered.contains(m) ? 1L : 0L));
                    r.addBody(new CinBody(info.toBytes()));
                }
                send(r);
                return;
            } else {
                reply(req, OK);
                if (event == 0x0d) {
                    told.add(req.To == null ? 0 : req.To.getInt64());
                } else {
                    told.addAll(s.members);
                    told.remove(user.uid);
                }
                if (event == 7) {
                    s.entered.add(user.uid);
                } else if (event == 3) {
                    s.members.remove(user.uid);
                    s.entered.remove(user.uid);
                    if (s.entered.isEmpty() || (req.containsHeader((byte) 10) && req.getHeader((byte) 10).getInt64() == 1)) {
                        rtmSessions.remove(key);
                        s.media.close();
                    }
                }
            }
            for (long to : told) {
                CinRequest push = new CinRequest((byte) 28);
                push.addHeader(new CinHeader((byte) 13, event));
                push.addHeader(new CinHeader((byte) 1, user.uid));
                push.addHeader(new CinHeader((byte) 2, to));
                for (CinHeader h : req.getHeaders()) {
                    byte t = h.getType();
                    if (t == 10 || t == 11 || t == 18 || t == 19 || t == 22 || t == 23) {
                        push.addHeader(h.clone());
                    }
                }
                if (!req.containsHeader((byte) 19)) {
                    push.addHeader(new CinHeader((byte) 19, s.service));
                }
                if (event == 2) {
                    push.addHeader(new CinHeader((byte) 7, "127.0.0.1:" + s.media.getLocalPort()));
                }
                deliver(to, push);
            }
        }

        /** The session's UDP relay: each datagram goes to every other address that has sent to it. */
        private void relay(DatagramSocket media) {
            LinkedHashSet<SocketAddress> peers = new LinkedHashSet<SocketAddress>();
            DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
            try {
                while (true) {
                    media.receive(in);
                    peers.add(in.getSocketAddress());
                    for (SocketAddress a : peers) {
                        if (!a.equals(in.getSocketAddress())) {
                            media.send(new DatagramPacket(in.getData(), in.getLength(), a));
                        }
                    }
                }
            } catch (IOException e) {
                // session ended: socket closed
            }
        }

        // -- groups

        private void groupMessage(CinRequest req) {
            Group g = groups.get(req.To.getInt64());
            if (g == null || !g.members.contains(user.uid)) {
                reply(req, NOT_AVAILABLE);
                return;
            }
            long seq = nextSeq.getAndIncrement();
            long time = System.currentTimeMillis();
            reply(req, OK, new CinHeader((byte) 6, time), new CinHeader((byte) 21, seq));
            for (long member : g.members) {
                if (member == user.uid) {
                    continue;
                }
                CinRequest push = new CinRequest((byte) 0x11);
                push.addHeader(new CinHeader((byte) 13, 1L));
                push.addHeader(new CinHeader((byte) 1, g.id));
                push.addHeader(new CinHeader((byte) 2, member));
                push.addHeader(new CinHeader((byte) 22, user.uid));
                copyContent(req, push);
                push.addHeader(new CinHeader((byte) 6, time));
                push.addHeader(new CinHeader((byte) 21, seq));
                deliver(member, push);
            }
        }

        private void groupService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            long target = req.To == null ? 0 : req.To.getInt64();
            if (event == 0) {
                Group g = new Group();
                g.id = nextGroupId.getAndIncrement();
                // GroupBroker.createGroup puts the subject (the group's name, as onCreateGroupOk reads it) in 23, the creator's name in 10
                g.name = req.containsHeader((byte) 23) ? req.getHeader((byte) 23).getString()
                        : req.containsHeader((byte) 10) ? req.getHeader((byte) 10).getString() : "";
                g.owner = user.uid;
                g.members.add(user.uid);
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 18, g.id));
                r.addHeader(new CinHeader((byte) 19, g.version));
                r.addHeader(new CinHeader((byte) 21, g.owner));
                groups.put(g.id, g);
                for (CinHeader h : req.getHeaders((byte) 22)) {
                    if (users.containsKey(h.getInt64())) {
                        g.members.add(h.getInt64());
                        r.addHeader(new CinHeader((byte) 23, h.getInt64()));
                    }
                }
                send(r);
                for (long m : g.members) {
                    if (m != user.uid) {
                        notifyJoined(g, m);
                    }
                }
                return;
            }
            Group g = groups.get(target);
            if (event == 5) {
                CinResponse r = new CinResponse(req, OK);
                List<Group> mine = new ArrayList<Group>();
                for (Group each : groups.values()) {
                    if (each.members.contains(user.uid)) {
                        mine.add(each);
                    }
                }
                for (Group each : mine) {
                    r.addHeader(new CinHeader((byte) 22, each.id));
                }
                for (Group each : mine) {
                    r.addHeader(new CinHeader((byte) 23, each.name));
                }
                send(r);
                return;
            }
            if (g == null || !g.members.contains(user.uid)) {
                reply(req, NOT_AVAILABLE);
                return;
            }
            if (event == 2) {
                List<Long> invited = new ArrayList<Long>();
                for (CinHeader h : req.getHeaders((byte) 22)) {
                    invited.add(h.getInt64());
                }
                for (CinBody b : req.getBodys()) {
                    CinMessage m = com.dalnetix.cintransaction.cinmessage.CinMessageReader.parse(b.getValue());
                    if (m != null && m.containsHeader((byte) 1)) {
                        invited.add(m.getHeader((byte) 1).getInt64());
                    }
                }
                CinResponse r = new CinResponse(req, OK);
                for (long uid : invited) {
                    if (users.containsKey(uid) && g.members.add(uid)) {
                        r.addHeader(new CinHeader((byte) 23, uid));
                        notifyJoined(g, uid);
                    }
                }
                g.version++;
                send(r);
            } else if (event == 3) {
                long leaving = user.uid;
                if (req.getBody() != null) {
                    CinMessage m = com.dalnetix.cintransaction.cinmessage.CinMessageReader.parse(req.getBody().getValue());
                    if (m == null || g.owner != user.uid) {
                        reply(req, NOT_AVAILABLE);
                        return;
                    }
                    leaving = m.getHeader((byte) 1).getInt64();
                }
                g.members.remove(leaving);
                g.version++;
                reply(req, OK);
                if (g.members.isEmpty()) {
                    groups.remove(g.id);
                }
                // group.buddy.leave to the ones who stay (and to a kicked member)
                List<Long> told = new ArrayList<Long>(g.members);
                if (leaving != user.uid) {
                    told.add(leaving);
                }
                for (long m : told) {
                    if (m == user.uid) {
                        continue;
                    }
                    CinRequest push = new CinRequest((byte) 16);
                    push.addHeader(new CinHeader((byte) 13, 0x13L));
                    push.addHeader(new CinHeader((byte) 1, g.id));
                    push.addHeader(new CinHeader((byte) 2, m));
                    push.addHeader(new CinHeader((byte) 21, g.version));
                    push.addHeader(new CinHeader((byte) 18, user.uid));
                    push.addHeader(new CinHeader((byte) 23, user.name));
                    CinMessage gone = new CinMessage((byte) 16);
                    gone.addHeader(new CinHeader((byte) 1, leaving));
                    gone.addHeader(new CinHeader((byte) 2, users.get(leaving).name));
                    push.addBody(new CinBody(gone.toBytes()));
                    deliver(m, push);
                }
            } else if (event == 4 || event == 7) {
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 23, g.name));
                r.addHeader(new CinHeader((byte) 19, g.version));
                r.addHeader(new CinHeader((byte) 22, g.owner));
                r.addHeader(new CinHeader((byte) 21, user.uid));
                r.addHeader(new CinHeader((byte) 10, 0L));
                for (long m : g.members) {
                    CinMessage member = new CinMessage((byte) 16);
                    member.addHeader(new CinHeader((byte) 1, m));
                    member.addHeader(new CinHeader((byte) 2, users.get(m).name));
                    r.addBody(new CinBody(member.toBytes()));
                }
                send(r);
            } else if (event == 1) {
                if (req.containsHeader((byte) 23)) {
                    g.name = req.getHeader((byte) 23).getString();
                }
                g.version++;
                reply(req, OK, new CinHeader((byte) 21, user.uid));
            } else {
                reply(req, OK);
            }
        }

        private void notifyJoined(Group g, long member) {
            CinRequest push = new CinRequest((byte) 16);
            push.addHeader(new CinHeader((byte) 13, 0x10L));
            push.addHeader(new CinHeader((byte) 1, g.id));
            push.addHeader(new CinHeader((byte) 2, member));
            push.addHeader(new CinHeader((byte) 18, member));
            push.addHeader(new CinHeader((byte) 23, users.get(member).name));
            push.addHeader(new CinHeader((byte) 22, g.name));
            push.addHeader(new CinHeader((byte) 19, 0L));
            deliver(member, push);
        }

        // -- file transfer over CIN (method 21)

        private void dataService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            String sid = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getString() : null;
            if (event == 0x11) {
                byte[] held = files.get(sid);
                if (held != null) {
                    reply(req, OK, new CinHeader((byte) 7, held.length));
                    return;
                }
                Upload up = uploads.get(sid);
                if (up == null) {
                    up = new Upload();
                    uploads.put(sid, up);
                }
                up.size = req.containsHeader((byte) 10) ? req.getHeader((byte) 10).getInt64() : -1;
                reply(req, OK, new CinHeader((byte) 7, up.data.size()));
            } else if (event == 0x12) {
                Upload up = uploads.get(sid);
                if (up == null || req.getBody() == null) {
                    reply(req, NOT_AVAILABLE);
                    return;
                }
                byte[] chunk = req.getBody().getValue();
                up.data.write(chunk, 0, chunk.length);
                reply(req, OK);
            } else if (event == 0x13) {
                Upload up = uploads.remove(sid);
                if (up == null || (up.size >= 0 && up.size != up.data.size())) {
                    reply(req, NOT_AVAILABLE);
                    return;
                }
                files.put(sid, up.data.toByteArray());
                reply(req, OK);
            } else if (event == 0x21) {
                byte[] data = files.get(sid);
                if (data == null) {
                    reply(req, FAILED);
                    return;
                }
                int start = req.containsHeader((byte) 10) ? (int) req.getHeader((byte) 10).getInt64() : 0;
                int chunk = req.containsHeader((byte) 19) ? (int) req.getHeader((byte) 19).getInt64() : 8192;
                chunk = Math.max(1, Math.min(chunk, 60000));
                reply(req, OK);
                for (int off = Math.max(0, start); off < data.length; off += chunk) {
                    CinRequest push = new CinRequest((byte) 21);
                    push.addHeader(new CinHeader((byte) 13, 0x22L));
                    push.addHeader(new CinHeader((byte) 18, sid));
                    push.addBody(new CinBody(Arrays.copyOfRange(data, off, Math.min(data.length, off + chunk))));
                    push(push);
                }
            } else if (event == 0x30) {
                CinMessage body = req.getBody() == null ? null
                        : com.dalnetix.cintransaction.cinmessage.CinMessageReader.parse(req.getBody().getValue());
                String fileId = body != null && body.containsHeader((byte) 1) ? body.getHeader((byte) 1).getString() : sid;
                if (fileId == null || !files.containsKey(fileId)) {
                    reply(req, FAILED);
                    return;
                }
                reply(req, OK, new CinHeader((byte) 10,
                        "http://127.0.0.1:" + http.getAddress().getPort() + "/download/" + fileId));
            } else {
                if (event == 0x15) {
                    uploads.remove(sid);
                }
                reply(req, OK);
            }
        }

        // -- cards and contacts (methods 15 and 1)

        private void cardAndContactService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            if (req.getMethod() == 15) {
                // take card (1): the user in To; take many cards (3): the users in headers 22
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 21, System.currentTimeMillis()));
                List<CinHeader> asked = req.getHeaders(event == 3 ? (byte) 22 : (byte) 2);
                if (asked.isEmpty()) {
                    r.addBody(new CinBody(card(user).toBytes()));
                }
                for (CinHeader h : asked) {
                    User u = users.get(h.getInt64());
                    if (u != null) {
                        r.addBody(new CinBody(card(u).toBytes()));
                    }
                }
                send(r);
                return;
            }
            if (event >= 65 && event <= 69) {
                tagService(req, event);
                return;
            }
            if (event >= 97 && event <= 101) {
                favoriteService(req, event);
                return;
            }
            if (event == 1 || event == 2) {
                // add (1) or remove (2) contacts named in headers 2
                for (CinHeader h : req.getHeaders((byte) 2)) {
                    if (event == 1 && users.containsKey(h.getInt64())) {
                        user.contacts.add(h.getInt64());
                    } else {
                        user.contacts.remove(h.getInt64());
                    }
                }
            } else if (event == 5) {
                // blacklist (ContactBroker): 10 = 0 remove / 1 add / 2 clear, one body per contact (1 = user id)
                long opt = req.containsHeader((byte) 10) ? req.getHeader((byte) 10).getInt64() : 1;
                if (opt == 2) {
                    user.blacklist.clear();
                }
                for (CinBody b : req.getBodys()) {
                    CinMessage m = CinHelper.parseMsgFromBody(b);
                    if (m == null || !m.containsHeader((byte) 1)) {
                        continue;
                    }
                    if (opt == 1) {
                        user.blacklist.add(m.getHeader((byte) 1).getInt64());
                    } else if (opt == 0) {
                        user.blacklist.remove(m.getHeader((byte) 1).getInt64());
                    }
                }
                user.blacklistVersion++;
            } else if (event == 6) {
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 21, user.blacklistVersion));
                for (long uid : user.blacklist) {
                    CinMessage m = new CinMessage((byte) 1);
                    m.addHeader(new CinHeader((byte) 1, uid));
                    if (users.containsKey(uid)) {
                        m.addHeader(new CinHeader((byte) 2, users.get(uid).name));
                        m.addHeader(new CinHeader((byte) 3, users.get(uid).mobile));
                    }
                    r.addBody(new CinBody(m.toBytes()));
                }
                send(r);
                return;
            } else if (event == 0x12) {
                // remove contacts named in headers 11
                for (CinHeader h : req.getHeaders((byte) 11)) {
                    try {
                        user.contacts.remove(Long.parseLong(h.getString()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            reply(req, OK);
        }

        // -- tags (method 1, TagBroker): 65 list, 66 create, 67 delete, 68 rename, 69 add (1) / remove (2) members, 3 new tag by name

        private synchronized void tagService(CinRequest req, long event) {
            long tagId = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getInt64() : 0;
            if ((event == 67 || event == 68) && !user.tags.containsKey(tagId)) {
                failure(req, "no such tag");
                return;
            }
            CinResponse r = new CinResponse(req, OK);
            if (event == 65) {
                for (Map.Entry<Long, String> t : user.tags.entrySet()) {
                    CinMessage m = new CinMessage((byte) 1);
                    m.addHeader(new CinHeader((byte) 1, t.getKey()));
                    m.addHeader(new CinHeader((byte) 2, t.getValue()));
                    for (long member : user.tagMembers.get(t.getKey())) {
                        m.addHeader(new CinHeader((byte) 3, member));
                    }
                    r.addBody(new CinBody(m.toBytes()));
                }
            } else if (event == 66) {
                long id = nextTagId.getAndIncrement();
                user.tags.put(id, req.getHeader((byte) 23).getString());
                user.tagMembers.put(id, new LinkedHashSet<Long>());
                for (CinHeader h : req.getHeaders((byte) 18)) {
                    user.tagMembers.get(id).add(h.getInt64());
                }
                r.addHeader(new CinHeader((byte) 22, id));
            } else if (event == 67) {
                user.tags.remove(tagId);
                user.tagMembers.remove(tagId);
            } else if (event == 68) {
                user.tags.put(tagId, req.getHeader((byte) 23).getString());
            } else {
                for (CinBody b : req.getBodys()) {
                    CinMessage op = CinHelper.parseMsgFromBody(b);
                    long member = op.getHeader((byte) 2).getInt64();
                    long kind = op.getHeader((byte) 3).getInt64();
                    long id = op.containsHeader((byte) 1) ? op.getHeader((byte) 1).getInt64() : 0;
                    if (kind == 3) {
                        id = nextTagId.getAndIncrement();
                        user.tags.put(id, op.getHeader((byte) 4).getString());
                        user.tagMembers.put(id, new LinkedHashSet<Long>());
                        op.addHeader(new CinHeader((byte) 1, id));
                        r.addBody(new CinBody(op.toBytes()));
                    }
                    if (user.tagMembers.containsKey(id) && kind == 2) {
                        user.tagMembers.get(id).remove(member);
                    } else if (user.tagMembers.containsKey(id)) {
                        user.tagMembers.get(id).add(member);
                    }
                }
            }
            send(r);
        }

        // -- favourites (method 1, FavoriteMsgBroker): 97 messages by key, 98 add, 99 delete, 100 key list, 101 space

        private synchronized void favoriteService(CinRequest req, long event) {
            long key = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getInt64() : 0;
            if (event == 99 && !user.favorites.containsKey(key)) {
                failure(req, "no such favorite");
                return;
            }
            CinResponse r = new CinResponse(req, OK);
            r.addHeader(new CinHeader((byte) 21, (long) user.favorites.size()));
            if (event == 98) {
                for (Object[] f : user.favorites.values()) {
                    if (Arrays.equals((byte[]) f[1], req.getBody().getValue())) {
                        failure(req, "already collected");
                        return;
                    }
                }
                key = nextFavoriteKey.getAndIncrement();
                long time = System.currentTimeMillis();
                user.favorites.put(key, new Object[]{time, req.getBody().getValue()});
                r.addHeader(new CinHeader((byte) 6, time));
                r.addHeader(new CinHeader((byte) 18, key));
            } else if (event == 99) {
                user.favorites.remove(key);
            } else if (event == 100) {
                CinMessage keys = new CinMessage((byte) 1);
                for (long k : user.favorites.keySet()) {
                    keys.addHeader(new CinHeader((byte) 1, k));
                }
                r.addBody(new CinBody(keys.toBytes()));
            } else if (event == 97) {
                for (CinHeader h : CinHelper.parseMsgFromBody(req.getBody()).getHeaders()) {
                    Object[] f = user.favorites.get(h.getInt64());
                    if (f != null) {
                        CinMessage m = new CinMessage((byte) 1);
                        m.addHeader(new CinHeader((byte) 1, h.getInt64()));
                        m.addHeader(new CinHeader((byte) 2, (Long) f[0]));
                        m.addBody(new CinBody((byte[]) f[1]));
                        r.addBody(new CinBody(m.toBytes()));
                    }
                }
            } else {
                long used = 0;
                for (Object[] f : user.favorites.values()) {
                    used += ((byte[]) f[1]).length;
                }
                r.addHeader(new CinHeader((byte) 22, 50L * 1024 * 1024 - used));
                r.addHeader(new CinHeader((byte) 19, used));
            }
            send(r);
        }

        private CinMessage card(User u) {
            CinMessage c = new CinMessage((byte) 15);
            c.addHeader(new CinHeader((byte) 1, u.uid));
            c.addHeader(new CinHeader((byte) 11, u.mobile));
            c.addHeader(new CinHeader((byte) 23, u.name));
            return c;
        }

        // -- public accounts (method 30, PublicBroker): 1 all (bodies), 2 followed (one nested body), 5 follow/unfollow,
        // 4/18 search by name (hdr 19), 3 menu, 7 menu click (hdr 18 key), 8 card

        private void publicService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            long publicId = req.containsHeader((byte) 2) ? req.getHeader((byte) 2).getInt64() : 0;
            if ((event == 3 || event == 7 || event == 8) && !publicAccounts.containsKey(publicId)) {
                failure(req, "no such public account");
                return;
            }
            if (event == 4 || event == 18 || event == 3 || event == 8) {
                CinResponse r = new CinResponse(req, OK);
                CinMessage list = new CinMessage((byte) 30);
                for (Map.Entry<Long, String> p : publicAccounts.entrySet()) {
                    String key = req.containsHeader((byte) 19) ? req.getHeader((byte) 19).getString() : null;
                    if ((event == 4 && p.getValue().contains(key)) || (event == 18 && p.getValue().equals(key))
                            || (event == 8 && p.getKey() == publicId)) {
                        CinMessage m = new CinMessage((byte) 30);
                        m.addHeader(new CinHeader((byte) 1, p.getKey()));
                        m.addHeader(new CinHeader((byte) 2, p.getValue()));
                        m.addHeader(new CinHeader((byte) 6, user.followed.contains(p.getKey()) ? 1L : 0L));
                        if (event == 8) {
                            list = m;
                        } else {
                            list.addBody(new CinBody(m.toBytes()));
                        }
                    }
                }
                if (event == 3) {
                    for (String[] item : publicMenus.getOrDefault(publicId, new ArrayList<String[]>())) {
                        CinMessage m = new CinMessage((byte) 30);
                        m.addHeader(new CinHeader((byte) 1, 0L));
                        m.addHeader(new CinHeader((byte) 2, item[0]));
                        m.addHeader(new CinHeader((byte) 3, item[1]));
                        list.addBody(new CinBody(m.toBytes()));
                    }
                }
                r.addHeader(new CinHeader((byte) 22, (long) list.getBodys().size()));
                r.addBody(new CinBody(list.toBytes()));
                send(r);
                return;
            }
            if (event == 5) {
                long id = req.To == null ? 0 : req.To.getInt64();
                if (!publicAccounts.containsKey(id)) {
                    failure(req, "no such public account");
                    return;
                }
                if (req.containsHeader((byte) 10) && req.getHeader((byte) 10).getInt64() == 1) {
                    user.followed.add(id);
                } else {
                    user.followed.remove(id);
                }
                reply(req, OK);
            } else if (event == 1 || event == 2) {
                CinResponse r = new CinResponse(req, OK);
                CinMessage list = new CinMessage((byte) 30);
                for (Map.Entry<Long, String> p : publicAccounts.entrySet()) {
                    if (event == 2 && !user.followed.contains(p.getKey())) {
                        continue;
                    }
                    CinMessage m = new CinMessage((byte) 30);
                    m.addHeader(new CinHeader((byte) 1, p.getKey()));
                    m.addHeader(new CinHeader((byte) 2, p.getValue()));
                    m.addHeader(new CinHeader((byte) 6, user.followed.contains(p.getKey()) ? 1L : 0L));
                    if (event == 1) {
                        r.addBody(new CinBody(m.toBytes()));
                    } else {
                        list.addBody(new CinBody(m.toBytes()));
                    }
                }
                if (event == 2) {
                    r.addBody(new CinBody(list.toBytes()));
                }
                send(r);
            } else {
                reply(req, OK);
            }
        }

        // -- social circle (method 98, SocialContentBroker / SocialListBroker / SocialContactBroker): 1 publish topic,
        // 2 comment, 3 praise, 4-6 delete topic / comment / praise, 7 topic list (hdr 22 user, hdr 18 older than, hdr 19 count),
        // 8 topic info (hdr 18 topic), 9/10 set / get cover (hdr 2 user), 33 friend list, 34 friend request
        // (pushed to the user asked), 36 answer, 38 delete friend

        /** A topic as SocialContentGetInfoParser reads it: 10 = 1 (topic), 18 topic id, 1 author, 21 version, 6 time, contents. */
        private CinBody topicBody(Topic t) {
            CinMessage topic = new CinMessage((byte) 98);
            topic.addHeader(new CinHeader((byte) 10, (byte) 1));
            topic.addHeader(new CinHeader((byte) 18, t.id));
            topic.addHeader(new CinHeader((byte) 1, t.owner));
            topic.addHeader(new CinHeader((byte) 21, t.version));
            topic.addHeader(new CinHeader((byte) 6, t.time));
            for (CinBody b : t.bodies) {
                topic.addBody(b);
            }
            return new CinBody(topic.toBytes());
        }

        /** Tells a user of a social event (CinRequestReceiveHandler: From = acting user, 2 topic, 22 comment, 10 kind). */
        private void socialPush(long to, long event, Topic t, long commentId, CinMessage comment) {
            CinRequest push = new CinRequest((byte) 98);
            push.addHeader(new CinHeader((byte) 13, event));
            push.addHeader(new CinHeader((byte) 1, user.uid));
            push.addHeader(new CinHeader((byte) 2, t.id));
            if (comment != null) {
                push.addHeader(new CinHeader((byte) 10, event));
                push.addHeader(new CinHeader((byte) 22, commentId));
                push.addBody(topicBody(t));
                push.addBody(new CinBody(comment.toBytes()));
            }
            deliver(to, push);
        }

        private void socialService(CinRequest req) {
            synchronized (ImServer.this) {
                long event = req.Event == null ? 0 : req.Event.getInt64();
                long now = System.currentTimeMillis();
                Topic t = topics.get(req.containsHeader((byte) 2) ? req.getHeader((byte) 2).getInt64()
                        : req.containsHeader((byte) 18) && event == 8 ? req.getHeader((byte) 18).getInt64() : 0);
                long id = req.containsHeader((byte) 22) ? req.getHeader((byte) 22).getInt64() : 0;
                User other = users.get(id);
                if (((event >= 2 && event <= 6 || event == 8) && t == null) || (event == 4 && t.owner != user.uid)
                        || ((event == 34 || event == 36) && other == null)) {
                    failure(req, "not found");
                    return;
                }
                CinResponse r = new CinResponse(req, OK);
                if (event == 1) {
                    t = new Topic();
                    t.id = nextSocialId.getAndIncrement();
                    t.owner = user.uid;
                    t.time = now;
                    t.bodies.addAll(req.getBodys());
                    topics.put(t.id, t);
                    for (long f : user.socialFriends) {
                        socialPush(f, 1, t, 0, null);
                    }
                } else if (event == 2 || event == 3) {
                    CinMessage c = new CinMessage((byte) 98);
                    long cid = nextSocialId.getAndIncrement();
                    c.addHeader(new CinHeader((byte) 22, cid));
                    c.addHeader(new CinHeader((byte) 1, user.uid));
                    c.addHeader(new CinHeader((byte) 6, now));
                    long replyTo = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getInt64() : 0;
                    if (event == 2 && replyTo > 0) {
                        c.addHeader(new CinHeader((byte) 2, replyTo));
                    }
                    if (event == 2) {
                        c.addBody(new CinBody(CinHelper.parseMsgFromBody(req.getBody()).getBody().getValue()));
                        t.comments.put(cid, c);
                    } else {
                        t.praises.put(cid, c);
                    }
                    t.version++;
                    r.addHeader(new CinHeader((byte) 18, cid));
                    if (t.owner != user.uid) {
                        socialPush(t.owner, event, t, cid, c);
                    }
                } else if (event == 4) {
                    topics.remove(t.id);
                } else if (event == 5 || event == 6) {
                    (event == 5 ? t.comments : t.praises).remove(id);
                    t.version++;
                } else if (event == 7) {
                    long before = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getInt64() : Long.MAX_VALUE;
                    long count = req.containsHeader((byte) 19) ? req.getHeader((byte) 19).getInt64() : 20;
                    List<Long> ids = new ArrayList<Long>(topics.keySet());
                    ids.sort(java.util.Collections.reverseOrder());
                    for (long tid : ids) {
                        Topic x = topics.get(tid);
                        boolean visible = id > 0 ? x.owner == id : x.owner == user.uid || user.socialFriends.contains(x.owner);
                        if (visible && tid < before && r.getBodys().size() < count) {
                            CinMessage m = new CinMessage((byte) 98);
                            m.addHeader(new CinHeader((byte) 22, tid));
                            m.addHeader(new CinHeader((byte) 21, x.version));
                            m.addHeader(new CinHeader((byte) 6, x.time));
                            r.addBody(new CinBody(m.toBytes()));
                        }
                    }
                } else if (event == 8) {
                    r.addBody(topicBody(t));
                    CinMessage comments = new CinMessage((byte) 98);
                    comments.addHeader(new CinHeader((byte) 10, (byte) 2));
                    for (CinMessage c : t.comments.values()) {
                        comments.addBody(new CinBody(c.toBytes()));
                    }
                    r.addBody(new CinBody(comments.toBytes()));
                    CinMessage praises = new CinMessage((byte) 98);
                    praises.addHeader(new CinHeader((byte) 10, (byte) 3));
                    praises.addHeader(new CinHeader((byte) 22, (long) t.praises.size()));
                    for (CinMessage p : t.praises.values()) {
                        praises.addBody(new CinBody(p.toBytes()));
                    }
                    r.addBody(new CinBody(praises.toBytes()));
                } else if (event == 33) {
                    for (long f : user.socialFriends) {
                        r.addHeader(new CinHeader((byte) 22, f));
                        CinMessage m = new CinMessage((byte) 98);
                        m.addHeader(new CinHeader((byte) 1, f));
                        m.addHeader(new CinHeader((byte) 2, users.get(f).name));
                        r.addBody(new CinBody(m.toBytes()));
                    }
                } else if (event == 34 || event == 36) {
                    // pushed to the other user as CinRequestReceiveHandler reads it: acting user in From, name 23, time 6
                    CinRequest push = new CinRequest((byte) 98);
                    push.addHeader(new CinHeader((byte) 13, event));
                    push.addHeader(new CinHeader((byte) 1, user.uid));
                    push.addHeader(new CinHeader((byte) 23, user.name));
                    push.addHeader(new CinHeader((byte) 6, now));
                    push.addHeader(new CinHeader((byte) 11, user.mobile));
                    if (event == 36) {
                        push.addHeader(req.getHeader((byte) 10));
                    }
                    if (event == 34 && req.getBody() != null) {
                        push.addBody(req.getBody());
                    }
                    if (event == 36 && req.getHeader((byte) 10).getInt64() == 1) {
                        user.socialFriends.add(other.uid);
                        other.socialFriends.add(user.uid);
                    }
                    deliver(other.uid, push);
                } else if (event == 9) {
                    CinMessage cover = CinHelper.parseMsgFromBody(req.getBody());
                    user.coverId = cover.getHeader((byte) 1).getString();
                    user.coverSize = cover.containsHeader((byte) 2) ? cover.getHeader((byte) 2).getInt64() : 0;
                } else if (event == 10) {
                    User owner = users.get(req.containsHeader((byte) 2) ? req.getHeader((byte) 2).getInt64() : 0);
                    if (owner == null) {
                        failure(req, "not found");
                        return;
                    }
                    CinMessage cover = new CinMessage((byte) 98);
                    if (owner.coverId != null) {
                        cover.addHeader(new CinHeader((byte) 1, owner.coverId));
                        cover.addHeader(new CinHeader((byte) 2, owner.coverSize));
                    }
                    r.addBody(new CinBody(cover.toBytes()));
                } else if (event == 38) {
                    user.socialFriends.remove(id);
                    if (other != null) {
                        other.socialFriends.remove(user.uid);
                        CinRequest push = new CinRequest((byte) 98);
                        push.addHeader(new CinHeader((byte) 13, 38L));
                        push.addHeader(new CinHeader((byte) 1, user.uid));
                        deliver(other.uid, push);
                    }
                }
                if (t != null) {
                    r.addHeader(new CinHeader((byte) 6, event == 1 ? t.time : now));
                    r.addHeader(new CinHeader((byte) 21, t.version));
                    if (event == 1) {
                        r.addHeader(new CinHeader((byte) 18, t.id));
                    }
                }
                if (event >= 33) {
                    r.addHeader(new CinHeader((byte) 21, (long) user.socialFriends.size()));
                }
                send(r);
            }
        }

        private void failure(CinRequest req, String reason) {
            CinResponse r = new CinResponse(req, NOT_AVAILABLE);
            r.addBody(new CinBody(reason));
            send(r);
        }
    }

    /** Hands a server request to the user's connection, or keeps it until the user logs on. */
    void deliver(long uid, CinRequest req) {
        Conn c = online.get(uid);
        if (c != null) {
            c.push(req);
            return;
        }
        User u = users.get(uid);
        if (u != null) {
            synchronized (u) {
                u.offline.add(req);
            }
        }
    }

    private static byte[] uidBytes(long uid) {
        int count = uid == 0 ? 1 : 8 - Long.numberOfLeadingZeros(uid) / 8;
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) (uid >>> (i * 8));
        }
        return b;
    }

    /** Header 8 of a logon: MD5(uid, token, nonce) followed by MD5(password). */
    static byte[] expectedPassword(User u, byte[] nonce) {
        byte[] first = md5(uidBytes(u.uid), u.token, nonce);
        byte[] second = md5(u.password);
        byte[] all = new byte[32];
        System.arraycopy(first, 0, all, 0, 16);
        System.arraycopy(second, 0, all, 16, 16);
        return all;
    }
}
