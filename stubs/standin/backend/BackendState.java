// Part of the backend stand-in (see BackendServer): its in-memory state and the rules of each endpoint.
// Seeded from standin/backend/backend-data.json; every change (registrations, sessions, codes, authorisations,
// collections, uploads, track records, cancellations) lives until the server stops.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class BackendState {
    static final String OK = "00000000";
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final int[] CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CARD_CHECK = "10X98765432";

    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    final String gatewayPublicKey;
    final String gatewayPrivateKey;
    private final String cardKey;

    private final List<JSONObject> naturalUsers = new ArrayList<>();
    private final List<JSONObject> legalUsers = new ArrayList<>();
    private final List<JSONObject> items = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JSONObject> dataReports = new ArrayList<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();       // phone -> {code, issued millis}
    private final Map<String, String> imageCodes = new HashMap<>();       // codeKey -> code
    private final Map<String, List<JSONObject>> legalAuths = new HashMap<>(); // legal userId -> authorised persons
    private final Map<String, List<JSONObject>> collections = new HashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, Integer> searchCounts = new HashMap<>();
    private final Map<String, List<String>> channelGrants = new HashMap<>(); // userId -> appIds
    private final List<JSONObject> trackRecords = new ArrayList<>();
    private int nextUserId = 5001;

    static class Session {
        final JSONObject user;
        final boolean legal;
        final String pushToken;

        Session(JSONObject user, boolean legal, String pushToken) {
            this.user = user;
            this.legal = legal;
            this.pushToken = pushToken;
        }
    }

    static class StoredFile {
        final String name;
        final String contentType;
        final byte[] data;

        StoredFile(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private BackendState(JSONObject data) {
        this.data = data;
        JSONObject gateway = data.getJSONObject("gateway");
        gatewayPublicKey = gateway.getString("publicKey");
        gatewayPrivateKey = gateway.getString("privateKey");
        cardKey = gateway.getString("cardKey");
        for (Object o : data.getJSONArray("naturalUsers")) naturalUsers.add((JSONObject) o);
        for (Object o : data.getJSONArray("items")) items.add((JSONObject) o);
        for (Object o : data.getJSONArray("legalUsers")) {
            JSONObject legal = (JSONObject) o;
            legalUsers.add(legal);
            List<JSONObject> persons = new ArrayList<>();
            for (Object card : legal.getJSONArray("authorised")) {
                JSONObject person = findNatural((String) card);
                if (person != null) {
                    persons.add(authEntry(person.getString("realName"), person.getString("userCardnum"),
                            person.getString("mobilePhone"), "经办人", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date()), ""));
                }
            }
            legalAuths.put(legal.getString("userId"), persons);
        }
        List<Object> hot = data.getJSONArray("hotSearch");
        for (int i = 0; i < hot.size(); i++) searchCounts.put((String) hot.get(i), hot.size() - i);
    }

    static BackendState load() {
        try (InputStream in = BackendState.class.getResourceAsStream("/standin/backend/backend-data.json")) {
            if (in == null) throw new IllegalStateException("standin/backend/backend-data.json is not on the class path");
            return new BackendState(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- envelopes

    static JSONObject ok(Object respData) {
        JSONObject reply = new JSONObject(true);
        reply.put("respCode", OK);
        reply.put("respMsg", "成功");
        reply.put("sgasession", "");
        reply.put("respData", respData);
        return reply;
    }

    static JSONObject fail(String code, String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("respCode", code);
        reply.put("respMsg", msg);
        reply.put("sgasession", "");
        reply.put("respData", null);
        return reply;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------- users and sessions

    private JSONObject findNatural(String account) {
        if (empty(account)) return null;
        for (JSONObject u : naturalUsers) {
            if (account.equalsIgnoreCase(u.getString("userName")) || account.equals(u.getString("mobilePhone"))
                    || account.equalsIgnoreCase(u.getString("userCardnum"))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject findLegal(String account) {
        if (empty(account)) return null;
        for (JSONObject u : legalUsers) {
            if (account.equalsIgnoreCase(u.getString("userName")) || account.equalsIgnoreCase(u.getString("entCode"))) {
                return u;
            }
        }
        return null;
    }

    private Session session(String sgasession) {
        return empty(sgasession) ? null : sessions.get(sgasession);
    }

    private JSONObject loggedIn(JSONObject user, boolean legal) {
        String sgasession = BackendServer.newId();
        sessions.put(sgasession, new Session(user, legal, "PT" + BackendServer.newId().substring(0, 24)));
        JSONObject userInfo = new JSONObject(true);
        for (String key : new String[]{"userId", "userName", "realName", "userCardnum", "identLevel", "userType",
                "mobilePhone", "entName", "entCode"}) {
            if (user.containsKey(key)) userInfo.put(key, user.getString(key));
        }
        JSONObject respData = new JSONObject(true);
        respData.put("userInfo", userInfo);
        respData.put("loginFlag", user.getString("loginFlag"));
        if (user.containsKey("avatar")) {
            respData.put("headInfo", BackendServer.map("pictureUrl", "/sga/upload/", "pictureId", user.getString("avatar"), "pictureType", ""));
        }
        JSONObject reply = ok(respData);
        reply.put("respMsg", "登录成功");
        reply.put("sgasession", sgasession);
        return reply;
    }

    synchronized JSONObject login(JSONObject body, boolean legal) {
        String name = body.getString("userLoginName");
        String password = body.getString("userLoginPwd");
        if (empty(name) || empty(password)) return fail("SGACU002", "用户名或密码不能为空");
        JSONObject user = legal ? findLegal(name) : findNatural(name);
        if (user == null || !password.equals(user.getString("password"))) return fail("SGACU001", "用户名或密码错误");
        if (user.getBooleanValue("needConfirm")) return fail("SGACU090", "为保障账号安全，请确认本人信息");
        return loggedIn(user, legal);
    }

    synchronized JSONObject tempLogin(JSONObject body) {
        String phone = body.getString("mobiles");
        if (!takeSmsCode(phone, body.getString("verifyCode"))) return fail("SGACU023", "短信验证码错误或已失效");
        JSONObject user = null;
        for (JSONObject u : naturalUsers) {
            if (phone.equals(u.getString("mobilePhone"))) user = u;
        }
        if (user == null) user = newNatural(phone, "", phone, "1"); // 静默注册
        return loggedIn(user, false);
    }

    /** A natural person registered from the app. */
    private JSONObject newNatural(String userName, String realName, String phone, String identLevel) {
        JSONObject user = new JSONObject(true);
        user.put("userId", "N" + (nextUserId++));
        user.put("userName", userName);
        user.put("realName", realName);
        user.put("mobilePhone", phone);
        user.put("identLevel", identLevel);
        user.put("userType", "1");
        user.put("loginFlag", "1");
        user.put("source", "app");
        naturalUsers.add(user);
        return user;
    }

    synchronized JSONObject alipayLogin(JSONObject body) {
        String userId = data.getJSONObject("alipayBindings").getString(String.valueOf(body.getString("code")));
        for (JSONObject u : naturalUsers) {
            if (u.getString("userId").equals(userId)) return loggedIn(u, false);
        }
        return fail("SGACU0A1", "该支付宝账号未绑定");
    }

    /** A device data report (DataReportRequest): kept when it names its business type. */
    synchronized JSONObject dataReport(JSONObject request) {
        boolean ok = request.getString("bizType") != null && !request.getString("bizType").isEmpty();
        if (ok) {
            dataReports.add(request);
        }
        JSONObject result = new JSONObject();
        result.put("success", ok);
        result.put("resultCode", ok ? "0" : "-1");
        return result;
    }

    synchronized List<JSONObject> dataReports() {
        return new ArrayList<>(dataReports);
    }

    synchronized JSONObject register(JSONObject body) {
        String name = body.getString("userName");
        String card = body.getString("userCardnum");
        String password = body.getString("encrypId");
        String phone = body.getString("userPhone");
        if (empty(name) || empty(card) || empty(password) || empty(phone)) return fail("SGACU020", "注册信息不完整");
        if (!validCard(card)) return fail("SGACU021", "身份证号码不正确");
        if (findNatural(card) != null) return fail("SGACU022", "该身份证号已注册");
        for (JSONObject u : naturalUsers) {
            if (phone.equals(u.getString("mobilePhone"))) return fail("SGACU080", "该手机号已被其他账号绑定");
        }
        if (!takeSmsCode(phone, body.getString("code"))) return fail("SGACU023", "短信验证码错误或已失效");
        JSONObject user = newNatural(card, name, phone, "2");
        user.put("userCardnum", card.toUpperCase());
        user.put("password", password);
        return ok(BackendServer.map("userId", user.getString("userId")));
    }

    synchronized JSONObject logout(String sgasession) {
        sessions.remove(sgasession);
        return ok(null);
    }

    synchronized JSONObject checkSession(String sgasession) {
        return session(sgasession) == null ? fail("SGACU099", "登录超时，请重新登录") : ok(null);
    }

    synchronized JSONObject pushToken(String sgasession) {
        Session s = session(sgasession);
        return s == null ? fail("SGACU099", "登录超时，请重新登录") : ok(s.pushToken);
    }

    synchronized String userOfPushToken(String token) {
        for (Session s : sessions.values()) {
            if (s.pushToken.equals(token)) return s.user.getString("userId");
        }
        return null;
    }

    /** GB 11643: 17 digits and a check character. */
    static boolean validCard(String card) {
        if (card == null || !card.matches("\\d{17}[0-9Xx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (card.charAt(i) - '0') * CARD_WEIGHTS[i];
        return Character.toUpperCase(card.charAt(17)) == CARD_CHECK.charAt(sum % 11);
    }

    synchronized JSONObject regCheckByCard(JSONObject body) {
        String card;
        try {
            card = GatewayCrypto.decryptWithKey(body.getString("userCardnum"), cardKey);
        } catch (Exception e) {
            return fail("SGACU021", "身份证号码不正确");
        }
        if (empty(body.getString("userName"))) return fail("SGACU020", "请输入姓名");
        if (!validCard(card)) return fail("SGACU021", "身份证号码不正确");
        JSONObject user = findNatural(card);
        if (user != null) {
            JSONObject reply = fail("SGACU080", "该身份证号已注册");
            reply.put("respData", BackendServer.map("mobilePhone", user.getString("mobilePhone")));
            return reply;
        }
        return ok(new JSONObject());
    }

    private static String mask(String phone) {
        return phone == null || phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    synchronized JSONObject confirmAccount(JSONObject body, boolean legal) {
        JSONObject user = legal ? findLegal(body.getString("entCode")) : findNatural(body.getString("idCard"));
        String name = legal ? body.getString("legalName") : body.getString("name");
        String phone = body.getString("mobilePhone");
        if (user == null || !String.valueOf(user.getString("realName")).equals(name)
                || (legal && !user.getString("userCardnum").equalsIgnoreCase(String.valueOf(body.getString("legalIdCard"))))) {
            return fail("SGACU066", "身份信息不一致");
        }
        if (!takeSmsCode(phone, body.getString("vericode"))) return fail("SGACU023", "短信验证码错误或已失效");
        if (!user.getBooleanValue("needConfirm")) return fail("SGACU067", "账号已确认");
        user.put("needConfirm", false);
        user.put("mobilePhone", phone);
        return ok(null);
    }

    synchronized JSONObject faceAuth(String sgasession, JSONObject body) {
        if (empty(body.getString("picObj"))) return fail("SGACU030", "未获取到人脸图像");
        JSONObject user = findNatural(body.getString("idCardNum"));
        if (user == null || !String.valueOf(body.getString("authName")).equals(user.getString("realName"))) {
            return fail("SGACU031", "姓名与身份证号不匹配");
        }
        try {
            Base64.getMimeDecoder().decode(body.getString("picObj"));
        } catch (IllegalArgumentException e) {
            return fail("SGACU030", "未获取到人脸图像");
        }
        user.put("identLevel", "4");
        user.put("loginFlag", "2");
        return ok(JSON.toJSONString(BackendServer.map("identLevel", "4", "loginFlag", "2")));
    }

    synchronized JSONObject cancellationQuery(String loginName) {
        JSONObject user = findNatural(loginName);
        if (user == null) return fail("SGACA003", "账号不存在");
        boolean app = "app".equals(user.getString("source"));
        return app ? fail("SGACA002", "可以注销") : fail("SGACA001", "请先在政务网完成注销");
    }

    synchronized JSONObject cancel(JSONObject body) {
        String phone = body.getString("mobiles");
        JSONObject user = findNatural(phone);
        if (user == null) return fail("SGACA003", "账号不存在");
        if (!"app".equals(user.getString("source"))) return fail("SGACA001", "请先在政务网完成注销");
        if (!takeSmsCode(phone, body.getString("verifyCode"))) return fail("SGACU023", "短信验证码错误或已失效");
        naturalUsers.remove(user);
        sessions.values().removeIf(s -> s.user == user);
        collections.remove(user.getString("userId"));
        return ok(null);
    }

    // ---------------------------------------------------------------- codes

    synchronized JSONObject sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail("SGACU011", "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[backend] SMS to " + phone + ": " + code);
        return ok(null);
    }

    synchronized JSONObject sendSmsChecked(JSONObject body) {
        String codeKey = body.getString("codeKey");
        if (codeKey != null) {
            String expected = imageCodes.remove(codeKey);
            if (expected == null || !expected.equalsIgnoreCase(String.valueOf(body.getString("inputCode")))) {
                return fail("SGACU013", "图形验证码错误");
            }
        }
        return sendSms(body.getString("userPhone"));
    }

    synchronized JSONObject sendSmsToAccount(String loginName) {
        JSONObject user = findNatural(loginName);
        if (user == null) user = findLegal(loginName);
        if (user == null) return fail("SGACU014", "账号不存在");
        return sendSms(user.getString("mobilePhone"));
    }

    /** True once for the code last sent to this phone within its lifetime. */
    private boolean takeSmsCode(String phone, String code) {
        String[] issued = phone == null ? null : smsCodes.get(phone);
        if (issued == null || code == null || !issued[0].equals(code.trim())
                || System.currentTimeMillis() - Long.parseLong(issued[1]) > CODE_LIFETIME_MS) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    synchronized String lastSmsCode(String phone) {
        String[] issued = smsCodes.get(phone);
        return issued == null ? null : issued[0];
    }

    synchronized String imageCode(String codeKey) {
        return imageCodes.get(codeKey);
    }

    synchronized JSONObject imageVerifyCode() {
        String codeKey = BackendServer.newId();
        String code = String.format("%04d", random.nextInt(10000));
        imageCodes.put(codeKey, code);
        return ok(BackendServer.map("codeKey", codeKey, "codePic", Base64.getEncoder().encodeToString(Pictures.digits(code))));
    }

    // ---------------------------------------------------------------- legal person authorisations

    private static JSONObject authEntry(String name, String card, String phone, String title, String start, String end) {
        JSONObject entry = new JSONObject(true);
        entry.put("realName", name);
        entry.put("userCardnum", card);
        entry.put("mobilePhone", phone);
        entry.put("naturalTitle", title);
        entry.put("startTime", start);
        entry.put("endTime", end);
        return entry;
    }

    private Session legalSession(String sgasession) {
        Session s = session(sgasession);
        return s != null && s.legal ? s : null;
    }

    synchronized JSONObject legalAuthorisations(String sgasession) {
        Session s = legalSession(sgasession);
        if (s == null) return fail("SGACU099", "请先登录法人账号");
        String userId = s.user.getString("userId");
        return ok(JSON.toJSONString(BackendServer.map("userId", userId, "tbBaseInfoNatureList", legalAuths.get(userId))));
    }

    synchronized JSONObject releaseLegalAuth(String sgasession, String card) {
        Session s = legalSession(sgasession);
        if (s == null) return fail("SGACU099", "请先登录法人账号");
        boolean removed = legalAuths.get(s.user.getString("userId")).removeIf(e -> e.getString("userCardnum").equalsIgnoreCase(String.valueOf(card)));
        return removed ? ok(null) : fail("SGACU042", "未找到该经办人授权");
    }

    synchronized JSONObject addLegalAuth(String sgasession, JSONObject body) {
        Session s = legalSession(sgasession);
        if (s == null) return fail("SGACU099", "请先登录法人账号");
        JSONObject person = findNatural(body.getString("naturalIdCard"));
        if (person == null || !String.valueOf(body.getString("naturalName")).equals(person.getString("realName"))) {
            return fail("SGACU031", "姓名与身份证号不匹配");
        }
        List<JSONObject> list = legalAuths.get(s.user.getString("userId"));
        for (JSONObject e : list) {
            if (e.getString("userCardnum").equalsIgnoreCase(person.getString("userCardnum"))) return fail("SGACU041", "已授权该经办人");
        }
        list.add(authEntry(person.getString("realName"), person.getString("userCardnum"), body.getString("naturalPhoneNum"),
                body.getString("naturalTitle"), body.getString("startTime"), body.getString("endTime")));
        return ok("授权成功");
    }

    synchronized JSONObject naturalByIdCard(String card) {
        JSONObject person = findNatural(card);
        if (person == null || !validCard(card)) return fail("SGACU043", "未查询到该用户");
        return ok(BackendServer.map("userId", person.getString("userId"), "userName", person.getString("userName"),
                "realName", person.getString("realName"), "userCardnum", person.getString("userCardnum"),
                "userPhone", mask(person.getString("mobilePhone")), "identLevel", person.getString("identLevel")));
    }

    synchronized JSONObject certificates(String sgasession) {
        Session s = session(sgasession);
        if (s == null) return fail("SGACU099", "登录超时，请重新登录");
        JSONArray list = data.getJSONObject("certificates").getJSONArray(s.user.getString("userId"));
        if (list == null) list = new JSONArray();
        return ok(BackendServer.map("total", list.size(), "dataList", list));
    }

    synchronized JSONObject estateCertificate(JSONObject body) {
        JSONObject request = body.getJSONObject("data");
        String zzh = request == null ? null : request.getString("zzh");
        String title = zzh == null ? null : data.getJSONObject("estateCertificates").getString(zzh);
        if (title == null) return fail("SGAES001", "未查询到电子证照");
        JSONObject reply = ok(null);
        reply.put("data", BackendServer.map("zzh", zzh, "title", title,
                "fileContent", Base64.getEncoder().encodeToString(Pictures.placeholder(title))));
        return reply;
    }

    // ---------------------------------------------------------------- items, search, collections

    private JSONObject itemView(JSONObject item) {
        JSONObject view = new JSONObject(true);
        for (String key : new String[]{"itemId", "itemName", "itemTitle", "fatherItemId", "thrdParm", "assembPath",
                "upAddres", "pictName", "txtHold5"}) {
            view.put(key, item.getString(key));
        }
        view.put("thrdUrl", item.getString("thrdParm"));
        view.put("itemInfos", new JSONArray());
        return view;
    }

    synchronized JSONObject itemsByType(String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.getJSONArray("types").contains(type)) list.add(itemView(item));
        }
        return ok(list);
    }

    synchronized JSONObject item(String itemId) {
        for (JSONObject item : items) {
            if (item.getString("itemId").equals(itemId)) return ok(itemView(item));
        }
        return fail("SGA00013", "事项不存在");
    }

    synchronized JSONObject childItems(String fatherItemId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.getString("fatherItemId").equals(fatherItemId)) list.add(itemView(item));
        }
        return ok(list);
    }

    synchronized JSONObject recentItems() {
        List<JSONObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> b.getString("newAt").compareTo(a.getString("newAt")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : sorted.subList(0, Math.min(4, sorted.size()))) list.add(itemView(item));
        return ok(list);
    }

    /** The common items, as a tree of one level (a JSON string). */
    synchronized JSONObject commonItems(String sgasession) {
        Session s = session(sgasession);
        List<JSONObject> tree = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.getJSONArray("types").contains("3")) tree.add(itemView(item));
        }
        JSONObject model = new JSONObject(true);
        model.put("userId", s == null ? "" : s.user.getString("userId"));
        model.put("tbItemInfoList", tree);
        return ok(model.toJSONString());
    }

    synchronized JSONObject hotSearch() {
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(searchCounts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : ranked.subList(0, Math.min(6, ranked.size()))) {
            list.add(BackendServer.map("itemName", e.getKey()));
        }
        return ok(JSON.toJSONString(list));
    }

    synchronized JSONObject search(String keyWord) {
        if (empty(keyWord)) return fail("SGA00011", "请输入搜索内容");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.getString("itemName").contains(keyWord.trim()) || item.getString("itemTitle").contains(keyWord.trim())) {
                found.add(itemView(item));
                searchCounts.merge(item.getString("itemName"), 1, Integer::sum);
            }
        }
        return ok(found);
    }

    synchronized JSONObject addCollection(JSONObject body) {
        Session s = session(body.getString("sgasession"));
        if (s == null) return fail("SGACU099", "登录超时，请重新登录");
        String url = body.getString("connectionUrl");
        if (empty(url)) return fail("SGA00014", "收藏地址为空");
        List<JSONObject> list = collections.computeIfAbsent(s.user.getString("userId"), k -> new ArrayList<>());
        for (JSONObject c : list) {
            if (url.equals(c.getString("connectionUrl"))) return fail("SAGCU0B5", "重复，该对象已存在");
        }
        list.add(body);
        return ok(null);
    }

    synchronized JSONObject unread(String sgasession) {
        Session s = session(sgasession);
        Integer count = s == null ? null : data.getJSONObject("unread").getInteger(s.user.getString("userId"));
        return ok(count == null ? 0 : count);
    }

    synchronized JSONObject goods(String userId) {
        return ok(BackendServer.map("newPerson", data.getJSONArray("goodsUsers").contains(userId)));
    }

    synchronized JSONObject release(JSONObject body) {
        JSONObject release = data.getJSONObject("release");
        if (!release.getString("appId").equals(body.getString("appId"))) return fail("SGA00015", "未找到应用版本信息");
        return ok(release);
    }

    // ---------------------------------------------------------------- uploads, tracking, channels

    synchronized JSONObject upload(String sgasession, List<StoredFile> parts) {
        StoredFile file = null;
        for (StoredFile part : parts) {
            if (part.name != null) file = part;
        }
        if (file == null) return fail("SGA00016", "未上传文件");
        String attid = BackendServer.newId();
        files.put(attid, file);
        Session s = session(sgasession);
        if (s != null && file.contentType.startsWith("image/")) s.user.put("avatar", attid);
        return ok(BackendServer.map("attid", attid, "url", "/sga/upload/" + attid, "fileName", file.name));
    }

    synchronized StoredFile file(String path) {
        int slash = path.indexOf('/');
        return files.get(slash < 0 ? path : path.substring(0, slash));
    }

    synchronized JSONObject track(JSONArray records) {
        if (records == null || records.isEmpty()) return fail("SGA00012", "埋点数据为空");
        for (Object o : records) trackRecords.add((JSONObject) o);
        return ok(BackendServer.map("count", trackRecords.size()));
    }

    synchronized JSONObject channelAuth(String sgasession, JSONObject body) {
        Session s = session(sgasession);
        if (s == null) return fail("SGAUC0001", "用户未登录");
        String appId = String.valueOf(body.getString("appId"));
        List<String> grants = channelGrants.computeIfAbsent(s.user.getString("userId"), k -> new ArrayList<>());
        switch (String.valueOf(body.getString("step"))) {
            case "1":
                return grants.contains(appId) ? fail("SGAUC0002", "已授权") : fail("SGAUC0003", "未授权");
            case "2":
                if (!grants.contains(appId)) grants.add(appId);
                return ok(null);
            case "3":
                if (!grants.contains(appId)) return fail("SGAUC0004", "未授权");
                return ok(BackendServer.map("appId", appId, "userId", s.user.getString("userId"),
                        "token", BackendServer.newId(), "expiresIn", 7200));
            default:
                return fail("SGAUC0005", "步骤不正确");
        }
    }

    // ---------------------------------------------------------------- news, weather, cities

    synchronized JSONObject newsColumns(String parentId) {
        List<Object> list = new ArrayList<>();
        for (Object o : data.getJSONArray("newsColumns")) {
            if (((JSONObject) o).getString("parentId").equals(parentId)) list.add(o);
        }
        JSONObject reply = fail("0000", "成功");
        reply.put("dataList", list);
        return reply;
    }

    synchronized JSONObject newsList(JSONObject body) {
        String column = empty(body.getString("columnCode")) ? body.getString("parentId") : body.getString("columnCode");
        int page = Math.max(1, body.getIntValue("currentPage"));
        int size = body.getIntValue("pageSize") <= 0 ? 10 : body.getIntValue("pageSize");
        List<Object> matching = new ArrayList<>();
        for (Object o : data.getJSONArray("news")) {
            if (((JSONObject) o).getString("columnCode").equals(column)) matching.add(o);
        }
        int from = Math.min(matching.size(), (page - 1) * size);
        JSONObject reply = fail("0000", "成功");
        reply.put("total", matching.size());
        reply.put("dataList", matching.subList(from, Math.min(matching.size(), from + size)));
        return reply;
    }

    /** Weather by station number (area_code); hours from time_now's hour, days from day_start to day_end. */
    synchronized JSONObject weather(String kind, JSONObject body) {
        JSONObject result = new JSONObject(true);
        if ("alerts".equals(kind)) {
            result.put("code", OK);
            result.put("data", data.getJSONArray("weatherAlerts"));
            return result;
        }
        JSONObject area = data.getJSONObject("weather").getJSONObject(String.valueOf(body.getString("area_code")));
        if (area == null) {
            result.put("code", "00000001");
            result.put("msg", "无该地区天气数据");
            return result;
        }
        result.put("code", OK);
        if ("current".equals(kind)) {
            result.put("data", area.getJSONObject("current"));
        } else if ("hours".equals(kind)) {
            String now = body.getString("time_now");
            int hour = now != null && now.length() >= 13 ? Integer.parseInt(now.substring(11, 13))
                    : java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
            JSONArray hours = new JSONArray();
            JSONArray hourly = area.getJSONArray("hourly");
            for (int i = 0; i < hourly.size(); i++) {
                JSONObject h = (JSONObject) hourly.getJSONObject(i).clone();
                h.put("time", String.valueOf((hour + i) % 24));
                hours.add(h);
            }
            result.put("data", hours);
        } else {
            JSONArray days = new JSONArray();
            JSONArray daily = area.getJSONArray("daily");
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);
            java.util.Calendar day = java.util.Calendar.getInstance();
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.add(java.util.Calendar.DAY_OF_MONTH, daily.size() - 1);
            try {
                if (body.getString("day_start") != null) day.setTime(format.parse(body.getString("day_start")));
                if (body.getString("day_end") != null) end.setTime(format.parse(body.getString("day_end")));
            } catch (java.text.ParseException e) {
                result.put("code", "00000002");
                result.put("msg", "日期格式不正确");
                return result;
            }
            for (int i = 0; !day.after(end) && i < daily.size(); i++, day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
                JSONObject d = (JSONObject) daily.getJSONObject(i).clone();
                d.put("time", format.format(day.getTime()));
                days.add(d);
            }
            result.put("data", days);
        }
        return result;
    }

    synchronized JSONObject cities(String name) {
        JSONObject reply = new JSONObject(true);
        if ("getHotCity".equals(name)) {
            reply.put("status", "200");
            reply.put("result", data.getJSONArray("hotCities"));
        } else if ("getCitylistWithAlpha".equals(name)) {
            Map<String, List<Object>> byLetter = new TreeMap<>();
            for (Object o : data.getJSONArray("cities")) {
                byLetter.computeIfAbsent(((JSONObject) o).getString("letter"), k -> new ArrayList<>()).add(o);
            }
            reply.put("status", "200");
            reply.put("result", byLetter);
        } else {
            reply.put("status", "404");
            reply.put("result", "接口不存在");
        }
        return reply;
    }
}
