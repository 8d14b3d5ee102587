// Stand-in for the app's own server (both base URLs: /ykt for accounts, wallet, QR, top-up and card loads, kept
// by a SESSION cookie; /znc for transit data): a small working server on the JDK's HttpServer and Gson. Accounts,
// SMS codes, sessions, wallets, orders and card loads live in memory, seeded from the data file
// stubs/data/server-data.json (a class path resource), which also holds the city's stations and lines.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class YktServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final int OK = 0, LOGGED_OUT = 401, SMS_LIMIT = 477, BAD_REQUEST = 4001, WRONG_CODE = 4002,
            WRONG_PASSWORD = 4003, NOT_FOUND = 4004, NO_BALANCE = 4005, NOT_VALID = 5004;
    private static final String EULA = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
            + "<body><h1>用户协议</h1><p>本应用提供公交查询、钱包充值与交通卡充值服务。使用即表示您同意本协议。</p></body></html>";
    private static YktServer instance;

    private static final class Data {
        Transit.City city;
        Map<String, String> active_api;
        List<Transit.Stop> stations;
        List<Transit.Line> lines;
        List<Account> accounts;
    }

    private static final class Account {
        String phone;
        String password_sha256;
        double balance;
        List<Map<String, Object>> transactions = new ArrayList<>();

        long fen() {
            return Math.round(balance * 100);
        }
    }

    private static final class Session {
        final String phone;
        final boolean smsVerified;

        Session(String phone, boolean smsVerified) {
            this.phone = phone;
            this.smsVerified = smsVerified;
        }
    }

    private static final class Sms {
        String code;
        long issuedAt;
        boolean used;
        String day;
        int count;
    }

    /** A top-up order (type alipay or wxpay) or a card load (type load_card), paid or confirmed once. */
    private static final class Order {
        String id;
        String type;
        String phone;
        long fen;
        String card;
        boolean done;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private Map<String, Account> accounts;
    private Transit transit;
    private long seq;

    private YktServer() throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("ykt.server.port", 18080)), 0);
        http.createContext("/", this);
        http.start();
    }

    public static synchronized YktServer start() {
        if (instance == null) {
            try {
                instance = new YktServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
        }
    }

    /** Restores the data file's state: seeded accounts only, no sessions, codes or orders. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.load();
        }
    }

    public static synchronized String lastSmsCode(String phone) {
        if (instance == null) {
            return null;
        }
        synchronized (instance) {
            Sms s = instance.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("YktServer listening on 127.0.0.1:" + instance.http.getAddress().getPort());
    }

    private synchronized void load() {
        try (Reader in = new InputStreamReader(YktServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8)) {
            Data d = GSON.fromJson(in, Data.class);
            transit = new Transit(d.city, d.active_api, d.stations, d.lines);
            accounts = new HashMap<>();
            for (Account a : d.accounts) {
                accounts.put(a.phone, a);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        sms.clear();
        orders.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            answer = route(ex, ex.getRequestURI().getPath(), params(ex));
            if (answer == null) {
                code = 404;
                answer = fail(404, "no such path");
            }
        } catch (RuntimeException e) {
            code = 500;
            answer = fail(500, String.valueOf(e));
        }
        String type = "application/json; charset=utf-8";
        if (answer instanceof String) {
            type = ((String) answer).startsWith("<?xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8";
        } else {
            answer = GSON.toJson(answer);
        }
        byte[] out = ((String) answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    private synchronized Object route(HttpExchange ex, String path, Map<String, String> p) {
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        long city = number(p.get("city_id"));
        switch (path) {
            case "/ykt/eula":
                return EULA;
            case "/ykt/sms/send":
                return sendSms(p.get("phone"), now);
            case "/ykt/user/login": {
                Account a = accounts.get(p.get("phone"));
                if (a == null || a.password_sha256 == null || !a.password_sha256.equals(sha256(a.phone + ":" + p.get("password")))) {
                    return fail(WRONG_PASSWORD, "手机号或密码错误");
                }
                return startSession(ex, a.phone, false);
            }
            case "/ykt/user/verify":
                return verify(ex, p.get("phone"), p.get("code"), p.get("purpose"));
            case "/ykt/user/logout":
                sessions.remove(cookie(ex));
                return ok(null);
            case "/ykt/pay/notify":
                return paid(p.get("out_trade_no"), now);
            case "/znc/header": {
                Object header = transit.header(city);
                return header == null ? fail(NOT_FOUND, "暂不支持该城市") : ok(header);
            }
            case "/znc/stations":
                return ok(transit.stations(city, decimal(p.get("lat")), decimal(p.get("lng")), (int) number(p.get("region"))));
            case "/znc/line": {
                Object line = transit.line(city, number(p.get("line_id")));
                return line == null ? reply(NOT_FOUND, "线路不存在", map("error", "线路不存在")) : ok(line);
            }
            case "/znc/poi":
                return ok(transit.poi(city, p.get("keyword")));
            case "/znc/realtime/ict":
            case "/znc/realtime/shb":
            case "/znc/realtime/xxg":
                return realTime(path.substring(path.length() - 3), transit.buses(city, number(p.get("line_id")),
                        (int) number(p.get("direction")), (int) number(p.get("station_index")), now.toLocalTime().toSecondOfDay()));
            default:
                break;
        }
        if (!path.startsWith("/ykt/")) {
            return null;
        }
        Session session = sessions.get(cookie(ex));
        if (session == null) {
            return fail(LOGGED_OUT, "请先登录");
        }
        Account a = accounts.get(session.phone);
        switch (path) {
            case "/ykt/user/privilege":
                return session.smsVerified ? ok(null) : fail(NOT_VALID, "请先通过短信验证");
            case "/ykt/user/change_password": {
                String pass = p.get("password");
                if (!session.smsVerified) {
                    return fail(NOT_VALID, "请先通过短信验证");
                } else if (pass == null || pass.isEmpty()) {
                    return fail(BAD_REQUEST, "密码不能为空");
                } else if (!pass.equals(p.get("password_confirm"))) {
                    return fail(BAD_REQUEST, "两次输入的密码不一致");
                }
                a.password_sha256 = sha256(a.phone + ":" + pass);
                return ok(null);
            }
            case "/ykt/wallet":
                return ok(map("balance", a.balance, "recent_txn",
                        a.transactions.isEmpty() ? null : a.transactions.get(a.transactions.size() - 1)));
            case "/ykt/wallet/history":
                return history(a, (int) number(p.get("num_per_page")), (int) number(p.get("page")));
            case "/ykt/wallet/detail":
                for (Map<String, Object> t : a.transactions) {
                    if (t.get("txn_type").equals(p.get("txn_type")) && t.get("txn_origin_id").equals(p.get("txn_origin_id"))) {
                        HashMap<String, String> flat = new HashMap<>();
                        for (Map.Entry<String, Object> e : t.entrySet()) {
                            flat.put(e.getKey(), String.valueOf(e.getValue()));
                        }
                        return ok(flat);
                    }
                }
                return fail(NOT_FOUND, "交易不存在");
            case "/ykt/wallet/qrcode": {
                long seconds = now.toEpochSecond();
                return ok(map("ticket", "YKT:" + a.phone + ":" + seconds + ":" + hex(4), "exp_time", seconds + 60));
            }
            case "/ykt/wallet/load/alipay":
            case "/ykt/wallet/load/wxpay":
                return topUp(a, path.endsWith("alipay") ? "alipay" : "wxpay", number(p.get("amount")), now);
            case "/ykt/card/load":
                return loadCard(a, p, now);
            case "/ykt/card/confirm": {
                Order load = orders.get(p.get("biz_id"));
                if (load == null || !"load_card".equals(load.type) || !load.phone.equals(a.phone)) {
                    return fail(NOT_FOUND, "充值记录不存在");
                } else if (p.get("card_tac") == null || p.get("card_tac").isEmpty()) {
                    return fail(BAD_REQUEST, "缺少交易认证码");
                } else if (!load.done) {
                    if (load.fen > a.fen()) {
                        return fail(NO_BALANCE, "钱包余额不足");
                    }
                    load.done = true;
                    record(a, "load_card", load.id, "交通卡充值 " + load.card, -load.fen, now);
                }
                return ok(map("biz_result_code", "00"));
            }
            default:
                return null;
        }
    }

    private Object sendSms(String phone, ZonedDateTime now) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(BAD_REQUEST, "手机号码格式不正确");
        }
        Sms s = sms.get(phone);
        if (s == null) {
            s = new Sms();
            sms.put(phone, s);
        }
        String day = now.toLocalDate().toString();
        if (!day.equals(s.day)) {
            s.day = day;
            s.count = 0;
        }
        if (s.count >= 5) {
            return fail(SMS_LIMIT, "今日验证码发送次数已达上限");
        }
        s.count++;
        s.code = String.format("%06d", random.nextInt(1000000));
        s.issuedAt = System.currentTimeMillis();
        s.used = false;
        // Only prints the code to standard output, where a real SMS gateway would send a text
        // message to the phone; lastSmsCode is the other way to read it.
        System.out.println("SMS to " + phone + ": 您的验证码是 " + s.code);
        return ok(null);
    }

    /** A right code (once, within ten minutes) starts a session that may change the password. */
    private Object verify(HttpExchange ex, String phone, String code, String purpose) {
        Sms s = sms.get(phone);
        if (s == null || s.used || !s.code.equals(code) || System.currentTimeMillis() - s.issuedAt > 600_000) {
            return fail(WRONG_CODE, "验证码错误或已失效");
        }
        if ("register".equals(purpose)) {
            if (!accounts.containsKey(phone)) {
                Account a = new Account();
                a.phone = phone;
                accounts.put(phone, a);
            }
        } else if (!"change_passwd".equals(purpose)) {
            return fail(BAD_REQUEST, "未知的验证用途");
        } else if (!accounts.containsKey(phone)) {
            return fail(NOT_FOUND, "该手机号尚未注册");
        }
        s.used = true;
        return startSession(ex, phone, true);
    }

    private Object startSession(HttpExchange ex, String phone, boolean smsVerified) {
        String token = hex(16);
        sessions.put(token, new Session(phone, smsVerified));
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
        return ok(null);
    }

    /** Zero-based pages, newest first; the last page is page_count - 1. */
    private Object history(Account a, int perPage, int page) {
        if (perPage <= 0 || page < 0) {
            return fail(BAD_REQUEST, "分页参数无效");
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = a.transactions.size() - 1 - page * perPage; i >= 0 && items.size() < perPage; i--) {
            items.add(a.transactions.get(i));
        }
        int pages = Math.max(1, (a.transactions.size() + perPage - 1) / perPage);
        return ok(map("current_page", page, "page_count", pages, "history", items));
    }

    /** An unpaid order; only the payment stand-ins' notify pays it. */
    private Object topUp(Account a, String type, long fen, ZonedDateTime now) {
        if (fen <= 0) {
            return fail(BAD_REQUEST, "充值金额无效");
        }
        Order o = order(a, type, fen, now);
        if ("alipay".equals(type)) {
            // A real Alipay order string holds app_id, biz_content and an RSA sign field; this one
            // carries just the order number and the amount in yuan, unsigned.
            return ok(map("order_str", "out_trade_no=" + o.id + "&total_amount=" + String.format("%.2f", fen / 100.0)));
        }
        String nonce = hex(16);
        String stamp = String.valueOf(now.toEpochSecond());
        return ok(map("prepay_id", o.id, "nonce_str", nonce, "time_stamp", stamp,
                "sign", sha256("nonce_str=" + nonce + "&prepay_id=" + o.id + "&time_stamp=" + stamp).substring(0, 32).toUpperCase()));
    }

    private Object paid(String id, ZonedDateTime now) {
        Order o = orders.get(id);
        if (o == null || "load_card".equals(o.type)) {
            return fail(NOT_FOUND, "订单不存在");
        }
        if (!o.done) {
            o.done = true;
            record(accounts.get(o.phone), o.type, o.id, "alipay".equals(o.type) ? "支付宝充值" : "微信充值", o.fen, now);
        }
        return ok(null);
    }

    /** Answers the card's credit-for-load APDU: 80 52 00 00 0B, date, time, MAC2 (from the request). */
    private Object loadCard(Account a, Map<String, String> p, ZonedDateTime now) {
        long fen = number(p.get("ord_amt"));
        if (fen <= 0 || p.get("card_no") == null) {
            return fail(BAD_REQUEST, "充值请求无效");
        } else if (fen > a.fen()) {
            return fail(NO_BALANCE, "钱包余额不足");
        }
        Order load = order(a, "load_card", fen, now);
        load.card = p.get("card_no");
        String when = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        // A card issuer computes MAC2 with the card's load key; here it is the first eight hex
        // digits of an unkeyed SHA-256 over the request fields and the time, so a real card would
        // not accept it.
        String mac2 = sha256(load.card + p.get("card_random") + p.get("card_counter") + p.get("ord_amt") + when).substring(0, 8);
        return ok(map("apdu", ("805200000B" + when + mac2).toUpperCase(), "biz_id", load.id, "biz_id_ext", hex(8)));
    }

    private Order order(Account a, String type, long fen, ZonedDateTime now) {
        Order o = new Order();
        o.id = ("load_card".equals(type) ? "L" : "T") + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
        o.type = type;
        o.phone = a.phone;
        o.fen = fen;
        orders.put(o.id, o);
        return o;
    }

    private void record(Account a, String type, String originId, String brief, long deltaFen, ZonedDateTime now) {
        a.balance = (a.fen() + deltaFen) / 100.0;
        a.transactions.add(map("txn_id", "X" + (++seq), "txn_origin_id", originId, "txn_date", String.valueOf(now.toEpochSecond()),
                "txn_type", type, "txn_brief", brief, "amount", deltaFen / 100.0, "balance", a.balance));
    }

    /** ICT: the app's JSON reply with result.info; SHB: XML result/cars/car; XXG: plain JSON {cars}. */
    private static Object realTime(String format, List<Map<String, Object>> buses) {
        if ("ict".equals(format)) {
            return buses == null ? fail(NOT_FOUND, "线路不存在") : ok(map("info", buses));
        }
        if (buses == null) {
            buses = new ArrayList<>();
        }
        if ("xxg".equals(format)) {
            return map("cars", buses);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><cars>");
        for (Map<String, Object> bus : buses) {
            xml.append("<car>");
            for (String key : new String[]{"distance", "terminal", "time", "vehicle", "stopdis"}) {
                xml.append('<').append(key).append('>').append(bus.get(key)).append("</").append(key).append('>');
            }
            xml.append("</car>");
        }
        return xml.append("</cars></result>").toString();
    }

    /** Query parameters with the form or JSON body's fields. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        Scanner scanner = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.contains("json")) {
            p.putAll(GSON.<Map<String, String>>fromJson(body, new TypeToken<Map<String, String>>() { }.getType()));
            body = "";
        }
        for (String query : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (query != null && !query.isEmpty()) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String c : header.split(";")) {
                    if (c.trim().startsWith("SESSION=")) {
                        return c.trim().substring("SESSION=".length());
                    }
                }
            }
        }
        return null;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> reply(int status, String description, Object result) {
        return map("status", status, "description", description, "result", result);
    }

    private static Map<String, Object> ok(Object result) {
        return reply(OK, null, result);
    }

    private static Map<String, Object> fail(int status, String description) {
        return reply(status, description, null);
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double decimal(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
