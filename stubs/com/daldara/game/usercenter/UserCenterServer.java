package com.daldara.game.usercenter;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.Md5;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the SDK's user-center server, which cannot be had here: a small in-memory HTTP server on a
 * free loopback port, answering the paths the SDK posts to (form fields in, JSON out) from what it was
 * sent. Requests carrying the common fields must name an app it was given and be signed with that app's
 * key. Accounts, one-key accounts, SMS codes, phone and identity bindings, age brackets, roles and orders
 * live in memory; an SMS code can be read with {@link #smsCode(String)}, as a player reads the SMS.
 */
public class UserCenterServer {
    /** The keys the SDK's screens encode userTemp with; a wrong key decodes to "". */
    private static final String[] USER_TEMP_KEYS = {"YOUR_AUTH_KEY", "YOUR_AUTHCODE_KEY", "SDK_KEY_PLACEHOLDER"};
    private static final String GAME_TOKEN_KEY = "YOUR_AUTHCODE_KEY";
    private static final String CHANNEL_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String OWN_CHANNEL = "yxchannelmain";
    private static final List<String> PATHS = Arrays.asList("/init", "/user/ismigrate", "/login", "/register/user_name",
            "/register/auto", "/register/get_phone", "/register/auth_phone", "/user/bind_phone/get_code",
            "/user/bind_phone/auth", "/user/bind_identify", "/user/check/age_type", "/user/send/age_type", "/game/role",
            "/login/channel", "/pay/order", "/identify/user/set");

    private final Map<String, String> appKeys = new HashMap<>();
    private final Set<String> migrated = new HashSet<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> userTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private Integer loginMode;
    private String bulletinUrl = "";
    private HttpServer server;
    private String base;

    /** Roles reported at /game/role and orders made at /pay/order, in order. */
    public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static class Account {
        String name, password, phone, realName, identify;
        int reportedAgeType;
    }

    public UserCenterServer app(String appid, String appkey) {
        appKeys.put(appid, appkey);
        return this;
    }

    /** Answers this login and floating mode to every channel, instead of the channel rule. */
    public UserCenterServer loginMode(int mode) {
        loginMode = mode;
        return this;
    }

    public UserCenterServer migrated(String platformCode) {
        migrated.add(platformCode);
        return this;
    }

    public UserCenterServer bulletin(String url) {
        bulletinUrl = url;
        return this;
    }

    /** @return the base address to give the SDK */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestBody());
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> f) {
        if (!PATHS.contains(path)) {
            return null;
        }
        if (path.equals("/user/ismigrate")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("isMigrate", migrated.contains(f.get("platformCode")));
            return m;
        }
        if (path.equals("/identify/user/set")) {
            String text = "uid=" + f.get("uid") + "&realName=" + f.get("realName") + "&identify=" + f.get("identify")
                    + "&channelCode=" + f.get("channelCode") + "&key=" + CHANNEL_SIGN_KEY;
            return Md5.MD5(text).equals(f.get("sign")) ? ok("上报成功") : fail("签名错误");
        }
        String appkey = appKeys.get(f.get("appid"));
        if (appkey == null) {
            return fail("应用不存在：" + f.get("appid"));
        }
        if (!sign(f, appkey).equals(f.get("sign"))) {
            return fail("签名错误");
        }
        Account me = accounts.get(userTokens.get(f.get("userToken")));
        switch (path) {
            case "/init":
                return init(f);
            case "/login": {
                Account a = find(f.get("userName"));
                return a != null && a.password.equals(userTemp(f)) ? loginData(a, f) : fail("账号或密码错误");
            }
            case "/register/user_name": {
                if (accounts.containsKey(f.get("userName"))) {
                    return fail("账号已存在");
                }
                String password = userTemp(f);
                return password.isEmpty() ? fail("密码无效") : loginData(create(f.get("userName"), password), f);
            }
            case "/register/auto": {
                String name;
                do {
                    name = "yk" + (10000000 + random.nextInt(90000000));
                } while (accounts.containsKey(name));
                String password = Md5.MD5(UUID.randomUUID().toString()).substring(0, 8);
                Map<String, Object> m = loginData(create(name, password), f);
                m.put("gameToken", new MD5Encode().authEncode(password, GAME_TOKEN_KEY));
                m.put("bindPhoneUrl", base + "/page/bind_phone");
                return m;
            }
            case "/register/get_phone":
                return find(f.get("phone")) != null ? fail("该手机号已注册") : sendSms(f.get("phone"));
            case "/register/auth_phone": {
                if (!checkSms(f) || find(f.get("phone")) != null) {
                    return fail("验证码错误");
                }
                String password = userTemp(f);
                if (password.isEmpty()) {
                    return fail("密码无效");
                }
                Account a = create(f.get("phone"), password);
                a.phone = f.get("phone");
                return loginData(a, f);
            }
            case "/login/channel": {
                String name = f.get("sdkPlatform") + "_" + f.get("channel_user_id");
                Account a = accounts.containsKey(name) ? accounts.get(name) : create(name, "");
                return loginData(a, f);
            }
        }
        if (me == null) {
            return fail("请先登录");
        }
        switch (path) {
            case "/user/bind_phone/get_code":
                return find(f.get("phone")) != null ? fail("该手机号已绑定其他账号") : sendSms(f.get("phone"));
            case "/user/bind_phone/auth":
                if (!checkSms(f)) {
                    return fail("验证码错误");
                }
                me.phone = f.get("phone");
                return ok("绑定成功");
            case "/user/bind_identify":
                if (age(f.get("identify")) < 0 || f.get("realName") == null || f.get("realName").length() < 2) {
                    return fail("姓名或身份证号码有误");
                }
                me.realName = f.get("realName");
                me.identify = f.get("identify");
                return ok("认证成功");
            case "/user/check/age_type": {
                Map<String, Object> m = ok("ok");
                m.put("ageType", me.identify != null ? bracket(age(me.identify)) : me.reportedAgeType);
                return m;
            }
            case "/user/send/age_type":
                me.reportedAgeType = Integer.parseInt(f.get("ageType"));
                return ok("ok");
            case "/game/role":
                roles.add(f);
                return ok("ok");
            case "/pay/order": {
                String orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + (orders.size() + 1);
                f.put("orderNum", orderNum);
                orders.add(f);
                Map<String, Object> m = ok("ok");
                m.put("orderNum", orderNum);
                return m;
            }
        }
        return fail("未知请求");
    }

    private Map<String, Object> init(Map<String, String> f) {
        int mode = loginMode != null ? loginMode : (OWN_CHANNEL.equals(f.get("channelCode")) ? 1 : 2);
        Map<String, Object> m = ok("ok");
        m.put("loginMode", mode);
        m.put("floatingMode", mode);
        m.put("splash_p", "");
        m.put("splash_h", "");
        m.put("forgotPwdUrl", base + "/page/forgot_pwd");
        m.put("loginFbTips", "登录遇到问题请联系客服");
        m.put("bulletinUrl", bulletinUrl);
        m.put("sdkTitle", "游戏中心");
        m.put("userClauseUrl", base + "/page/user_clause");
        return m;
    }

    private Map<String, Object> loginData(Account a, Map<String, String> f) {
        String userToken = UUID.randomUUID().toString().replace("-", "");
        userTokens.put(userToken, a.name);
        Map<String, Object> m = ok("登录成功");
        m.put("account", a.name);
        m.put("gameName", "game_" + f.get("appid"));
        m.put("token", Md5.MD5(a.name + userToken));
        m.put("userToken", userToken);
        m.put("webViewUrl", base + "/page/user_center");
        m.put("payWebViewUrl", base + "/page/pay");
        m.put("aliPayNotifyUrl", base + "/notify/alipay");
        m.put("aliPayCoinNotifyUrl", base + "/notify/alipay_coin");
        m.put("isBindPhone", a.phone != null);
        if (a.phone == null) {
            m.put("phoneDialogTips", Collections.singletonMap("linkUrl", base + "/page/bind_phone"));
        }
        if (a.identify == null) {
            m.put("identifyDialogTips", Collections.singletonMap("linkUrl", base + "/page/identify"));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(item("账号", "/page/user_center", a.phone == null));
        items.add(item("客服", "/page/service", false));
        m.put("floatingItems", items);
        return m;
    }

    private Map<String, Object> item(String name, String page, boolean newMsg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("icon", base + "/icon" + page + ".png");
        m.put("linkUrl", base + page);
        m.put("newMsg", newMsg);
        return m;
    }

    private Account create(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        accounts.put(name, a);
        return a;
    }

    private Account find(String nameOrPhone) {
        if (accounts.containsKey(nameOrPhone)) {
            return accounts.get(nameOrPhone);
        }
        for (Account a : accounts.values()) {
            if (nameOrPhone != null && nameOrPhone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号有误");
        }
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return ok("验证码已发送");
    }

    private boolean checkSms(Map<String, String> f) {
        String code = smsCodes.get(f.get("phone"));
        if (code == null || !code.equals(f.get("phoneCode"))) {
            return false;
        }
        smsCodes.remove(f.get("phone"));
        return true;
    }

    private static String userTemp(Map<String, String> f) {
        for (String key : USER_TEMP_KEYS) {
            String password = new MD5Decode().authcodeDecode(f.get("userTemp"), key);
            if (!password.isEmpty()) {
                return password;
            }
        }
        return "";
    }

    /** @return the age of an 18-character ID number's birth date, or -1 when it holds none */
    private static int age(String identify) {
        if (identify == null || !identify.matches("\\d{17}[0-9Xx]")) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(format.parse(identify.substring(6, 14)));
        } catch (ParseException e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    private static int bracket(int age) {
        return age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
    }

    private static String sign(Map<String, String> f, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return Md5.MD5(sb.append("key=").append(key).toString());
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
