// Stand-in for the app's HTTP backend, which no one can run here: the government-services platform behind
// ApiUrls (user service under /sga/user/, the encrypted gateway routed by X-Request-Url, items, news, search,
// weather, legal-person authorisations, collections, uploads, tracking, channel authorisation, cancellation),
// the mPaaS mobile gateway (Operation-Type) and the city-list service (/jf-openweb/area/).
// It binds 127.0.0.1 only, keeps all state in memory and starts from standin/backend/backend-data.json
// (stubs/resources/standin/backend/backend-data.json). start(port) also points the app at itself through the
// system properties the app reads (galvenex.api.base, galvenex.city.base, galvenex.gateway.*, mpaas.rpc.gateway),
// unless they are already set. SMS and image codes are not sent anywhere: they are printed (and kept for
// lastSmsCode(), imageCode()). A request that carries a "token" header is answered only when the token opens with
// the request-token keys of the data file (see BackendState.validToken).
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {
    private static HttpServer server;
    private static BackendState state;
    private static String base;

    /** Starts the server on 127.0.0.1:port with a fresh state read from the data file. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        state = BackendState.load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        setIfAbsent("galvenex.api.base", base);
        setIfAbsent("galvenex.city.base", base);
        setIfAbsent("mpaas.rpc.gateway", base + "/mgw.htm");
        setIfAbsent("galvenex.gateway.publicKey", state.gatewayPublicKey);
        setIfAbsent("galvenex.gateway.privateKey", state.gatewayPrivateKey);
        System.out.println("[backend] listening on " + base);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last SMS code the server issued to this phone number, or null. */
    public static String lastSmsCode(String phone) {
        return state == null ? null : state.lastSmsCode(phone);
    }

    /** The user id of the logged-on session that was issued this push token (/sga/user/getToken), or null. */
    public static String userOfPushToken(String token) {
        return state == null ? null : state.userOfPushToken(token);
    }

    /** The text of the image code issued under this key, or null. */
    /** The device data reports received (security-centre report, through the mobile gateway). */
    public static List<JSONObject> dataReports() {
        return state.dataReports();
    }

    public static String imageCode(String codeKey) {
        return state == null ? null : state.imageCode(codeKey);
    }

    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange, path, body);
            String token = request.header("token");
            if (token != null && !state.validToken(token)) {
                sendJson(exchange, 200, BackendState.fail("SGA00401", "token校验失败"));
            } else if (path.equals("/sga/gfInterface/request")) {
                gateway(request);
            } else if (path.equals("/mgw.htm")) {
                mobileGateway(request);
            } else if (path.startsWith("/jf-openweb/area/")) {
                sendJson(exchange, 200, state.cities(path.substring("/jf-openweb/area/".length())));
            } else if ("GET".equals(exchange.getRequestMethod()) && isFile(path)) {
                serveFile(exchange, path);
            } else {
                sendJson(exchange, 200, route(request));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, BackendState.fail("SGA99999", "服务器内部错误"));
        } finally {
            exchange.close();
        }
    }

    /** The user service and its neighbours; every reply is a JSON object. */
    static JSONObject route(Request r) {
        BackendState s = state;
        String p = r.path;
        if (p.startsWith("/sga/user/getItemsByType/")) return s.itemsByType(p.substring(p.lastIndexOf('/') + 1));
        if (p.startsWith("/sga/user/getItem/")) return s.item(p.substring(p.lastIndexOf('/') + 1));
        switch (p) {
            case "/sga/user/getImgVerifyCode": return s.imageVerifyCode();
            case "/sga/user/sendCodeMessage": return s.sendSms(r.json().getString("mobiles"));
            case "/sga/user/sendMessageUseCa": return s.sendSmsChecked(r.json());
            case "/sga/user/sendMsgToCa": return s.sendSmsToAccount(r.json().getString("loginName"));
            case "/sga/user/userCancellationSms": return s.sendSms(r.json().getString("mobiles"));
            case "/sga/user/tempLogin": return s.tempLogin(r.json());
            case "/sga/user/thrid/alipay/aliPayQuickLogin": return s.alipayLogin(r.json());
            case "/sga/user/loginNatureUser": return s.login(r.json(), false);
            case "/sga/user/loginLegalUser": return s.login(r.json(), true);
            case "/sga/user/loginOutNatureUser":
            case "/sga/user/loginOutLegalUser": return s.logout(r.session());
            case "/sga/user/checkusersession": return s.checkSession(r.session());
            case "/sga/user/getToken": return s.pushToken(r.json().getString("sgasession"));
            case "/sga/user/regCheckByCard": return s.regCheckByCard(r.json());
            case "/sga/user/secondAuthBlack": return s.confirmAccount(r.json(), false);
            case "/sga/user/secondEntAuthBlack": return s.confirmAccount(r.json(), true);
            case "/sga/user/naturalAuth/getNaturalAuth":
            case "/sga/user/naturalAuth/facereCognition": return s.faceAuth(r.session(), r.json());
            case "/sga/user/userCancellationQueryReg": return s.cancellationQuery(r.json().getString("loginName"));
            case "/sga/user/userCancellation": return s.cancel(r.json());
            case "/sga/user/getAuthNatural": return s.legalAuthorisations(r.session());
            case "/sga/user/releaseLegalAuth": return s.releaseLegalAuth(r.session(), r.json().getString("naturalIdCard"));
            case "/sga/user/processLegalAuth": return s.addLegalAuth(r.session(), r.json());
            case "/sga/user/getNaturalByIDCard": return s.naturalByIdCard(r.query("idCard"));
            case "/sga/user/elcCardRetrieval": return s.certificates(r.session());
            case "/sga/user/getChildItems": return s.childItems(r.json().getString("fatherItemId"));
            case "/sga/user/items/getrecentlyadditems": return s.recentItems();
            case "/sga/user/getUserCommItems": return s.commonItems(r.session());
            case "/sga/user/totalUnRead": return s.unread(r.session());
            case "/sga/user/collectionAdd": return s.addCollection(r.json());
            case "/sga/user/isExistGoodsList": return s.goods(r.json().getString("userId"));
            case "/sga/user/hotSearch": return s.hotSearch();
            case "/sga/user/searchInfo": return s.search(r.json().getString("keyWord"));
            case "/sga/user/getReleaseInfo": return s.release(r.json(), base);
            case "/sga/user/upFile/upFile":
            case "/sga/smartapproval/uploadFiles": return s.upload(r.session(), r.parts());
            case "/sga/burypoint/buryPoint/upload": return s.track(JSON.parseArray(r.text()));
            case "/sga/sgaopenservice/channel/processChannelAuth": return s.channelAuth(r.session(), r.json());
            case "/sga/govmanager/manage/queryIf/findByParentId": return s.newsColumns(r.json().getString("parentId"));
            case "/sga/govmanager/manage/queryIf/queryNewsList": return s.newsList(r.json());
            case "/sga/sgaPersCorpSrv/currentWeatherReport.do": return s.weather("current", r.json());
            case "/sga/sgaPersCorpSrv/hoursWeatherReport.do": return s.weather("hours", r.json());
            case "/sga/sgaPersCorpSrv/daysWeatherReport.do": return s.weather("days", r.json());
            case "/sga/sgaPersCorpSrv/searchYujing.do": return s.weather("alerts", r.json());
            default:
                return BackendState.fail("SGA00404", "接口不存在: " + p);
        }
    }

    /** Operations reached through the gateway (X-Request-Url) and the mobile gateway (Operation-Type). */
    static JSONObject operation(String op, JSONObject body, String session) {
        BackendState s = state;
        if (op == null) return BackendState.fail("SGAGW404", "缺少服务名");
        switch (op) {
            case "com.selvetro.xyl.loginNatureUser": return s.login(body, false);
            case "com.selvetro.xyl.loginLegalUser": return s.login(body, true);
            case "com.selvetro.xyl.naturalReg": return s.register(body);
            case "com.selvetro.xyl.estate.bdcydyQueryDzzzInfo": return s.estateCertificate(body);
            case "alipay.security.datareport": return s.dataReport(body);
            default:
                return BackendState.fail("SGAGW404", "未知的服务: " + op);
        }
    }

    /** POST to gfInterfaceUrl: an encrypted request (Aes-Header) gets an encrypted reply, a plain one a plain reply. */
    private static void gateway(Request r) throws IOException {
        String op = r.header("X-Request-Url");
        String aesHeader = r.header("Aes-Header");
        if (aesHeader == null) {
            sendJson(r.exchange, 200, operation(op, r.json(), r.session()));
            return;
        }
        GatewayCrypto crypto = new GatewayCrypto(state.gatewayPublicKey, state.gatewayPrivateKey);
        JSONObject reply;
        try {
            String plain = crypto.decryptRequest(JSON.parseObject(r.text()).getString("body"), aesHeader);
            String sign = r.header("Rsa-Sign-Header");
            if (sign != null && !sign.isEmpty() && !crypto.verify(plain, sign)) {
                reply = BackendState.fail("SGAGW001", "验签失败");
            } else {
                reply = operation(op, JSON.parseObject(plain), r.session());
            }
        } catch (Exception e) {
            reply = BackendState.fail("SGAGW002", "请求解密失败");
        }
        GatewayCrypto.Sealed sealed = crypto.encryptReply(reply.toJSONString());
        r.exchange.getResponseHeaders().set("Aes-Header", sealed.aesHeader);
        r.exchange.getResponseHeaders().set("Rsa-Sign-Header", sealed.signHeader);
        send(r.exchange, 200, "text/plain; charset=utf-8", sealed.body.getBytes(StandardCharsets.UTF_8));
    }

    /** The mPaaS RPC stand-in's POST: header Operation-Type, body = JSON array of the call's arguments. */
    private static void mobileGateway(Request r) throws IOException {
        JSONArray args = JSON.parseArray(r.text());
        JSONObject first = args == null || args.isEmpty() ? new JSONObject() : args.getJSONObject(0);
        JSONObject body = first.containsKey("_requestBody") ? first.getJSONObject("_requestBody") : first;
        sendJson(r.exchange, 200, operation(r.header("Operation-Type"), body, r.session()));
    }

    private static boolean isFile(String path) {
        return path.startsWith("/sga/upload/") || path.startsWith("/sga/img/") || path.startsWith("/sga/sgah5/");
    }

    private static void serveFile(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/sga/upload/")) {
            BackendState.StoredFile file = state.file(path.substring("/sga/upload/".length()));
            if (file == null) {
                sendJson(exchange, 404, BackendState.fail("SGA00404", "文件不存在"));
            } else {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file.name);
                send(exchange, 200, file.contentType, file.data);
            }
        } else if (path.startsWith("/sga/img/")) {
            send(exchange, 200, "image/png", Pictures.placeholder(path));
        } else {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head>"
                    + "<body><h3>" + path + "</h3></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** One request: path, body and the ways the app sends data (JSON body, query, multipart, sgasession). */
    static class Request {
        final HttpExchange exchange;
        final String path;
        final byte[] body;

        Request(HttpExchange exchange, String path, byte[] body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty or non-object body is an empty object. */
        JSONObject json() {
            String text = text().trim();
            if (!text.startsWith("{")) return new JSONObject();
            return JSON.parseObject(text);
        }

        /** The sgasession header, else the body's sgasession; HeaderInterceptor sends "" or "null" before login. */
        String session() {
            String s = header("sgasession");
            if (s == null || s.isEmpty() || "null".equals(s)) {
                s = json().getString("sgasession");
            }
            return s;
        }

        String query(String name) {
            String q = exchange.getRequestURI().getRawQuery();
            if (q == null) return null;
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    try {
                        return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return null;
        }

        /** multipart/form-data parts in order: file name (or null), content type, bytes. */
        List<BackendState.StoredFile> parts() {
            List<BackendState.StoredFile> parts = new ArrayList<>();
            String type = header("Content-Type");
            if (type == null || !type.contains("boundary=")) return parts;
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headerEnd);
                if (headerEnd < 0 || next < 0) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                parts.add(new BackendState.StoredFile(param(headers, "filename"), headerValue(headers, "Content-Type"), data));
                pos = next;
            }
            return parts;
        }

        private static String param(String headers, String key) {
            String marker = key + "=\"";
            int i = headers.indexOf(" " + marker);
            if (i < 0) i = headers.indexOf(";" + marker);
            if (i < 0) return null;
            int from = i + 1 + marker.length();
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static String headerValue(String headers, String name) {
            for (String line : headers.split("\r\n")) {
                if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                    return line.substring(name.length() + 1).trim();
                }
            }
            return "application/octet-stream";
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
