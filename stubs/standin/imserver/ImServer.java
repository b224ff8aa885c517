// Stand-in for the IM server the client SDK talks to (nav/account HTTP service and the CIN TCP service); not
// available, so this one runs on 127.0.0.1 and does the work itself: users and their credentials, challenge/logon,
// keepalive, message routing with offline store and arrival/read reports, history fetch, groups, cards, public
// accounts, file upload/download, SMS and picture codes (printed), IDAM ids, phone books and settings; a sign-key
// logon takes only a push token the backend stand-in issued. It speaks the project's own wire format through the
// project's CIN classes.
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
    private final AtomicLong nextGroupId = new AtomicLong(900000000001L);   // GroupBroker.isGroupId: 12 digits from 900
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
    /** Organizations (method 9) and enterprises (method 64) by id. */
    final Map<Long, Org> orgs = new ConcurrentHashMap<Long, Org>();
    final Map<Long, Enterprise> enterprises = new ConcurrentHashMap<Long, Enterprise>();
    private final AtomicLong nextOrgId = new AtomicLong(700001);
    private final AtomicLong nextDeptId = new AtomicLong(1000001);
    private final AtomicLong nextEnterpriseId = new AtomicLong(601);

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
        /** Card (CardBroker.updateCard, method 1 event 8): the headers the user set, and its version. */
        final CinMessage card = new CinMessage((byte) 1);
        long cardVersion = 1;
        /** Avatar (method 1 event 9): file id, size of the full image, thumbnail. */
        String avatarId;
        long avatarSize;
        byte[] avatarThumb;
        /** Online status (method 15 event 4) and the users who asked for it (event 5), told of changes. */
        byte status = 1;
        final LinkedHashSet<Long> statusWatchers = new LinkedHashSet<Long>();
        /**
         * Settings (ServiceBroker, method 1): do-not-disturb start and interval (0, 0: off), the switches as
         * UserSetting.setSettingValue reads them (bit 8 preview, 7 last seen, 6 contact and 5 content notices), their
         * version; all handed back in the logon reply. SMS invitations sent, and the sign key (event 70).
         */
        long dndStart;
        long dndInterval;
        long switches = 0xE0;
        long switchVersion;
        long invitesSent;
        String signKey;
        long lastLogon;
        /** Phone book (method 26): entries {md5, contact, version of the last change, removed?}, its version. */
        final List<Object[]> phoneBook = new ArrayList<Object[]>();
        long phoneBookVersion;
        /** Manual backups {version, time, entries} and the entries of the one being uploaded. */
        final List<Object[]> backups = new ArrayList<Object[]>();
        final List<CinBody> backupPending = new ArrayList<CinBody>();
        /** Favourite contacts (26 events 3, 4) as uploaded, and their version. */
        final List<CinBody> favoriteContacts = new ArrayList<CinBody>();
        long favoriteContactsVersion;
        /** Public accounts whose messages the user does not receive (30 event 6). */
        final LinkedHashSet<Long> publicMuted = new LinkedHashSet<Long>();
    }

    static final class Group {
        long id;
        String name;
        long owner;
        int version = 1;
        String intro = "";
        final LinkedHashSet<Long> members = new LinkedHashSet<Long>();
        /** Each member's message setting (GroupBroker.updateGroupSet: 1 receive and alert, 2 silent, 3 none). */
        final Map<Long, Integer> msgSet = new ConcurrentHashMap<Long, Integer>();
    }

    /** Members a group may hold (header 19 of the create and initialise replies). */
    static final int GROUP_MAX_MEMBERS = 500;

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
        long type;
        long service;
        final LinkedHashSet<Long> members = new LinkedHashSet<Long>();
        final LinkedHashSet<Long> entered = new LinkedHashSet<Long>();
        DatagramSocket media;
    }

    /** An organization (method 9): its texts as created (body headers 1 to 4), members, and who is invited or applies. */
    static final class Org {
        long id;
        String name = "";
        String notice = "";
        String category = "";
        String description = "";
        long creator;
        long admin;
        long version = 1;
        final LinkedHashSet<Long> members = new LinkedHashSet<Long>();
        /** Invited users (by whom) and applicants (0). */
        final Map<Long, Long> pending = new ConcurrentHashMap<Long, Long>();
        /** Each member's message setting (OrganizeBroker.updateOrganizeSet: 1 receive and alert, 2 silent, 3 none). */
        final Map<Long, Integer> msgSet = new ConcurrentHashMap<Long, Integer>();
    }

    /** Reports and user actions received (methods 25, 111). */
    final List<CinRequest> reports = java.util.Collections.synchronizedList(new ArrayList<CinRequest>());

    /** Free SMS invitations a user may send (ServiceBroker 64). */
    static final long FREE_SMS_QUOTA = 10;

    /** Web logins waiting for a phone to accredit them (WebIMBroker): id -> 0, then the user who did. */
    final Map<String, Long> webLogins = new ConcurrentHashMap<String, Long>();

    /** A web login's QR code as the web page shows it: a URL whose last segment is a message naming the login (1). */
    public static String webLoginCode() {
        String id = CinHelper.getHexUUID();
        instance.webLogins.put(id, 0L);
        CinMessage m = new CinMessage((byte) 91);
        m.addHeader(new CinHeader((byte) 1, id));
        return "http://127.0.0.1:" + httpPort() + "/webim/" + CinBase64.encode(m.toBytes());
    }

    /** Members an organization may hold. */
    static final long ORG_MAX_MEMBERS = 200;

    /** An enterprise (method 64), found by its mail domain: departments (name, parent; 0 = top), employees' departments (-1 = none). */
    static final class Enterprise {
        long id;
        String name;
        String domain;
        long creator;
        long version = 1;
        final Map<Long, Object[]> depts = new LinkedHashMap<Long, Object[]>();
        final Map<Long, Long> employees = new LinkedHashMap<Long, Long>();
        final Map<Long, String> mails = new HashMap<Long, String>();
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

    // ---- active regions ----------------------------------------------------------------------------------

    /** Regions (abbreviations, as in the client's region list) registration is open to, and their version. */
    volatile List<String> activeRegions = Arrays.asList("CN");
    volatile long regionVersion = 1;

    /** Opens registration to these regions only; the list gets a new version. */
    public static void setActiveRegions(String... abbrs) {
        instance.activeRegions = Arrays.asList(abbrs);
        instance.regionVersion++;
    }

    // ---- emoticon shop -----------------------------------------------------------------------------------

    /** The shop's emoticon packages by id: {name, token = file id of the package zip}; the ids each user ordered. */
    final Map<Long, String[]> emoticonPackages = new java.util.concurrent.ConcurrentSkipListMap<Long, String[]>();
    final Map<Long, java.util.Set<Long>> emoticonOrders = new ConcurrentHashMap<Long, java.util.Set<Long>>();

    /** Puts a package (a zip of a profile and its GIFs) in the shop; its file is downloaded by its token. */
    public static void addEmoticonPackage(long id, String name, byte[] zip) {
        String token = "emopkg-" + id;
        instance.files.put(token, zip);
        instance.emoticonPackages.put(id, new String[] {name, token});
    }

    /** Creates an account (as the registration endpoint does) and returns its user id. */
    public static long addUser(String mobile, String password) {
        return instance.createUser(mobile, hash(password));
    }

    /** The image-text messages each public account sent last (MessageBroker.getImageTextBody bodies), and when. */
    final Map<Long, CinBody[]> lastImageText = new ConcurrentHashMap<Long, CinBody[]>();
    final Map<Long, Long> lastImageTextTime = new ConcurrentHashMap<Long, Long>();

    /**
     * A public account sends a message (method 31, as the platform pushes it) of the given type to a user, unless
     * the user turned its messages off; an image-text is kept as the account's last.
     */
    public static void sendAsPublicAccount(long publicId, long uid, byte type, CinBody... bodies) {
        if (type == MessageBroker.TYPE_PUBLIC_IMAGETEXT) {
            instance.lastImageText.put(publicId, bodies);
            instance.lastImageTextTime.put(publicId, System.currentTimeMillis());
        }
        User to = instance.users.get(uid);
        if (to != null && to.publicMuted.contains(publicId)) {
            return;
        }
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
                reply(ex, 200, webAuthorize(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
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
                    answer = register(text(q.get("id")), b64(q.get("rd")));
                    break;
                case "/abclogon":
                case "/logonbankuser":
                    answer = signKeyLogon(q.get("signkey"));
                    break;
                case "/checkAuthenticationForMMSP":
                    answer = signKeyLogon(q.get("key"));
                    break;
                case "/logonbankuserbypwd":
                    answer = checkPwd(text(q.get("na")), hash(text(q.get("pwd"))));
                    break;
                case "/checkacount":
                    answer = uidByMobile.containsKey(text(q.get("na"))) ? response(OK) : failure(NOT_AVAILABLE, "no such account");
                    break;
                case "/getpiccode":
                case "/getrandompiccode":
                    answer = picCode();
                    break;
                case "/checkgetrandompiccode":
                    answer = takePicCode(text(q.get("pid")), text(q.get("pc")))
                            ? response(OK) : failure(NOT_AVAILABLE, "wrong picture code");
                    break;
                case "/getrandomcodeforregister":
                case "/getrandomcodeforchangepwd":
                case "/getrandomcodeforbankregister":
                case "/getrandomcodeforforget":
                    answer = smsCode(path, text(q.containsKey("na") ? q.get("na") : q.get("id")), q);
                    break;
                case "/resetpwd":
                case "/resetpwdbyforget":
                    answer = resetPwd(text(q.containsKey("na") ? q.get("na") : q.get("id")),
                            b64(q.get(path.equals("/resetpwd") ? "rd" : "id")),
                            path.equals("/resetpwd") ? b64(q.get("p")) : hash(text(q.get("pwd"))));
                    break;
                case "/verifyidamid":
                case "/createidamid":
                case "/registeruserbyidamid":
                case "/sendidamotp":
                case "/resetidampwd":
                case "/bindidamid":
                case "/getpublickeyforidam":
                    answer = idam(path, text(q.get("id")), q);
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
        // 18: version of the region list; 23: each region registration is open to (the client disables the others)
        m.addHeader(new CinHeader((byte) 18, regionVersion));
        for (String region : activeRegions) {
            m.addHeader(new CinHeader((byte) 23, region));
        }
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
        if (pwdHash == null || !(Arrays.equals(u.pwdHash, pwdHash) || takeCode("sms:" + mobile, null, pwdHash))) {
            return failure(NOT_AVAILABLE, "wrong password");
        }
        return accountOk(u);
    }

    /**
     * The sign key is a push token the backend issued to a logged-on app user (BackendServer.userOfPushToken); each
     * app user has one IM account, whatever token this logon carries.
     */
    private CinMessage signKeyLogon(String signKey) {
        String appUser = signKey == null ? null : standin.backend.BackendServer.userOfPushToken(signKey);
        if (appUser == null) {
            return failure(NOT_AVAILABLE, "sign key not issued");
        }
        long uid = createUser("app:" + appUser, null);
        return accountOk(users.get(uid));
    }

    // ---- HTTP: codes (printed, as the backend prints its SMS codes), passwords and IDAM ids ------------

    /** Codes issued: "sms:<account>" / "otp:<idam id>" -> {code, millis}; pictures: id -> code. */
    final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
    final Map<String, String> pictures = new ConcurrentHashMap<String, String>();
    /** IDAM ids -> {the account (its user id), the mobile the OTPs go to (null: registered without one)}. */
    final Map<String, Object[]> idamIds = new ConcurrentHashMap<String, Object[]>();
    private java.security.KeyPair idamKey;
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    /** The last code issued under key ("sms:<account>", "otp:<idam id>"), or null. */
    public static String lastCode(String key) {
        String[] c = instance.codes.get(key);
        return c == null ? null : c[0];
    }

    /** The code shown in the picture with this id, or null. */
    public static String pictureCode(String picId) {
        return instance.pictures.get(picId);
    }

    private String issueCode(String key, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[imserver] code to " + to + ": " + code);
        return code;
    }

    /** True once for the code last issued under key within its lifetime; hashed: as MD5(MD5(code + DOMAIN)). */
    private boolean takeCode(String key, String code, byte[] hashed) {
        String[] issued = codes.get(key);
        if (issued == null || System.currentTimeMillis() - Long.parseLong(issued[1]) > CODE_LIFETIME_MS
                || (code != null ? !issued[0].equals(code) : hashed == null || !Arrays.equals(hash(issued[0]), hashed))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** A picture code: 1 its id, 2 a token, body the picture (PNG). */
    private CinMessage picCode() {
        String id = CinHelper.getHexUUID();
        String token = CinHelper.getHexUUID();
        String code = String.format("%04d", random.nextInt(10000));
        pictures.put(id, code);
        System.out.println("[imserver] picture code " + id + ": " + code);
        CinMessage m = response(OK);
        m.addHeader(new CinHeader((byte) 1, id));
        m.addHeader(new CinHeader((byte) 2, token));
        m.addBody(new CinBody(digits(code)));
        return m;
    }

    /** True once for the code shown in the picture with this id (checkgetrandompiccode's id is the account). */
    private boolean takePicCode(String id, String code) {
        return id != null && code != null && pictures.remove(id, code);
    }

    /**
     * An SMS code to an account: to register or log on (checkpwd takes it as the password), to change or reset the
     * password (registered accounts only).
     * A picture code given (pid, pc) must be right (-127, GetSmsCodeHandler.onPicCodeCheckError); none is asked
     * for (-122), as the SDK's SMS calls (RegApi.GetSMSImpl) leave onNeedVerifycation empty. A new code replaces
     * the last. 23: the account's name.
     */
    private CinMessage smsCode(String path, String account, Map<String, String> q) {
        if (account == null || account.isEmpty()) {
            return failure(FAILED, "no account");
        }
        if (!path.contains("register") && !uidByMobile.containsKey(account)) {
            return failure(FAILED, "account not registered");
        }
        if (q.containsKey("pid") && !takePicCode(text(q.get("pid")), text(q.get("pc")))) {
            return failure(NOT_AVAILABLE, "wrong picture code");
        }
        issueCode("sms:" + account, account);
        CinMessage m = response(OK);
        Long uid = uidByMobile.get(account);
        if (uid != null) {
            m.addHeader(new CinHeader((byte) 23, users.get(uid).name));
        }
        return m;
    }

    /** Registration by the SMS code the account was sent (rd: MD5(MD5(code + DOMAIN)), RegisterWorker.checkSms). */
    private CinMessage register(String account, byte[] rd) {
        if (account == null || !takeCode("sms:" + account, null, rd)) {
            return failure(NOT_AVAILABLE, "wrong SMS code");
        }
        return accountOk(users.get(createUser(account, null)));
    }

    /** A new password hash for an account that proves its old password or an SMS code it was sent (both hashed). */
    private CinMessage resetPwd(String account, byte[] proof, byte[] newHash) {
        Long uid = account == null ? null : uidByMobile.get(account);
        if (uid == null) {
            return failure(FAILED, "account not registered");
        }
        User u = users.get(uid);
        if (newHash == null || proof == null
                || !(Arrays.equals(proof, u.pwdHash) || takeCode("sms:" + account, null, proof))) {
            return failure(NOT_AVAILABLE, "wrong password or code");
        }
        u.pwdHash = newHash;
        return response(OK);
    }

    /**
     * IDAM ids (IdamWorker): verify (free?), create (for a mobile; an OTP is sent), register (with a password;
     * a picture code given must be right), sendidamotp (18 a session), resetidampwd (the OTP proves it; activates),
     * bindidamid (to the account whose session token it names, with the OTP), getpublickeyforidam (body: RSA key).
     * Created and registered ids answer 1 the account, 7 the domain, 8 the account's URI, 11 its points.
     */
    private synchronized CinMessage idam(String path, String id, Map<String, String> q) {
        if (id == null || id.isEmpty()) {
            return failure(FAILED, "no IDAM id");
        }
        Object[] known = idamIds.get(id);
        if (path.equals("/getpublickeyforidam")) {
            try {
                if (idamKey == null) {
                    idamKey = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
                }
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            CinMessage m = response(OK);
            m.addBody(new CinBody(idamKey.getPublic().getEncoded()));
            return m;
        }
        if (path.equals("/verifyidamid") || path.equals("/createidamid") || path.equals("/registeruserbyidamid")) {
            if (known != null) {
                return failure(NOT_AVAILABLE, "IDAM id taken");
            }
            if (path.equals("/verifyidamid")) {
                return response(OK);
            }
            if (q.containsKey("pid") && !takePicCode(text(q.get("pid")), text(q.get("pc")))) {
                return failure(NOT_AVAILABLE, "wrong picture code");
            }
            boolean create = path.equals("/createidamid");
            String mobile = create ? text(q.get("mo")) : null;
            if (create && (mobile == null || mobile.isEmpty())) {
                return failure(FAILED, "no mobile");
            }
            long uid = createUser(create ? mobile : "idam:" + id, create ? null : hash(text(q.get("pwd"))));
            if (!create && q.containsKey("na")) {
                users.get(uid).name = text(q.get("na"));
            }
            idamIds.put(id, new Object[]{uid, mobile});
            if (create) {
                issueCode("otp:" + id, mobile);
            }
            CinMessage m = response(OK);
            m.addHeader(new CinHeader((byte) 1, uid));
            m.addHeader(new CinHeader((byte) 7, DOMAIN));
            m.addHeader(new CinHeader((byte) 8, "idam:" + id + "@" + DOMAIN));
            m.addHeader(new CinHeader((byte) 11, 0L));
            return m;
        }
        if (known == null) {
            return failure(FAILED, "no such IDAM id");
        }
        if (path.equals("/sendidamotp")) {
            issueCode("otp:" + id, known[1] == null ? id : (String) known[1]);
            CinMessage m = response(OK);
            m.addHeader(new CinHeader((byte) 18, CinHelper.getHexUUID()));
            return m;
        }
        String otp = path.equals("/bindidamid") ? text(q.get("pwd")) : text(q.get("otp"));
        if (path.equals("/bindidamid")) {
            User u = users.get(Long.parseLong(q.get("uid")));
            if (u == null || u.token == null || !Arrays.equals(u.token, b64(q.get("token")))) {
                return failure(NOT_AVAILABLE, "not logged on");
            }
            if (!takeCode("otp:" + id, otp, null)) {
                return failure(NOT_AVAILABLE, "wrong OTP");
            }
            known[0] = u.uid;
            return response(OK);
        }
        if (!takeCode("otp:" + id, otp, null)) {
            return failure(NOT_AVAILABLE, "wrong OTP");
        }
        users.get((Long) known[0]).pwdHash = hash(new String(b64(q.get("pwd")), StandardCharsets.UTF_8));
        return response(OK);
    }

    /** The digits of a code as a PNG, drawn as seven segments (no fonts needed). */
    static byte[] digits(String code) {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int w = 24, h = 40, gap = 8, t = 4;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(gap + code.length() * (w + gap), h + 2 * gap,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < code.length(); i++) {
            int bits = segments[code.charAt(i) - '0'];
            int x = gap + i * (w + gap);
            int[][] rects = {{x, gap, w, t}, {x + w - t, gap, t, h / 2}, {x + w - t, gap + h / 2, t, h / 2},
                    {x, gap + h - t, w, t}, {x, gap + h / 2, t, h / 2}, {x, gap, t, h / 2}, {x, gap + h / 2 - t / 2, w, t}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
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
        byte[] body = ex.getRequestBody().readAllBytes();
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
            send(sealed(req));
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
                case 82:
                    numberService(req);
                    break;
                case 30:
                    publicService(req);
                    break;
                case 98:
                    socialService(req);
                    break;
                case 9:
                    orgService(req);
                    break;
                case 64:
                    enterpriseService(req);
                    break;
                case 28:
                    rtmService(req);
                    break;
                case 27:
                    emoticonShopService(req);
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
                case 26:
                    phoneBookService(req);
                    break;
                case 0x57:
                    modifyPassword(req);
                    break;
                case 91:
                    webImAccredit(req);
                    break;
                case 10:
                case 12:
                    relayToPeer(req);
                    break;
                case 11:
                    // AskBroker: when the user in 2 last logged on (12, in minutes)
                    User asked = users.get(req.getHeader((byte) 2).getInt64());
                    if (asked == null || asked.lastLogon == 0) {
                        failure(req, "never logged on");
                    } else {
                        reply(req, OK, new CinHeader((byte) 12, asked.lastLogon / 60000));
                    }
                    break;
                case 25:
                case 111:
                    // reports (ReportBroker) and user actions (UploadUserActionBroker): kept
                    reports.add(req);
                    reply(req, OK);
                    break;
                default:
                    // conferences (80, 81: a telephone bridge), e-mail notices (86) and the rest: not served here
                    failure(req, "method " + method + " not served");
                    break;
            }
        }

        /** A user-defined notice (10/0x6f, UploadUserActionBroker) or typing (12, MessageBroker.typing) to the user in To. */
        private void relayToPeer(CinRequest req) {
            long peer = req.To == null ? 0 : req.To.getInt64();
            if (!users.containsKey(peer)) {
                failure(req, "no such user");
                return;
            }
            reply(req, OK);
            CinRequest push = new CinRequest(req.getMethod());
            if (req.Event != null) {
                push.addHeader(req.Event.clone());
            }
            push.addHeader(new CinHeader((byte) 1, user.uid));
            push.addHeader(new CinHeader((byte) 2, peer));
            for (CinBody b : req.getBodys()) {
                push.addBody(b);
            }
            deliver(peer, push);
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
                System.out.println("[imserver] " + u.name + " (" + u.uid + ") logged on");
                u.lastLogon = System.currentTimeMillis();
                Conn previous = online.put(u.uid, this);
                if (previous != null && previous != this) {
                    CinRequest kick = new CinRequest((byte) 7);
                    kick.addHeader(new CinHeader((byte) 13, 3L));
                    kick.addBody(new CinBody("logged on from another device"));
                    previous.push(kick);
                    previous.close();
                }
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 12, 30000L));
                r.addHeader(new CinHeader((byte) 9, randomBytes(16)));
                r.addHeader(new CinHeader((byte) 11, random.nextInt(Integer.MAX_VALUE)));
                // LogonBroker: 6 phone book version, 8 and 9 the switches and their version, 10 and 11 do-not-disturb
                CinMessage settings = new CinMessage((byte) 1);
                synchronized (u) {
                    settings.addHeader(new CinHeader((byte) 6, u.phoneBookVersion));
                    // PhoneBookRunner.getInfoFromServer hands 5 to SysContactObserver.startDownload as the phone book's version
                    settings.addHeader(new CinHeader((byte) 5, u.phoneBookVersion));
                    settings.addHeader(new CinHeader((byte) 8, u.switches));
                    settings.addHeader(new CinHeader((byte) 9, u.switchVersion));
                    settings.addHeader(new CinHeader((byte) 10, u.dndStart));
                    settings.addHeader(new CinHeader((byte) 11, u.dndInterval));
                }
                r.addBody(new CinBody(settings.toBytes()));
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
                // header 19 of the request is the client's state (foreground/background), not an interval; a connection
                // that has not logged on yet is alive as well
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
                if (orgs.containsKey(peer)) {
                    // a message in an organization's session goes to its members as a group message
                    Org o = orgs.get(peer);
                    routeToMembers(req, peer, o.members.contains(user.uid) ? new ArrayList<Long>(o.members) : null);
                    return;
                }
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
                            r.addBody(new CinBody(sealed(m).toBytes()));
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
            } else if (event == 11) {
                // clear records (SettingMsgAndPaws.clearRecord): all of this user's stored history
                synchronized (user) {
                    user.history.clear();
                }
                reply(req, OK);
            } else {
                reply(req, OK);
            }
        }

        /**
         * Copies id, type, status, channel and bodies. An encrypted body (IV in 0x1C) is keyed with the sender's
         * token: it is kept decrypted, and each delivery encrypts it with the token its recipient holds then (sealed),
         * as credentials are issued afresh at each logon and the offline store and history outlive them.
         */
        private void copyContent(CinRequest from, CinRequest to) {
            for (CinHeader h : from.getHeaders()) {
                byte t = h.getType();
                if (t == 5 || t == 0x0A || t == 0x12 || t == 0x13 || t == 0x1C || t == 0x21) {
                    to.addHeader(h.clone());
                }
            }
            for (int i = 0; i < from.getBodys().size(); i++) {
                CinBody b = from.getBodys().get(i);
                if (encrypted(from, i)) {
                    byte[] plain = CinHelper.getDecodeToken(b.getValue(), user.token, from.getHeader((byte) 0x1C).getValue(),
                            MessageBroker.checkMsgEncType(from));
                    if (plain != null) {
                        b = new CinBody(plain);
                    }
                }
                to.addBody(b);
            }
        }

        /** MessageBroker encrypts body 0 of a message with an IV (0x1C), and body 1 of an @-text. */
        private boolean encrypted(CinMessage m, int body) {
            long type = m.containsHeader((byte) 0x0A) ? m.getHeader((byte) 0x0A).getInt64() : MessageBroker.TYPE_TEXT;
            return m.containsHeader((byte) 0x1C) && (body == 0
                    || (body == 1 && (type == MessageBroker.TYPE_TEXT_AT || type == MessageBroker.TYPE_TEXT_AT_ALL)));
        }

        /** A stored message as this connection's user gets it: its encrypted bodies keyed with the user's token. */
        private CinRequest sealed(CinRequest m) {
            if (!m.containsHeader((byte) 0x1C)) {
                return m;
            }
            CinRequest out = new CinRequest(m.getMethod());
            for (CinHeader h : m.getHeaders()) {
                out.addHeader(h);
            }
            for (int i = 0; i < m.getBodys().size(); i++) {
                out.addBody(!encrypted(m, i) ? m.getBodys().get(i) : new CinBody(CinHelper.getEncodeToken(
                        m.getBodys().get(i).getValue(), user.token, m.getHeader((byte) 0x1C).getValue(),
                        MessageBroker.checkMsgEncType(m))));
            }
            return out;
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

        // -- real-time media (method 28, RtmBroker): 1 create (10 solo/multi, 19 media type; reply 18 session id, 7 media
        // relay "ip:port"), 2 invite (pushed with the session's 10 and 19; callees in 22; unknown users are named in 22 of the reply, none known -> 0x81), 7 enter (accept), 3 quit
        // (10 = 1 ends the session), 4 session info, 0x0d busy (to To: reject); the others go to the other members.
        // Pushes carry what the acting user sent, with From = that user (CinRequestReceiveHandler.rtm).

        private void rtmService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            if (event == 1) {
                Rtm s = new Rtm();
                s.service = req.containsHeader((byte) 19) ? req.getHeader((byte) 19).getInt64() : 1;
                s.type = req.containsHeader((byte) 10) ? req.getHeader((byte) 10).getInt64() : 1;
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
                    push.addHeader(new CinHeader((byte) 10, s.type));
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
            routeToMembers(req, req.To.getInt64(), g == null || !g.members.contains(user.uid) ? null
                    : new ArrayList<Long>(g.members));
        }

        /** A message to a group or organization (id) goes to its other members (none: the sender is no member). */
        private void routeToMembers(CinRequest req, long id, List<Long> members) {
            if (members == null) {
                reply(req, NOT_AVAILABLE);
                return;
            }
            long seq = nextSeq.getAndIncrement();
            long time = System.currentTimeMillis();
            reply(req, OK, new CinHeader((byte) 6, time), new CinHeader((byte) 21, seq));
            for (long member : members) {
                if (member == user.uid) {
                    continue;
                }
                CinRequest push = new CinRequest((byte) 0x11);
                push.addHeader(new CinHeader((byte) 13, 1L));
                push.addHeader(new CinHeader((byte) 1, id));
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
                // GroupWorker.onCreateGroupOk reads 18 as the group id, 19 as its size limit and 21 as its version; 23 names
                // the requested members that were not added (the worker maps the others)
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 18, g.id));
                r.addHeader(new CinHeader((byte) 19, GROUP_MAX_MEMBERS));
                r.addHeader(new CinHeader((byte) 21, g.version));
                groups.put(g.id, g);
                for (CinHeader h : req.getHeaders((byte) 22)) {
                    if (users.containsKey(h.getInt64())) {
                        g.members.add(h.getInt64());
                    } else {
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
            if (event == 8) {
                enterGroup(req, g);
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
                // 23 names the invitees not added (GroupWorker.onInviteOk maps the others)
                CinResponse r = new CinResponse(req, OK);
                List<Long> added = new ArrayList<Long>();
                List<Long> before = new ArrayList<Long>(g.members);
                for (long uid : invited) {
                    if (users.containsKey(uid) && g.members.add(uid)) {
                        added.add(uid);
                    } else {
                        r.addHeader(new CinHeader((byte) 23, uid));
                    }
                }
                g.version++;
                send(r);
                for (long uid : added) {
                    notifyJoined(g, uid);
                }
                notifyBuddyUpdate(g, before, user.uid, added, true);
            } else if (event == 3) {
                long leaving = user.uid;
                if (req.getBody() != null) {
                    CinMessage m = com.dalnetix.cintransaction.cinmessage.CinMessageReader.parse(req.getBody().getValue());
                    if (m == null || g.owner != user.uid) {
                        reply(req, NOT_AVAILABLE);
                        return;
                    }
                    leaving = m.getHeader((byte) 1).getInt64();
                    if (!g.members.contains(leaving)) {
                        failure(req, "not a member");
                        return;
                    }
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
                    // a body names the members removed; without one, 18 quit (CinClientEventImpl.onGroupBuddyLeave)
                    if (leaving != user.uid) {
                        CinMessage gone = new CinMessage((byte) 16);
                        gone.addHeader(new CinHeader((byte) 1, leaving));
                        gone.addHeader(new CinHeader((byte) 2, users.get(leaving).name));
                        push.addBody(new CinBody(gone.toBytes()));
                    }
                    deliver(m, push);
                }
            } else if (event == 7) {
                // Groups.get_group_detail_from_server: 23 name, 19 member count, 22 each member
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 23, g.name));
                r.addHeader(new CinHeader((byte) 19, g.members.size()));
                for (long m : g.members) {
                    r.addHeader(new CinHeader((byte) 22, m));
                }
                send(r);
            } else if (event == 4) {
                // GroupWorker.onInitOk: 19 size limit, 22 creator, 10 the user's message setting, 21 version, 7 intro
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 23, g.name));
                r.addHeader(new CinHeader((byte) 19, GROUP_MAX_MEMBERS));
                r.addHeader(new CinHeader((byte) 22, g.owner));
                r.addHeader(new CinHeader((byte) 21, g.version));
                r.addHeader(new CinHeader((byte) 10, g.msgSet.getOrDefault(user.uid, 1)));
                r.addHeader(new CinHeader((byte) 7, g.intro));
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
                if (req.containsHeader((byte) 7)) {
                    g.intro = req.getHeader((byte) 7).getString();
                }
                g.version++;
                reply(req, OK, new CinHeader((byte) 21, g.version));
                // group.info.changed to every member, the renamer too (its own store learns the name only so):
                // 18 who, 23 the new name, 22 the name the renamer gave (updateGroupInfo's 22), 7 the intro
                String by = req.containsHeader((byte) 22) ? req.getHeader((byte) 22).getString() : user.name;
                for (long m : g.members) {
                    CinRequest push = new CinRequest((byte) 16);
                    push.addHeader(new CinHeader((byte) 13, 0x11L));
                    push.addHeader(new CinHeader((byte) 1, g.id));
                    push.addHeader(new CinHeader((byte) 2, m));
                    push.addHeader(new CinHeader((byte) 18, user.uid));
                    push.addHeader(new CinHeader((byte) 23, g.name));
                    push.addHeader(new CinHeader((byte) 22, by));
                    push.addHeader(new CinHeader((byte) 21, g.version));
                    push.addHeader(new CinHeader((byte) 19, GROUP_MAX_MEMBERS));
                    push.addHeader(new CinHeader((byte) 7, g.intro));
                    deliver(m, push);
                }
            } else if (event == 6) {
                g.msgSet.put(user.uid, req.containsHeader((byte) 7) ? (int) req.getHeader((byte) 7).getInt64() : 1);
                reply(req, OK);
            } else if (event == 53) {
                changeGroupAdmin(req, g);
            } else {
                reply(req, OK);
            }
        }

        /** Entering a group (GroupBroker.enterGroup, by its QR code): 10 names the member who shared it. */
        private void enterGroup(CinRequest req, Group g) {
            if (g == null) {
                reply(req, NOT_AVAILABLE);
                return;
            }
            List<Long> before = new ArrayList<Long>(g.members);
            boolean added = g.members.add(user.uid);
            if (added) {
                g.version++;
            }
            reply(req, OK);
            long sharer = req.containsHeader((byte) 10) ? req.getHeader((byte) 10).getInt64() : 0;
            if (added) {
                notifyBuddyUpdate(g, before, before.contains(sharer) ? sharer : user.uid,
                        java.util.Collections.singletonList(user.uid), false);
            }
        }

        /** The creator hands the group over (event 53: 18 the new creator); the reply names the group in 2. */
        private void changeGroupAdmin(CinRequest req, Group g) {
            long next = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getInt64() : 0;
            if (g.owner != user.uid || !g.members.contains(next)) {
                failure(req, "only the creator can hand the group to a member");
                return;
            }
            g.owner = next;
            g.version++;
            reply(req, OK, new CinHeader((byte) 2, g.id));
            // CreaterChangedNotify (0x16) to the others: 18 the new creator, 10 the kind, 21 the version
            for (long m : g.members) {
                if (m == user.uid) {
                    continue;
                }
                CinRequest push = new CinRequest((byte) 16);
                push.addHeader(new CinHeader((byte) 13, 0x16L));
                push.addHeader(new CinHeader((byte) 1, g.id));
                push.addHeader(new CinHeader((byte) 2, m));
                push.addHeader(new CinHeader((byte) 18, next));
                push.addHeader(new CinHeader((byte) 10, 0L));
                push.addHeader(new CinHeader((byte) 21, g.version));
                deliver(m, push);
            }
        }

        /**
         * group.buddy.update (0x12) to the members told: who brought them in (18, 23), 10 = 1 by invitation, 0 by the
         * group's QR code, a body per new member (1 id, 2 name).
         */
        private void notifyBuddyUpdate(Group g, List<Long> told, long source, List<Long> added, boolean invited) {
            if (added.isEmpty()) {
                return;
            }
            for (long m : told) {
                if (m == user.uid) {
                    continue;
                }
                CinRequest push = new CinRequest((byte) 16);
                push.addHeader(new CinHeader((byte) 13, 0x12L));
                push.addHeader(new CinHeader((byte) 1, g.id));
                push.addHeader(new CinHeader((byte) 2, m));
                push.addHeader(new CinHeader((byte) 21, g.version));
                push.addHeader(new CinHeader((byte) 18, source));
                push.addHeader(new CinHeader((byte) 23, users.get(source).name));
                push.addHeader(new CinHeader((byte) 10, invited ? 1L : 0L));
                for (long uid : added) {
                    CinMessage buddy = new CinMessage((byte) 16);
                    buddy.addHeader(new CinHeader((byte) 1, uid));
                    buddy.addHeader(new CinHeader((byte) 2, users.get(uid).name));
                    push.addBody(new CinBody(buddy.toBytes()));
                }
                deliver(m, push);
            }
        }

        private void notifyJoined(Group g, long member) {
            CinRequest push = new CinRequest((byte) 16);
            push.addHeader(new CinHeader((byte) 13, 0x10L));
            push.addHeader(new CinHeader((byte) 1, g.id));
            push.addHeader(new CinHeader((byte) 2, member));
            // CinClientEventImpl.onGroupJoined stores 23 as the group's name and 19 as its size limit; 22 names who added
            push.addHeader(new CinHeader((byte) 18, member));
            push.addHeader(new CinHeader((byte) 23, g.name));
            push.addHeader(new CinHeader((byte) 22, user.name));
            push.addHeader(new CinHeader((byte) 19, GROUP_MAX_MEMBERS));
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
                // a confirm ends each batch of packets (UploadBaseEntity: 5 of 8 KB); the file is kept once whole
                Upload up = uploads.get(sid);
                if (up == null || (up.size >= 0 && up.size < up.data.size())) {
                    reply(req, NOT_AVAILABLE);
                    return;
                }
                if (up.size < 0 || up.size == up.data.size()) {
                    uploads.remove(sid);
                    files.put(sid, up.data.toByteArray());
                }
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
            if (req.getMethod() == 15 && event == 6) {
                enterpriseIds(req);
                return;
            }
            if (req.getMethod() == 15 && (event == 4 || event == 5)) {
                onlineStatus(req, event);
                return;
            }
            if (req.getMethod() == 15) {
                // take card (1): the user in To, 21 the version the asker holds (same version: no body);
                // take many cards (3): the users in headers 22. 21 of the reply: the card's version.
                List<CinHeader> asked = req.getHeaders(event == 3 ? (byte) 22 : (byte) 2);
                User one = event == 3 ? null : asked.isEmpty() ? user : users.get(asked.get(0).getInt64());
                if (event != 3 && one == null) {
                    failure(req, "no such user");
                    return;
                }
                CinResponse r = new CinResponse(req, OK);
                r.addHeader(new CinHeader((byte) 21, one == null ? System.currentTimeMillis() : one.cardVersion));
                long held = req.containsHeader((byte) 21) ? req.getHeader((byte) 21).getInt64() : 0;
                if (one != null && held != one.cardVersion) {
                    r.addBody(new CinBody(card(one).toBytes()));
                }
                for (CinHeader h : event == 3 ? asked : new ArrayList<CinHeader>()) {
                    User u = users.get(h.getInt64());
                    if (u != null) {
                        r.addBody(new CinBody(card(u).toBytes()));
                    }
                }
                send(r);
                return;
            }
            if (event >= 8 && event <= 10 || event == 17) {
                cardService(req, event);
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
            if (event == 5) {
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
            } else {
                serviceSetting(req, event);
                return;
            }
            reply(req, OK);
        }

        /**
         * Settings and services (ServiceBroker, method 1): 33 do-not-disturb (10 on, 6 start, 12 interval), 37 social
         * notices (body: 10 kind, 18 on), 38 last seen and 39 preview (19 on), each kept for the logon reply; 3 and 4
         * invitations by e-mail (25) or SMS (11), printed as the codes are; 64 the free SMS quota (18) and SMS sent
         * (22); 7 the users of phone numbers; 70 the user's sign key (18).
         */
        private void serviceSetting(CinRequest req, long event) {
            CinResponse r = new CinResponse(req, OK);
            synchronized (user) {
                if (event == 33) {
                    boolean on = req.containsHeader((byte) 10) && req.getHeader((byte) 10).getInt64() == 1;
                    user.dndStart = on ? req.getHeader((byte) 6).getInt64() : 0;
                    // ServiceWorker.onSetDndOk keeps 12 as the interval (hours, NewsAlertManager)
                    user.dndInterval = on ? req.getHeader((byte) 12).getInt64() : 0;
                } else if (event >= 37 && event <= 39) {
                    CinMessage set = event == 37 ? CinHelper.parseMsgFromBody(req.getBody()) : req;
                    long bit = event == 39 ? 8 : event == 38 ? 7 : set.getHeader((byte) 10).getInt64() == 1 ? 5 : 6;
                    boolean on = set.getHeader(event == 37 ? (byte) 18 : (byte) 19).getInt64() == 1;
                    user.switches = on ? user.switches | (1L << bit) : user.switches & ~(1L << bit);
                    user.switchVersion++;
                } else if (event == 3 || event == 4) {
                    if (event == 4 && user.invitesSent >= FREE_SMS_QUOTA) {
                        failure(req, "free SMS quota used up");
                        return;
                    }
                    String to = req.getHeader(event == 3 ? (byte) 25 : (byte) 11).getString();
                    System.out.println("[imserver] invitation to " + to + " from " + user.name);
                    if (event == 4) {
                        user.invitesSent++;
                    }
                } else if (event == 64) {
                    r.addHeader(new CinHeader((byte) 18, FREE_SMS_QUOTA));
                    r.addHeader(new CinHeader((byte) 22, user.invitesSent));
                } else if (event == 7) {
                    // GetUserIdBroker: each body names a number (1); the answer adds its user (2, 0: none) and 3 = 1
                    for (CinBody b : req.getBodys()) {
                        CinMessage asked = CinHelper.parseMsgFromBody(b);
                        Long uid = uidByMobile.get(asked.getHeader((byte) 1).getString());
                        CinMessage m = new CinMessage((byte) 1);
                        m.addHeader(asked.getHeader((byte) 1));
                        m.addHeader(new CinHeader((byte) 2, uid == null ? 0L : uid));
                        m.addHeader(new CinHeader((byte) 3, 1L));
                        r.addBody(new CinBody(m.toBytes()));
                    }
                } else if (event == 70) {
                    if (user.signKey == null) {
                        user.signKey = CinHelper.getHexUUID();
                    }
                    r.addHeader(new CinHeader((byte) 18, user.signKey));
                } else {
                    failure(req, "event " + event + " not served");
                    return;
                }
            }
            send(r);
        }

        /**
         * Phone book (method 26, PhoneBookBroker): 1 upload (21 the version the client holds, else -127; bodies:
         * 1 action (1 add, 0 remove), 2 md5, body the contact; reply 21 the new version), 2 download (21 the client's
         * version: 0 all entries (reply 18 = 1; bodies 3 md5, body the contact), else the changes since (18 = 0;
         * bodies 1 action, 3 md5, body)). Manual backups (ManualPhoneBookBroker): 5 upload (10 ends the backup;
         * bodies 1 md5, body), 6 the backups (bodies 1 version, 2 time, 3 count), 7 one backup by its time (22; reply
         * 19 its count, bodies as uploaded). Favourite contacts (FavoriteContactBroker): 3 upload, 4 download.
         */
        private void phoneBookService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            CinResponse r = new CinResponse(req, OK);
            synchronized (user) {
                if (event == 1) {
                    long held = req.containsHeader((byte) 21) ? req.getHeader((byte) 21).getInt64() : 0;
                    if (held != user.phoneBookVersion) {
                        failure(req, "the phone book changed: download it first");
                        return;
                    }
                    long version = ++user.phoneBookVersion;
                    for (CinBody b : req.getBodys()) {
                        CinMessage m = CinHelper.parseMsgFromBody(b);
                        // PhoneBookBroker.getUploadAddBody puts the md5 in 1 and no action
                        boolean add = !m.containsHeader((byte) 2) || m.getHeader((byte) 1).getValue()[0] == 1;
                        byte[] md5 = m.getHeader(m.containsHeader((byte) 2) ? (byte) 2 : (byte) 1).getValue();
                        if (add) {
                            user.phoneBook.add(new Object[]{md5, m.getBody().getValue(), version, false});
                            continue;
                        }
                        for (Object[] e : user.phoneBook) {
                            if (!(Boolean) e[3] && Arrays.equals((byte[]) e[0], md5)) {
                                e[2] = version;
                                e[3] = true;
                                break;
                            }
                        }
                    }
                    r.addHeader(new CinHeader((byte) 21, version));
                } else if (event == 2) {
                    long since = req.containsHeader((byte) 21) ? req.getHeader((byte) 21).getInt64() : 0;
                    r.addHeader(new CinHeader((byte) 18, since == 0 ? 1L : 0L));
                    r.addHeader(new CinHeader((byte) 21, user.phoneBookVersion));
                    for (Object[] e : user.phoneBook) {
                        if (since == 0 ? (Boolean) e[3] : (Long) e[2] <= since) {
                            continue;
                        }
                        CinMessage m = new CinMessage((byte) 26);
                        if (since > 0) {
                            m.addHeader(new CinHeader((byte) 1, (Boolean) e[3] ? (byte) 0 : (byte) 1));
                        }
                        m.addHeader(new CinHeader((byte) 3, (byte[]) e[0]));
                        m.addBody(new CinBody((byte[]) e[1]));
                        r.addBody(new CinBody(m.toBytes()));
                    }
                } else if (event == 5 || event == 6) {
                    if (event == 5) {
                        user.backupPending.addAll(req.getBodys());
                        if (req.containsHeader((byte) 10)) {
                            user.backups.add(new Object[]{(long) user.backups.size() + 1, System.currentTimeMillis(),
                                    new ArrayList<CinBody>(user.backupPending)});
                            user.backupPending.clear();
                        }
                    }
                    for (Object[] b : user.backups) {
                        CinMessage m = new CinMessage((byte) 26);
                        m.addHeader(new CinHeader((byte) 1, (Long) b[0]));
                        m.addHeader(new CinHeader((byte) 2, (Long) b[1]));
                        m.addHeader(new CinHeader((byte) 3, (long) ((List<?>) b[2]).size()));
                        r.addBody(new CinBody(m.toBytes()));
                    }
                } else if (event == 7) {
                    long time = req.containsHeader((byte) 22) ? req.getHeader((byte) 22).getInt64() : 0;
                    Object[] backup = null;
                    for (Object[] b : user.backups) {
                        backup = (Long) b[1] == time ? b : backup;
                    }
                    if (backup == null) {
                        failure(req, "no such backup");
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    List<CinBody> entries = (List<CinBody>) backup[2];
                    r.addHeader(new CinHeader((byte) 19, (long) entries.size()));
                    for (CinBody b : entries) {
                        r.addBody(b);
                    }
                } else if (event == 3) {
                    user.favoriteContacts.clear();
                    user.favoriteContacts.addAll(req.getBodys());
                    r.addHeader(new CinHeader((byte) 21, ++user.favoriteContactsVersion));
                } else if (event == 4) {
                    for (CinBody b : user.favoriteContacts) {
                        r.addBody(b);
                    }
                } else {
                    // 9, 10, 29: phone books sent from a PC client, which does not exist here
                    failure(req, "no PC client");
                    return;
                }
            }
            send(r);
        }

        /** ModifyPasswordWorker (0x57): 8 the old password, 0x12 the new one. */
        private void modifyPassword(CinRequest req) {
            synchronized (user) {
                if (!req.containsHeader((byte) 8) || !req.containsHeader((byte) 0x12)
                        || !Arrays.equals(hash(req.getHeader((byte) 8).getString()), user.pwdHash)) {
                    failure(req, "wrong password");
                    return;
                }
                user.pwdHash = hash(req.getHeader((byte) 0x12).getString());
            }
            reply(req, OK);
        }

        /** WebIMBroker (91): the body is the message of a web login's QR code (1 its id); the web login is this user's. */
        private void webImAccredit(CinRequest req) {
            CinMessage code = req.getBody() == null ? null : CinHelper.parseMsgFromBody(req.getBody());
            String id = code == null || !code.containsHeader((byte) 1) ? "" : code.getHeader((byte) 1).getString();
            if (!webLogins.replace(id, 0L, user.uid)) {
                failure(req, "no such web login");
                return;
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

        /** A card as TUser.parseRcsCardFromServer reads it: 0x40 id, 0x41 number, 0x42 name, 0x46 avatar id, then what the user set. */
        private CinMessage card(User u) {
            synchronized (u) {
                CinMessage c = new CinMessage((byte) 1);
                c.addHeader(new CinHeader((byte) 0x40, u.uid));
                c.addHeader(new CinHeader((byte) 0x41, u.mobile));
                c.addHeader(new CinHeader((byte) 0x42, u.name));
                if (u.avatarId != null) {
                    c.addHeader(new CinHeader((byte) 0x46, u.avatarId));
                }
                for (CinHeader h : u.card.getHeaders()) {
                    c.addHeader(h);
                }
                return c;
            }
        }

        /**
         * Own card and avatar (CardBroker, method 1): 8 update card (body: a message of card headers; reply 21 the new
         * version), 9 avatar uploaded (21 file id, 22 size, body the thumbnail), 17 avatar deleted, 10 a user's avatar
         * thumbnail (To; reply body: 1 user, 2 file id, 3 size, body the thumbnail).
         */
        private void cardService(CinRequest req, long event) {
            if (event == 10) {
                User u = users.get(req.To == null ? 0 : req.To.getInt64());
                byte[] thumb = u == null ? null : u.avatarThumb;
                if (thumb == null) {
                    failure(req, "no avatar");
                    return;
                }
                CinMessage m = new CinMessage((byte) 1);
                synchronized (u) {
                    m.addHeader(new CinHeader((byte) 1, u.uid));
                    m.addHeader(new CinHeader((byte) 2, u.avatarId));
                    m.addHeader(new CinHeader((byte) 3, u.avatarSize));
                    m.addBody(new CinBody(u.avatarThumb));
                }
                CinResponse r = new CinResponse(req, OK);
                r.addBody(new CinBody(m.toBytes()));
                send(r);
                return;
            }
            synchronized (user) {
                if (event == 8) {
                    for (CinHeader h : CinHelper.parseMsgFromBody(req.getBody()).getHeaders()) {
                        if (h.getType() == 0x42) {
                            user.name = h.getString();
                        } else if (h.getType() != 0x40 && h.getType() != 0x41 && h.getType() != 0x46) {
                            user.card.removeHeaders(h.getType());
                            user.card.addHeader(h);
                        }
                    }
                } else if (event == 9) {
                    if (!req.containsHeader((byte) 21) || req.getBody() == null) {
                        failure(req, "no avatar");
                        return;
                    }
                    user.avatarId = req.getHeader((byte) 21).getString();
                    user.avatarSize = req.containsHeader((byte) 22) ? req.getHeader((byte) 22).getInt64() : 0;
                    user.avatarThumb = req.getBody().getValue();
                } else {
                    user.avatarId = null;
                    user.avatarThumb = null;
                }
                user.cardVersion++;
            }
            reply(req, OK, new CinHeader((byte) 21, user.cardVersion));
        }

        /**
         * Online status (OnlineStatusBroker, method 15): 4 sets the own status (19), told to the users who asked for it
         * (notify 10 event 16: 18 the user, 19 the status); 5 asks for the users in headers 22 (reply bodies: 1 user,
         * 2 status, 0 while not connected).
         */
        private void onlineStatus(CinRequest req, long event) {
            CinResponse r = new CinResponse(req, OK);
            if (event == 4) {
                List<Long> watchers;
                synchronized (user) {
                    user.status = req.getHeader((byte) 19).getValue()[0];
                    watchers = new ArrayList<Long>(user.statusWatchers);
                }
                send(r);
                for (long w : watchers) {
                    Conn c = online.get(w);
                    if (c != null && w != user.uid) {
                        CinRequest push = new CinRequest((byte) 10);
                        push.addHeader(new CinHeader((byte) 13, 16L));
                        push.addHeader(new CinHeader((byte) 1, user.uid));
                        push.addHeader(new CinHeader((byte) 2, w));
                        push.addHeader(new CinHeader((byte) 18, user.uid));
                        push.addHeader(new CinHeader((byte) 19, user.status));
                        c.push(push);
                    }
                }
                return;
            }
            for (CinHeader h : req.getHeaders((byte) 22)) {
                User u = users.get(h.getInt64());
                if (u == null) {
                    continue;
                }
                CinMessage m = new CinMessage((byte) 15);
                synchronized (u) {
                    u.statusWatchers.add(user.uid);
                    m.addHeader(new CinHeader((byte) 1, u.uid));
                    m.addHeader(new CinHeader((byte) 2, online.containsKey(u.uid) ? u.status : (byte) 0));
                }
                r.addBody(new CinBody(m.toBytes()));
            }
            send(r);
        }

        /** Numbers and ids (SDKIDToNumber, method 82): 2 the users of the numbers in 11, 3 the numbers of the ids in 18; one body (18 id, 11 number) per known user. */
        private void numberService(CinRequest req) {
            CinResponse r = new CinResponse(req, OK);
            boolean byNumber = req.Event != null && req.Event.getInt64() == 2;
            for (CinHeader h : req.getHeaders(byNumber ? (byte) 11 : (byte) 18)) {
                Long uid = byNumber ? uidByMobile.get(h.getString()) : Long.valueOf(h.getInt64());
                User u = uid == null ? null : users.get(uid);
                if (u != null) {
                    CinMessage m = new CinMessage((byte) 82);
                    m.addHeader(new CinHeader((byte) 18, u.uid));
                    m.addHeader(new CinHeader((byte) 11, u.mobile));
                    r.addBody(new CinBody(m.toBytes()));
                }
            }
            send(r);
        }

        // -- emoticon shop (method 27, EmoticonShopBroker): 1 list (bodies: 1 id, 3 version, 4 sequence), 2 info on the
        // ids in headers 18 (bodies: 1 id, 2 token, 3 version, 5 name, 8 size), 3 order (hdr 18), 4 ordered list, 5 ordered?

        private void emoticonShopService(CinRequest req) {
            long event = req.Event == null ? 0 : req.Event.getInt64();
            long id = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getInt64() : 0;
            java.util.Set<Long> ordered = emoticonOrders.computeIfAbsent(user.uid, k -> ConcurrentHashMap.newKeySet());
            if ((event == 3 || event == 5) && !emoticonPackages.containsKey(id)) {
                failure(req, "no such package");
                return;
            }
            if (event == 3 || event == 5) {
                if (event == 3) {
                    ordered.add(id);
                }
                reply(req, ordered.contains(id) ? OK : NOT_AVAILABLE);
                return;
            }
            CinResponse r = new CinResponse(req, OK);
            long sequence = 0;
            for (Map.Entry<Long, String[]> p : emoticonPackages.entrySet()) {
                boolean asked = false;
                for (CinHeader h : req.getHeaders()) {
                    asked |= h.getType() == 18 && h.getInt64() == p.getKey();
                }
                if ((event == 2 && !asked) || (event == 4 && !ordered.contains(p.getKey()))) {
                    continue;
                }
                CinMessage m = new CinMessage((byte) 27);
                m.addHeader(new CinHeader((byte) 1, p.getKey()));
                m.addHeader(new CinHeader((byte) 3, 1L));
                if (event == 1) {
                    m.addHeader(new CinHeader((byte) 4, ++sequence));
                } else {
                    m.addHeader(new CinHeader((byte) 2, p.getValue()[1]));
                }
                if (event == 2) {
                    m.addHeader(new CinHeader((byte) 5, p.getValue()[0]));
                    m.addHeader(new CinHeader((byte) 8, (long) files.get(p.getValue()[1]).length));
                }
                r.addBody(new CinBody(m.toBytes()));
            }
            send(r);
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
                publicEvent(req, event, publicId);
            }
        }

        /**
         * 6 receive (19 = 0) or not (1) the account's messages; 7 a menu click (18 its key): the account answers with
         * its last image-text, else with the item's title, as a message of its own (method 31); 16 accounts the user
         * does not follow (one body of bodies, 22 the next start); 17 the account's last image-text (a body per item:
         * 1 title, 2 image id, 3 image size, 4 date, 16 message id, a body (1) holding the text); 33 a report.
         */
        private void publicEvent(CinRequest req, long event, long publicId) {
            if (event != 16 && !publicAccounts.containsKey(publicId)) {
                failure(req, "no such public account");
                return;
            }
            CinResponse r = new CinResponse(req, OK);
            if (event == 6) {
                if (req.getHeader((byte) 19).getInt64() == 1) {
                    user.publicMuted.add(publicId);
                } else {
                    user.publicMuted.remove(publicId);
                }
            } else if (event == 7) {
                String key = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getString() : "";
                String title = null;
                for (String[] item : publicMenus.getOrDefault(publicId, new ArrayList<String[]>())) {
                    title = item[1].equals(key) ? item[0] : title;
                }
                if (title == null) {
                    failure(req, "no such menu item");
                    return;
                }
                send(r);
                CinBody[] last = lastImageText.get(publicId);
                if (last != null) {
                    sendAsPublicAccount(publicId, user.uid, MessageBroker.TYPE_PUBLIC_IMAGETEXT, last);
                } else {
                    sendAsPublicAccount(publicId, user.uid, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody(title));
                }
                return;
            } else if (event == 16) {
                CinMessage list = new CinMessage((byte) 30);
                for (Map.Entry<Long, String> p : publicAccounts.entrySet()) {
                    if (!user.followed.contains(p.getKey())) {
                        CinMessage m = new CinMessage((byte) 30);
                        m.addHeader(new CinHeader((byte) 1, p.getKey()));
                        m.addHeader(new CinHeader((byte) 2, p.getValue()));
                        m.addHeader(new CinHeader((byte) 6, 0L));
                        list.addBody(new CinBody(m.toBytes()));
                    }
                }
                r.addHeader(new CinHeader((byte) 22, (long) list.getBodys().size()));
                r.addBody(new CinBody(list.toBytes()));
            } else if (event == 17) {
                CinBody[] last = lastImageText.get(publicId);
                for (int i = 0; last != null && i < last.length; i++) {
                    CinMessage sent = CinHelper.parseMsgFromBody(last[i]);
                    CinMessage item = new CinMessage((byte) 30);
                    item.addHeader(new CinHeader((byte) 1, sent.getHeader((byte) 4).getString()));
                    item.addHeader(new CinHeader((byte) 2, sent.getHeader((byte) 6).getString()));
                    item.addHeader(new CinHeader((byte) 3, sent.getHeader((byte) 5).getInt64()));
                    item.addHeader(new CinHeader((byte) 4, lastImageTextTime.get(publicId)));
                    item.addHeader(new CinHeader((byte) 6, (long) i));
                    item.addHeader(new CinHeader((byte) 16,
                            sent.getHeader(MessageBroker.PUBLICTELETEXTBODY_PUBLICMESSAGEID).getString()));
                    for (CinBody part : sent.getBodys()) {
                        CinMessage text = CinHelper.parseMsgFromBody(part);
                        if (text.containsHeader((byte) 2)) {
                            CinMessage description = new CinMessage((byte) 30);
                            description.addHeader(new CinHeader((byte) 1, 1L));
                            description.addBody(text.getBody());
                            item.addBody(new CinBody(description.toBytes()));
                        }
                    }
                    r.addBody(new CinBody(item.toBytes()));
                }
            } else if (event == 33) {
                System.out.println("[imserver] public account " + publicId + " reported by " + user.uid + ": "
                        + (req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getInt64() : 0));
            } else {
                failure(req, "event " + event + " not served");
                return;
            }
            send(r);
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

        // -- organizations (method 9, OrganizeBroker): 0 create, 1 info, 2 invite, 3 quit or kick (bodies), 4 details,
        //    5 list, 6 message setting, 32 answer an invitation, 34 apply, 36 answer an application, 37 admin, 38 dismiss,
        //    41 search. Header 2 names the organization in all others (OrganizeBroker.onResponseOk reports it as the group).

        private void orgService(CinRequest req) {
            synchronized (ImServer.this) {
                long event = req.Event == null ? 0 : req.Event.getInt64();
                if (event == 0) {
                    Org o = new Org();
                    o.id = nextOrgId.getAndIncrement();
                    orgInfo(o, req.getBody());
                    o.creator = user.uid;
                    o.members.add(user.uid);
                    for (CinHeader h : req.getHeaders((byte) 22)) {
                        if (users.containsKey(h.getInt64())) {
                            o.members.add(h.getInt64());
                        }
                    }
                    orgs.put(o.id, o);
                    // onCreateGroupOk: 18 the organization, 19 its size limit, 21 its version
                    reply(req, OK, new CinHeader((byte) 18, o.id), new CinHeader((byte) 19, ORG_MAX_MEMBERS),
                            new CinHeader((byte) 21, o.version));
                    for (long m : o.members) {
                        if (m != user.uid) {
                            CinRequest push = orgPush(o, 0x10, m, user.uid);
                            push.addHeader(new CinHeader((byte) 22, o.name));
                            push.addHeader(new CinHeader((byte) 19, ORG_MAX_MEMBERS));
                            deliver(m, push);
                        }
                    }
                    return;
                }
                if (event == 5 || event == 41) {
                    // the user's organizations, or those whose name holds the key (or whose id it is)
                    String key = req.containsHeader((byte) 23) ? req.getHeader((byte) 23).getString() : "";
                    CinResponse r = new CinResponse(req, OK);
                    for (Org o : orgs.values()) {
                        if (event == 5 ? o.members.contains(user.uid)
                                : !key.isEmpty() && (o.name.contains(key) || key.equals(String.valueOf(o.id)))) {
                            r.addHeader(new CinHeader((byte) 22, o.id));
                        }
                    }
                    send(r);
                    return;
                }
                Org o = orgs.get(req.To == null ? 0 : req.To.getInt64());
                if (o == null) {
                    // -124: a details request reports the organization as deleted
                    reply(req, FAILED);
                    return;
                }
                boolean manager = user.uid == o.creator || user.uid == o.admin;
                long who = event == 32 || event == 36 || event == 37 ? req.getHeader((byte) 18).getInt64() : 0;
                long answer = event == 32 || event == 36 || event == 37 ? req.getHeader((byte) 19).getInt64() : 0;
                if (event == 4) {
                    // onInitOk / onGetGroupInfoResult: 21 version, 10 the user's setting, 22 members; the body holds
                    // 1 name, 2-4 the texts as created, 5 admin, 6 creator, 7 size limit
                    CinResponse r = new CinResponse(req, OK);
                    r.addHeader(new CinHeader((byte) 21, o.version));
                    r.addHeader(new CinHeader((byte) 10, (long) o.msgSet.getOrDefault(user.uid, 1)));
                    for (long m : o.members) {
                        r.addHeader(new CinHeader((byte) 22, m));
                    }
                    CinMessage info = new CinMessage((byte) 9);
                    info.addHeader(new CinHeader((byte) 1, o.name));
                    info.addHeader(new CinHeader((byte) 2, o.notice));
                    info.addHeader(new CinHeader((byte) 3, o.category));
                    info.addHeader(new CinHeader((byte) 4, o.description));
                    info.addHeader(new CinHeader((byte) 5, o.admin));
                    info.addHeader(new CinHeader((byte) 6, o.creator));
                    info.addHeader(new CinHeader((byte) 7, ORG_MAX_MEMBERS));
                    r.addBody(new CinBody(info.toBytes()));
                    send(r);
                } else if (event == 34) {
                    if (o.members.contains(user.uid)) {
                        failure(req, "already a member");
                        return;
                    }
                    o.pending.put(user.uid, 0L);
                    reply(req, OK);
                    for (long m : new long[]{o.creator, o.admin}) {
                        if (m != 0) {
                            orgNotice(o, m, 35, user.name + " applies to join " + o.name, user.uid);
                        }
                    }
                } else if (event == 32) {
                    // the invitee answers (19: 0 accepts)
                    Long inviter = o.pending.remove(user.uid);
                    if (inviter == null || inviter == 0) {
                        failure(req, "not invited");
                        return;
                    }
                    reply(req, OK);
                    if (answer == 0) {
                        o.members.add(user.uid);
                        o.version++;
                        orgJoined(o, user.uid, inviter, 1);
                    }
                } else if (event == 36) {
                    // a manager answers an application (18 the applicant, 19: 0 admits)
                    if (!manager || !Long.valueOf(0).equals(o.pending.get(who))) {
                        failure(req, "no such application");
                        return;
                    }
                    o.pending.remove(who);
                    reply(req, OK);
                    if (answer == 0) {
                        o.members.add(who);
                        o.version++;
                        orgNotice(o, who, 18, user.name, user.uid);
                        deliver(who, orgPush(o, 0x15, who, user.uid));
                        orgJoined(o, who, user.uid, 0);
                    } else {
                        orgNotice(o, who, 40, "refused by " + user.name, user.uid);
                    }
                } else if (!o.members.contains(user.uid)) {
                    reply(req, NOT_AVAILABLE);
                } else if (event == 1) {
                    if (!manager) {
                        failure(req, "not a manager");
                        return;
                    }
                    orgInfo(o, req.getBody());
                    o.version++;
                    reply(req, OK, new CinHeader((byte) 21, o.version));
                    for (long m : o.members) {
                        if (m != user.uid) {
                            CinRequest push = orgPush(o, 0x11, m, user.uid);
                            push.addHeader(new CinHeader((byte) 22, o.name));
                            push.addHeader(new CinHeader((byte) 19, ORG_MAX_MEMBERS));
                            deliver(m, push);
                        }
                    }
                } else if (event == 6) {
                    o.msgSet.put(user.uid, (int) req.getHeader((byte) 7).getInt64());
                    reply(req, OK);
                } else if (event == 2) {
                    reply(req, OK);
                    for (CinBody b : req.getBodys()) {
                        CinMessage m = CinHelper.parseMsgFromBody(b);
                        long uid = m == null || !m.containsHeader((byte) 1) ? 0 : m.getHeader((byte) 1).getInt64();
                        if (users.containsKey(uid) && !o.members.contains(uid)) {
                            o.pending.put(uid, user.uid);
                            orgNotice(o, uid, 16, user.name + " invites you to " + o.name, user.uid);
                        }
                    }
                } else if (event == 3) {
                    List<Long> gone = new ArrayList<Long>();
                    for (CinBody b : req.getBodys()) {
                        CinMessage m = CinHelper.parseMsgFromBody(b);
                        if (m != null && m.containsHeader((byte) 1) && o.members.contains(m.getHeader((byte) 1).getInt64())
                                && m.getHeader((byte) 1).getInt64() != o.creator) {
                            gone.add(m.getHeader((byte) 1).getInt64());
                        }
                    }
                    boolean kick = req.getBody() != null;
                    if (kick ? !manager : user.uid == o.creator) {
                        failure(req, kick ? "not a manager" : "the creator cannot quit");
                        return;
                    }
                    if (!kick) {
                        gone.add(user.uid);
                    }
                    o.members.removeAll(gone);
                    if (gone.contains(o.admin)) {
                        o.admin = 0;
                    }
                    o.version++;
                    reply(req, OK);
                    // group.buddy.leave: 10 = 1 when members were removed, bodies name them; a quit has none
                    List<Long> told = new ArrayList<Long>(o.members);
                    if (kick) {
                        told.addAll(gone);
                    }
                    for (long m : told) {
                        if (m == user.uid) {
                            continue;
                        }
                        CinRequest push = orgPush(o, 0x13, m, user.uid);
                        push.addHeader(new CinHeader((byte) 10, kick ? 1L : 0L));
                        if (kick) {
                            for (long uid : gone) {
                                push.addBody(orgMember(uid));
                            }
                        }
                        deliver(m, push);
                    }
                } else if (event == 37) {
                    // 18 the member, 19: 0 makes them admin, 1 takes it back
                    if (user.uid != o.creator || !o.members.contains(who)) {
                        failure(req, "not allowed");
                        return;
                    }
                    o.admin = answer == 0 ? who : o.admin == who ? 0 : o.admin;
                    o.version++;
                    reply(req, OK);
                    for (long m : o.members) {
                        if (m != user.uid) {
                            CinRequest push = orgPush(o, 37, m, user.uid);
                            push.addHeader(new CinHeader((byte) 22, who));
                            push.addHeader(new CinHeader((byte) 19, answer));
                            deliver(m, push);
                        }
                    }
                } else if (event == 38) {
                    if (user.uid != o.creator) {
                        failure(req, "not the creator");
                        return;
                    }
                    orgs.remove(o.id);
                    reply(req, OK);
                    for (long m : o.members) {
                        if (m != user.uid) {
                            deliver(m, orgPush(o, 38, m, user.uid));
                        }
                    }
                } else {
                    reply(req, OK);
                }
            }
        }

        /** Name and texts from the body of a create or info request (headers 1 to 4), where present. */
        private void orgInfo(Org o, CinBody body) {
            CinMessage m = body == null ? null : CinHelper.parseMsgFromBody(body);
            if (m == null) {
                return;
            }
            o.name = m.containsHeader((byte) 1) ? m.getHeader((byte) 1).getString() : o.name;
            o.notice = m.containsHeader((byte) 2) ? m.getHeader((byte) 2).getString() : o.notice;
            o.category = m.containsHeader((byte) 3) ? m.getHeader((byte) 3).getString() : o.category;
            o.description = m.containsHeader((byte) 4) ? m.getHeader((byte) 4).getString() : o.description;
        }

        /** A push about an organization (CinRequestReceiveHandler): From = organization, 21 version, 18 and 23 who acted. */
        private CinRequest orgPush(Org o, long event, long to, long by) {
            CinRequest push = new CinRequest((byte) 9);
            push.addHeader(new CinHeader((byte) 13, event));
            push.addHeader(new CinHeader((byte) 1, o.id));
            push.addHeader(new CinHeader((byte) 2, to));
            push.addHeader(new CinHeader((byte) 21, o.version));
            push.addHeader(new CinHeader((byte) 18, by));
            push.addHeader(new CinHeader((byte) 23, users.get(by).name));
            return push;
        }

        private CinBody orgMember(long uid) {
            CinMessage m = new CinMessage((byte) 9);
            m.addHeader(new CinHeader((byte) 1, uid));
            m.addHeader(new CinHeader((byte) 2, users.get(uid).name));
            return new CinBody(m.toBytes());
        }

        /** group.buddy.update to the members but the new one: 18 who let them in, 10 = 1 by invitation. */
        private void orgJoined(Org o, long joined, long by, long invited) {
            for (long m : o.members) {
                if (m != joined) {
                    CinRequest push = orgPush(o, 0x12, m, by);
                    push.addHeader(new CinHeader((byte) 10, invited));
                    push.addBody(orgMember(joined));
                    deliver(m, push);
                }
            }
        }

        /**
         * A notice message of an organization (method 9 Event 1, MessageParseUtil): From = organization, 0x0A = kind
         * (16 invitation, 18 admitted, 35 application, 40 application refused), body 0 the text,
         * body 1 whom it is about (1 id, 2 name) and the organization's name (3).
         */
        private void orgNotice(Org o, long to, long kind, String text, long about) {
            CinRequest push = new CinRequest((byte) 9);
            push.addHeader(new CinHeader((byte) 13, 1L));
            push.addHeader(new CinHeader((byte) 1, o.id));
            push.addHeader(new CinHeader((byte) 2, to));
            push.addHeader(new CinHeader((byte) 5, CinHelper.getUUID()));
            push.addHeader(new CinHeader((byte) 6, System.currentTimeMillis()));
            push.addHeader(new CinHeader((byte) 21, nextSeq.getAndIncrement()));
            push.addHeader(new CinHeader((byte) 10, kind));
            push.addBody(new CinBody(text));
            CinMessage m = new CinMessage((byte) 9);
            m.addHeader(new CinHeader((byte) 1, about));
            m.addHeader(new CinHeader((byte) 2, users.get(about).name));
            m.addHeader(new CinHeader((byte) 3, o.name));
            push.addBody(new CinBody(m.toBytes()));
            deliver(to, push);
        }

        // -- enterprise address book (method 64, EnterprizeBroker): 1 which enterprise a mail's domain belongs to,
        //    3 bind (create / add), 4 may the user leave, 5 leave, 6 join a department, 7 add a department,
        //    0x50 the address book, 0x51 an employee's profile, 0x52 is the user in an enterprise; 15/6 the ids
        //    (NewEnterpriseBroker).

        private Enterprise enterpriseOf(long uid) {
            for (Enterprise e : enterprises.values()) {
                if (e.employees.containsKey(uid)) {
                    return e;
                }
            }
            return null;
        }

        private void enterpriseService(CinRequest req) {
            synchronized (ImServer.this) {
                long event = req.Event == null ? 0 : req.Event.getInt64();
                Enterprise e = enterpriseOf(user.uid);
                String mail = req.containsHeader((byte) 25) ? req.getHeader((byte) 25).getString() : "";
                String domain = mail.substring(mail.lastIndexOf('@') + 1);
                Enterprise byDomain = null;
                for (Enterprise each : enterprises.values()) {
                    if (each.domain.equals(domain)) {
                        byDomain = each;
                    }
                }
                if (event == 1) {
                    // onQueryEmailOk: 18 the enterprise's name (the domain for a new one), 22 its id (0: none yet)
                    if (e != null) {
                        failure(req, "already bound");
                    } else {
                        reply(req, OK, new CinHeader((byte) 18, byDomain == null ? domain : byDomain.name),
                                new CinHeader((byte) 22, byDomain == null ? 0 : byDomain.id));
                    }
                } else if (event == 3) {
                    // 10 "create" (23 the name) or "add": the mail's domain decides the enterprise
                    boolean create = "create".equals(req.getHeader((byte) 10).getString());
                    if (e != null || mail.indexOf('@') < 0 || (create ? byDomain != null : byDomain == null)) {
                        failure(req, "cannot bind " + mail);
                        return;
                    }
                    if (create) {
                        byDomain = new Enterprise();
                        byDomain.id = nextEnterpriseId.getAndIncrement();
                        byDomain.name = req.getHeader((byte) 23).getString();
                        byDomain.domain = domain;
                        byDomain.creator = user.uid;
                        enterprises.put(byDomain.id, byDomain);
                    }
                    byDomain.employees.put(user.uid, -1L);
                    byDomain.mails.put(user.uid, mail);
                    byDomain.version++;
                    reply(req, OK);
                    enterpriseChanged(user.uid, byDomain);
                } else if (event == 0x52) {
                    reply(req, e != null ? OK : NOT_AVAILABLE);
                } else if (e == null) {
                    failure(req, "not in an enterprise");
                } else if (event == 4) {
                    // onQueryDelEMailOK: 10 = 1 the creator, 22 = 1 the last one, 23 the enterprise
                    reply(req, OK, new CinHeader((byte) 10, e.creator == user.uid ? 1L : 0L),
                            new CinHeader((byte) 22, e.employees.size() == 1 ? 1L : 0L), new CinHeader((byte) 23, e.name));
                } else if (event == 5) {
                    e.employees.remove(user.uid);
                    e.mails.remove(user.uid);
                    e.version++;
                    if (e.employees.isEmpty()) {
                        enterprises.remove(e.id);
                    }
                    reply(req, OK);
                } else if (event == 6 || event == 7) {
                    long dept = event == 6 ? req.getHeader((byte) 22).getInt64() : req.getHeader((byte) 21).getInt64();
                    if (dept != 0 && !e.depts.containsKey(dept)) {
                        failure(req, "no such department");
                        return;
                    }
                    e.version++;
                    if (event == 6) {
                        e.employees.put(user.uid, dept);
                        reply(req, OK);
                    } else {
                        long id = nextDeptId.getAndIncrement();
                        e.depts.put(id, new Object[]{req.getHeader((byte) 23).getString(), dept});
                        reply(req, OK, new CinHeader((byte) 22, id));
                    }
                } else if (event == 0x50) {
                    // the whole book (10 = 1): bodies of kind 1 company (22, 23), 2 departments and 3 employees, each
                    // a list of bodies (22 id, 23 name, 18 parent; employees also 25 mail, 11 mobile, 26 type)
                    CinResponse r = new CinResponse(req, OK);
                    r.addHeader(new CinHeader((byte) 21, e.version));
                    r.addHeader(new CinHeader((byte) 10, 1L));
                    CinMessage company = new CinMessage((byte) 1);
                    company.addHeader(new CinHeader((byte) 22, e.id));
                    company.addHeader(new CinHeader((byte) 23, e.name));
                    CinMessage depts = new CinMessage((byte) 2);
                    for (Map.Entry<Long, Object[]> d : e.depts.entrySet()) {
                        CinMessage m = new CinMessage((byte) 2);
                        m.addHeader(new CinHeader((byte) 22, d.getKey()));
                        m.addHeader(new CinHeader((byte) 23, (String) d.getValue()[0]));
                        m.addHeader(new CinHeader((byte) 18, (Long) d.getValue()[1]));
                        depts.addBody(new CinBody(m.toBytes()));
                    }
                    CinMessage staff = new CinMessage((byte) 3);
                    for (Map.Entry<Long, Long> s : e.employees.entrySet()) {
                        User u = users.get(s.getKey());
                        CinMessage m = new CinMessage((byte) 3);
                        m.addHeader(new CinHeader((byte) 22, u.uid));
                        m.addHeader(new CinHeader((byte) 23, u.name));
                        m.addHeader(new CinHeader((byte) 25, e.mails.get(u.uid)));
                        m.addHeader(new CinHeader((byte) 11, u.mobile));
                        m.addHeader(new CinHeader((byte) 18, s.getValue()));
                        m.addHeader(new CinHeader((byte) 26, 0L));
                        staff.addBody(new CinBody(m.toBytes()));
                    }
                    r.addBody(new CinBody(company.toBytes()));
                    r.addBody(new CinBody(depts.toBytes()));
                    r.addBody(new CinBody(staff.toBytes()));
                    send(r);
                } else if (event == 0x51) {
                    // onDownloadProfileOK (2 the employee): 21 profile version, 19 gender; the body holds 65 mobile,
                    // 66 name, 67 mood, 68 mail, 69 telephone, 70 portrait
                    long uid = req.To == null ? 0 : req.To.getInt64();
                    if (!e.employees.containsKey(uid)) {
                        failure(req, "no such employee");
                        return;
                    }
                    User u = users.get(uid);
                    CinMessage m = new CinMessage((byte) 64);
                    m.addHeader(new CinHeader((byte) 65, u.mobile));
                    m.addHeader(new CinHeader((byte) 66, u.name));
                    m.addHeader(new CinHeader((byte) 67, ""));
                    m.addHeader(new CinHeader((byte) 68, e.mails.get(uid)));
                    m.addHeader(new CinHeader((byte) 69, ""));
                    m.addHeader(new CinHeader((byte) 70, ""));
                    CinResponse r = new CinResponse(req, OK);
                    r.addHeader(new CinHeader((byte) 21, e.version));
                    r.addHeader(new CinHeader((byte) 19, (byte) 0));
                    r.addBody(new CinBody(m.toBytes()));
                    send(r);
                } else {
                    reply(req, OK);
                }
            }
        }

        /** The ids of the user's enterprise (15/6, NewEnterpriseBroker): a body holding 1 the enterprise, 2 the user. */
        private void enterpriseIds(CinRequest req) {
            synchronized (ImServer.this) {
                Enterprise e = enterpriseOf(user.uid);
                if (e == null) {
                    failure(req, "not in an enterprise");
                    return;
                }
                CinMessage m = new CinMessage((byte) 15);
                m.addHeader(new CinHeader((byte) 1, e.id));
                m.addHeader(new CinHeader((byte) 2, user.uid));
                CinResponse r = new CinResponse(req, OK);
                r.addBody(new CinBody(m.toBytes()));
                send(r);
            }
        }

        /**
         * Tells a user their enterprise changed: a message of the system peer 8888 of type 0xFE (MessageParseUtil), body 0
         * holding 1 = 0 (the enterprise), 2 "change", 3 its id, 4 its name.
         */
        private void enterpriseChanged(long uid, Enterprise e) {
            CinRequest push = new CinRequest((byte) 2);
            push.addHeader(new CinHeader((byte) 13, 1L));
            push.addHeader(new CinHeader((byte) 1, 8888L));
            push.addHeader(new CinHeader((byte) 2, uid));
            push.addHeader(new CinHeader((byte) 5, CinHelper.getUUID()));
            push.addHeader(new CinHeader((byte) 6, System.currentTimeMillis()));
            push.addHeader(new CinHeader((byte) 21, nextSeq.getAndIncrement()));
            push.addHeader(new CinHeader((byte) 10, (long) MessageBroker.TYPE_EUT_NOTIFY));
            CinMessage m = new CinMessage((byte) 2);
            m.addHeader(new CinHeader((byte) 1, 0L));
            m.addHeader(new CinHeader((byte) 2, "change"));
            m.addHeader(new CinHeader((byte) 3, e.id));
            m.addHeader(new CinHeader((byte) 4, e.name));
            push.addBody(new CinBody(m.toBytes()));
            deliver(uid, push);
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
