// Stand-in for the publisher SDK's server (the API under /index.php/Sdkgoogle/ that BTSDKApiHelper
// posts to) and for the yht game platform server (/yht: type 29 version check, type 2 login
// verification), plus the promoted app file that gameinfo/ app_url names. Plain and in-memory:
// accounts, sub-accounts, tokens, cards and orders live in maps of this object; every answer is
// computed from what was sent. Listens on 127.0.0.1 only.
package com.quanonor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    private static final String SDK_PATH = "/index.php/Sdkgoogle/";
    private static final String YHT_PATH = "/yht";
    private static final String APP_PATH = "/app/promo.apk";
    private static final String DES_KEY = "CHANGEME";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String YHT_KEY = "yht-standin";

    // Products of init/: id "1".."7" with the store sku the game's product ids map to (BTGameSDK).
    private static final String[][] PRODUCTS = {
            {"1", "rxsgz_month_card", "4.99"},
            {"2", "rxsgz_yb_6480", "99.99"},
            {"3", "rxsgz_yb_3280", "49.99"},
            {"4", "rxsgz_yb_1980", "29.99"},
            {"5", "rxsgz_yb_980", "14.99"},
            {"6", "rxsgz_yb_300", "4.99"},
            {"7", "rxsgz_yb_60", "0.99"},
    };

    // Settings a start or a test may change
    public volatile String yhtLatestVersion = "1.0.0"; // yht type 29: the newest game version (above the posted one: isupdate 2)
    public volatile String yhtMinVersion = "1.0.0";    // yht type 29: the oldest version still let in (above the posted one: isupdate 1)
    public volatile String yhtUpdateUrl = "https://play.google.com/store/apps/details?id=com.fennebex.xsanguo";
    public volatile String andsvscodeGoogle = "1";      // init/ gameinfo.andsvscode_google
    public volatile String noticeContent = "";          // init/ page_data.content; empty = no notice screen
    public volatile String noticeUrl = "";              // init/ page_data.jump_url; set = jump_type true
    public volatile String fbUrl = "https://www.facebook.com/xsanguo"; // init/ fb_url
    public volatile String cardId = "1";                // gameinfo/ card id; empty = no card, not "1" = getcard/ refuses
    public volatile boolean hasServers = true;          // gameinfo/ server_list (two servers) empty when false
    public volatile String googleOpen = "1";            // check_userinfo/ google_open
    public volatile int newAccountXhCount = 1;          // sub-accounts a new account starts with
    public volatile String payDoStatus = null;          // paydo_v2/ pay_status to answer; null = computed

    static class Account {
        String username, password, uid, tgid;
        final List<Account> xh = new ArrayList<>();     // sub-accounts (for a main account)
        String showName, parentUid, regtime, lastlogin;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();   // main accounts by name
    private final Map<String, Account> subAccounts = new HashMap<>(); // sub-accounts by name
    private final Map<String, String> tokens = new HashMap<>();       // token -> username
    private final Map<String, Boolean> orders = new HashMap<>();     // out_trade_no -> paid
    private final Map<String, String> cards = new HashMap<>();        // username|cardid -> code
    private final AtomicInteger seq = new AtomicInteger(10000);

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(SDK_PATH, this::handleSdk);
        server.createContext(YHT_PATH, this::handleYht);
        server.createContext(APP_PATH, this::handleApp);
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new RuntimeException("stand-in server cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String sdkUrl() {
        return "http://127.0.0.1:" + port() + SDK_PATH;
    }

    //<editor-fold desc="SDK API">

    private void handleSdk(HttpExchange ex) throws IOException {
        String api = ex.getRequestURI().getPath().substring(SDK_PATH.length());
        String answer;
        try {
            Map<String, String> p;
            try {
                p = decodeSdkData(readForm(ex).get("data"));
            } catch (Exception e) {
                p = null;
            }
            if (p == null) {
                answer = fail("data error");
            } else if (!checkSign(p)) {
                answer = fail("sign error");
            } else {
                synchronized (this) {
                    answer = sdkApi(api, p);
                }
            }
        } catch (Exception e) {
            answer = fail("server error: " + e);
        }
        System.out.println("[server] " + api + " -> " + answer);
        reply(ex, answer);
    }

    private String sdkApi(String api, Map<String, String> p) throws Exception {
        switch (api) {
            case "init/":
                return init(p);
            case "gameinfo/":
                return ok("ok", gameInfo());
            case "getcard/":
                return getCard(p);
            case "account_login/":
                return accountLogin(p);
            case "register/":
                return register(p);
            case "login_by_other_channel/":
                return loginOtherChannel(p);
            case "xh_list/":
                return xhList(p);
            case "get_xh_token/":
                return xhToken(p);
            case "creat_xh/":
                return createXh(p);
            case "check_userinfo/":
                if (tokenUser(p) == null) return fail("token error");
                return ok("ok", new JSONObject().put("google_open", googleOpen));
            case "pay_v2/":
                return payOrder(p);
            case "paydo_v2/":
                return payDo(p);
            case "record_lose_order_v2/":
                return loseOrder(p);
            default:
                return fail("unknown api " + api);
        }
    }

    private String init(Map<String, String> p) throws Exception {
        if (isEmpty(p.get("pid")) || isEmpty(p.get("appkey"))) return fail("參數錯誤");
        JSONArray products = new JSONArray();
        for (String[] pr : PRODUCTS) {
            products.put(new JSONObject().put("id", pr[0]).put("sku_id", pr[1]).put("price_usd", pr[2]));
        }
        JSONObject page = new JSONObject().put("title", "公告").put("content", noticeContent)
                .put("jump_type", !noticeUrl.isEmpty()).put("jump_url", noticeUrl);
        JSONObject data = new JSONObject().put("product_arr", products).put("page_data", page)
                .put("gameinfo", new JSONObject().put("andsvscode_google", andsvscodeGoogle))
                .put("fb_url", fbUrl);
        return ok("ok", data);
    }

    // gameinfo/ data as BtListBean.DataBean / BTSDKModel.setFloatData read it
    private JSONObject gameInfo() throws Exception {
        JSONObject card = new JSONObject().put("cardid", cardId).put("cardname", "新手禮包")
                .put("cardcontent", "元寶x100, 銅錢x10000");
        JSONArray servers = !hasServers ? new JSONArray() : new JSONArray().put(new JSONObject().put("servername", "S1 桃園")
                .put("begintime", String.valueOf(System.currentTimeMillis() / 1000 - 86400)))
                .put(new JSONObject().put("servername", "S2 新竹").put("begintime", now()));
        return new JSONObject().put("card", card).put("server_list", servers).put("recharge_back", "1")
                .put("game_fuli", "<b>儲值返利</b>: 單筆儲值返還10%元寶").put("app_url", appUrl());
    }

    // the promoted app of gameinfo/ app_url, served by this server as a few stand-in bytes
    public String appUrl() {
        return "http://127.0.0.1:" + port() + APP_PATH;
    }

    private void handleApp(HttpExchange ex) throws IOException {
        System.out.println("[server] " + ex.getRequestURI().getPath() + " -> stand-in apk bytes");
        byte[] bytes = "stand-in promoted app".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String getCard(Map<String, String> p) throws Exception {
        Account a = tokenUser(p);
        if (a == null) return fail("token error");
        String cardId = p.get("cardid");
        if (!"1".equals(cardId)) return fail("禮包不存在");
        String key = a.username + "|" + cardId;
        String code = cards.get(key);
        if (code == null) {
            code = md5(key + seq.incrementAndGet()).substring(0, 12).toUpperCase();
            cards.put(key, code);
        }
        return ok("ok", new JSONObject().put("card", code));
    }

    private String register(Map<String, String> p) {
        String name = !isEmpty(p.get("email")) ? p.get("email") : p.get("username");
        String pwd = p.get("password");
        if (isEmpty(name) || isEmpty(pwd)) return fail("帳號或密碼為空");
        if (accounts.containsKey(name)) return fail("帳號已存在");
        newAccount(name, pwd, p.get("tgid"));
        return ok("註冊成功", null);
    }

    private String accountLogin(Map<String, String> p) throws Exception {
        Account a = accounts.get(p.get("username"));
        if (a == null) return fail("帳號不存在");
        if (!a.password.equals(p.get("password"))) return fail("密碼錯誤");
        return ok("ok", loginData(a, ""));
    }

    private String loginOtherChannel(Map<String, String> p) throws Exception {
        String type = p.get("login_type");
        String userId = p.get("userid");
        if (isEmpty(userId) || isEmpty(p.get("token"))) return fail("第三方登入失敗");
        String prefix = "2".equals(type) ? "gg_" : "3".equals(type) ? "fb_" : null;
        if (prefix == null) return fail("登入方式錯誤");
        String name = prefix + userId;
        Account a = accounts.get(name);
        String pwdAuto = "";
        if (a == null) {
            pwdAuto = md5(name + seq.incrementAndGet()).substring(0, 8);
            a = newAccount(name, pwdAuto, p.get("tgid"));
        }
        return ok("ok", loginData(a, pwdAuto));
    }

    private String xhList(Map<String, String> p) throws Exception {
        Account a = mainUser(p);
        if (a == null) return fail("token error");
        if (a.xh.size() == 1) {
            return ok("to_game", xhLogin(a.xh.get(0)));
        }
        JSONArray list = new JSONArray();
        for (Account x : a.xh) list.put(xhJson(x, a));
        return ok("ok", list);
    }

    private String xhToken(Map<String, String> p) throws Exception {
        Account a = mainUser(p);
        if (a == null) return fail("token error");
        for (Account x : a.xh) {
            if (x.username.equals(p.get("xh_username"))) return ok("to_game", xhLogin(x));
        }
        return fail("小號不存在");
    }

    private String createXh(Map<String, String> p) throws Exception {
        Account a = mainUser(p);
        if (a == null) return fail("token error");
        String showName = p.get("xh_showname");
        if (isEmpty(showName)) return fail("請輸入小號名稱");
        return ok("ok", xhJson(newXh(a, showName), a));
    }

    private String payOrder(Map<String, String> p) throws Exception {
        Account a = tokenUser(p);
        if (a == null) return fail("token error");
        String[] product = null;
        for (String[] pr : PRODUCTS) if (pr[0].equals(p.get("good_id"))) product = pr;
        if (product == null) return fail("商品不存在");
        String outTradeNo = "BT" + System.currentTimeMillis() + seq.incrementAndGet();
        orders.put(outTradeNo, false);
        return ok("ok", new JSONObject().put("out_trade_no", outTradeNo));
    }

    // pay_status: 1 = known order, now paid; 2 = already paid; 0 = unknown order (the client shows 非法訂單)
    private String payDo(Map<String, String> p) throws Exception {
        Boolean paid = orders.get(p.get("out_trade_no"));
        if (isEmpty(p.get("purchase_token")) || isEmpty(p.get("google_orderid"))) return fail("參數錯誤");
        String status;
        String msg;
        if (paid == null) {
            status = "0";
            msg = "訂單不存在";
        } else if (paid) {
            status = "2";
            msg = "訂單已發貨";
        } else {
            orders.put(p.get("out_trade_no"), true);
            status = "1";
            msg = "發貨成功";
        }
        if (payDoStatus != null) status = payDoStatus;
        return ok(msg, new JSONObject().put("pay_status", status).put("out_trade_no", p.get("out_trade_no")));
    }

    private String loseOrder(Map<String, String> p) {
        if (tokenUser(p) == null) return fail("token error");
        if (isEmpty(p.get("backorderid"))) return fail("訂單號為空");
        return ok("提交成功", null);
    }

    private Account newAccount(String name, String pwd, String tgid) {
        Account a = new Account();
        a.username = name;
        a.password = pwd;
        a.uid = String.valueOf(seq.incrementAndGet());
        a.tgid = tgid == null ? "" : tgid;
        a.regtime = now();
        accounts.put(name, a);
        int n = Math.max(1, newAccountXhCount);
        for (int i = 1; i <= n; i++) newXh(a, "小號" + i);
        return a;
    }

    private Account newXh(Account parent, String showName) {
        Account x = new Account();
        x.uid = String.valueOf(seq.incrementAndGet());
        x.username = "xh" + x.uid;
        x.showName = showName;
        x.parentUid = parent.uid;
        x.tgid = parent.tgid;
        x.regtime = now();
        x.lastlogin = "";
        parent.xh.add(x);
        subAccounts.put(x.username, x);
        return x;
    }

    private JSONObject loginData(Account a, String pwdAuto) throws Exception {
        return new JSONObject().put("username", a.username).put("token", newToken(a.username))
                .put("uid", a.uid).put("tgid", a.tgid).put("pwd_auto", pwdAuto);
    }

    private JSONObject xhLogin(Account x) throws Exception {
        x.lastlogin = now();
        return new JSONObject().put("username", x.username).put("token", newToken(x.username)).put("uid", x.uid);
    }

    private JSONObject xhJson(Account x, Account parent) throws Exception {
        return new JSONObject().put("bound_gameid", "").put("lastlogintime", x.lastlogin)
                .put("parent_uid", x.parentUid).put("regtime", x.regtime).put("tgid", parent.tgid)
                .put("username", x.username).put("xh_showname", x.showName).put("uid", x.uid);
    }

    private String newToken(String username) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, username);
        return t;
    }

    // the main account whose username and token were sent
    private Account mainUser(Map<String, String> p) {
        String name = p.get("username");
        return name != null && name.equals(tokens.get(p.get("token"))) ? accounts.get(name) : null;
    }

    // the sub-account (or main account) whose username and token were sent
    private Account tokenUser(Map<String, String> p) {
        String name = p.get("username");
        if (name == null || !name.equals(tokens.get(p.get("token")))) return null;
        Account x = subAccounts.get(name);
        return x != null ? x : accounts.get(name);
    }

    // form "data" = Base64(Des("k=v&...&sign=S")), Des giving Base64 of DES/ECB/PKCS5 bytes
    private static Map<String, String> decodeSdkData(String data) throws Exception {
        if (data == null) return null;
        String desB64 = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        String plain = new String(c.doFinal(Base64.getMimeDecoder().decode(desB64)), StandardCharsets.UTF_8);
        Map<String, String> p = new TreeMap<>();
        for (String kv : plain.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return p;
    }

    private static boolean checkSign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!"sign".equals(e.getKey())) sb.append(e.getValue());
        }
        return md5(sb + SIGN_KEY).equals(p.get("sign"));
    }

    private static String ok(String msg, Object data) {
        try {
            JSONObject o = new JSONObject().put("state", "ok").put("msg", msg);
            if (data != null) o.put("data", data);
            return o.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String fail(String msg) {
        try {
            return new JSONObject().put("state", "fail").put("msg", msg).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="yht">

    private void handleYht(HttpExchange ex) throws IOException {
        Map<String, String> p = readForm(ex);
        JSONObject answer = new JSONObject();
        try {
            String type = p.get("type");
            if ("29".equals(type)) {
                String version = p.get("version");
                int isUpdate = compareVersions(version, yhtMinVersion) < 0 ? 1 : compareVersions(version, yhtLatestVersion) < 0 ? 2 : 0;
                answer.put("status", 1).put("message", "ok").put("isupdate", isUpdate)
                        .put("updateurl", isUpdate != 0 ? yhtUpdateUrl : "");
            } else if ("2".equals(type)) {
                yhtLogin(p, answer);
            } else {
                answer.put("status", 0).put("message", "unknown type " + type);
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("status", 0).put("message", "server error: " + e);
            } catch (Exception ignored) {
            }
        }
        System.out.println("[server] yht type " + p.get("type") + " -> " + answer);
        reply(ex, answer.toString());
    }

    // dotted versions compared part by part as numbers ("1.0.10" above "1.0.9"); a missing part counts as 0
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // the SDK login result's expansion {"token","username"} must hold a token the SDK server issued
    private void yhtLogin(Map<String, String> p, JSONObject answer) throws Exception {
        String username = p.get("username");
        String token = "";
        try {
            token = new JSONObject(p.get("expansion")).optString("token", "");
        } catch (Exception ignored) {
        }
        String owner;
        synchronized (this) {
            owner = tokens.get(token);
        }
        if (isEmpty(username) || !username.equals(owner)) {
            answer.put("status", "0").put("message", "登入驗證失敗");
            return;
        }
        String time = now();
        String yhtName = p.get("channel") + "_" + username;
        answer.put("status", "1").put("message", "ok").put("username", yhtName)
                .put("sign", md5(yhtName + time + YHT_KEY)).put("time", time)
                .put("channel_username", username);
    }
    //</editor-fold>

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String kv : bos.toString("UTF-8").split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
