/*
 * Stand-in for the app's own API server (http://www.api-host.example and http://www.backend.example,
 * /index.php/Api/<Controller>/<action>). A small working replacement on the JDK's HTTP server, on
 * loopback, reached through the JVM proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so
 * it routes by path whatever the host. State lives in memory, seeded from seed.json beside this file
 * (classpath resource /server/seed.json). It issues and checks SMS codes (printed as
 * "SMS to PHONE: CODE", standing in for the phone), keeps members, tokens, addresses, blacklist,
 * feedback, orders, coupons, wallet and pay log, and answers
 * {"code":"1"|"0"|"-1","message":"...","data":...} with every scalar a JSON string. The picture paths
 * that seed.json gives (/Uploads/...) are served as placeholder.png beside this file, uploaded heads as sent.
 * Start: ApiServer.start(port) in-process (0 = a free port; returns the bound port), or main() with
 * the port from system property api.port (default 0).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as its own HttpHandler: handle decodes the request and route picks the endpoint method by
 * exact path match. Each endpoint reads and changes the in-memory lists below and returns a reply
 * map. Gson writes that map as the JSON body. All state belongs to one instance, built fresh from
 * the seed on each start call, so restarting gives the seeded data again.
 */
public class ApiServer implements HttpHandler {

    /**
     * Static, so the codes it holds are shared by every server instance in the JVM. It is a
     * concurrent map, so lastSms can read it from another thread while the dispatcher writes it.
     * It is keyed by phone alone, so a newer code for any purpose replaces the older one.
     */
    private static final Map<String, String> LAST_SMS = new ConcurrentHashMap<String, String>();
    /**
     * Rows per page for page(), used by the message, order and pay-log lists.
     */
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Starts a server with fresh seeded state on 127.0.0.1:port (0 = free port); returns the bound port. */
    public static int start(int port) throws IOException {
        // Bound to loopback only. A backlog of 0 makes the JDK use its system default.
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The single context "/" sends every path to this one instance, so all requests share the
        // state fields below.
        http.createContext("/", new ApiServer());
        // Handlers run one at a time on the dispatcher thread. It is started from a daemon thread, so
        // it is a daemon too and does not keep an in-process caller's JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            // Waits until start() has returned on the starter thread, so the server is accepting
            // by the time this method reports the port.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // When 0 was passed in, this reads back the port the system chose.
        int bound = http.getAddress().getPort();
        System.out.println("ApiServer listening on 127.0.0.1:" + bound);
        return bound;
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the api.port property, for example -Dapi.port=8080. A value that is
        // not a number throws NumberFormatException here.
        start(Integer.parseInt(System.getProperty("api.port", "0")));
        // Joins its own thread, which never ends. The dispatcher thread is a daemon, so this keeps
        // the JVM running for a standalone server.
        Thread.currentThread().join();
    }

    /** The last SMS code sent to this phone (stands in for reading the phone), or null. */
    public static String lastSms(String phone) {
        // Gives the newest code whatever its purpose was, because LAST_SMS is keyed by phone only.
        return LAST_SMS.get(phone);
    }

    // ---------------------------------------------------------------- state

    private final JsonObject seed;
    /**
     * The seed's "settings" object flattened to strings, for example host, web_site_tel,
     * invite_url and the payment ids.
     */
    private final Map<String, String> settings = new HashMap<String, String>();
    private final List<Map<String, String>> cities = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> tariffs = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> couriers = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> levels = new ArrayList<Map<String, String>>();
    /**
     * Each member is a string map holding m_id, account, password (plain text, "" when unset),
     * nickname, sex, city_id, head_pic, balance (for example "0.00") and exp_num. Balances are
     * parsed with BigDecimal whenever they change.
     */
    private final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> addresses = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> blacklist = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> recharges = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> payLogs = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> binds = new ArrayList<Map<String, String>>();
    /**
     * Maps a token to its m_id. Every login adds an entry and nothing removes one, so a member's
     * older tokens stay valid.
     */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /**
     * Key "phone|purpose", value {code, expiry in epoch seconds}. For example "<phone>|login" ->
     * {"482913", now+600}.
     */
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
    /**
     * m_id -> epoch second until which modifyAccountTwo may run after modifyAccountOne passed.
     */
    private final Map<String, Long> accountStepOne = new HashMap<String, Long>();
    /**
     * Request path -> image bytes. It holds the seeded .png placeholders and the uploaded head
     * pictures.
     */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter shared by coupon, address, blacklist and bind ids, so these ids never repeat
     * across those lists.
     */
    private int nextId = 1;
    /**
     * Raised past the largest seeded m_id while the seed loads.
     */
    private int nextMemberId = 1;
    /**
     * Order and recharge ids use separate counters with different start values; findPayResult
     * tells them apart by its "type" parameter.
     */
    private int nextOrderId = 1001;
    private int nextRechargeId = 5001;

    private ApiServer() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not found beside server.ApiServer");
        }
        // The whole seed stays in memory. Articles, notices, service types, cars and cancel
        // reasons are read from it again on every request that needs them.
        seed = GSON.fromJson(new InputStreamReader(in, "UTF-8"), JsonObject.class);
        in.close();
        // Taken once, so every seeded relative time ("ago_s", "end_in_days") is measured from the
        // same instant.
        long now = now();
        // Every picture path that the seed gives (notice, banner, heads, service-type and car icons,
        // share picture) is served as placeholder.png beside this file, a plain solid-colour image.
        byte[] placeholder = readAll(ApiServer.class.getResourceAsStream("placeholder.png"));
        // The pattern runs over the seed's JSON text, so it finds .png paths at any depth,
        // wherever they sit. A .jpg path in the seed would not match and would get a 404.
        java.util.regex.Matcher picture = java.util.regex.Pattern.compile("/Uploads/[^\"]+\\.png").matcher(seed.toString());
        while (picture.find()) {
            uploads.put(picture.group(), placeholder);
        }
        // getAsString needs each setting to be a JSON primitive; numbers and booleans are stored
        // as their text.
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("settings").entrySet()) {
            settings.put(e.getKey(), e.getValue().getAsString());
        }
        cities.addAll(list(seed.getAsJsonArray("cities")));
        tariffs.addAll(list(seed.getAsJsonArray("tariffs")));
        couriers.addAll(list(seed.getAsJsonArray("couriers")));
        levels.addAll(list(seed.getAsJsonArray("levels")));
        // Messages have no member; ago_s is turned into an absolute create_time. For example,
        // ago_s "3600" gives one hour before the server started.
        for (Map<String, String> m : list(seed.getAsJsonArray("messages"))) {
            m.put("create_time", String.valueOf(now - Long.parseLong(m.remove("ago_s"))));
            messages.add(m);
        }
        // Members are read as JsonObject and not through list(), because flat() would drop their
        // nested coupons, blacklist, addresses, pay_log and orders arrays.
        for (JsonElement el : seed.getAsJsonArray("members")) {
            JsonObject jm = el.getAsJsonObject();
            Map<String, String> m = flat(jm);
            members.add(m);
            // For example, seeded m_ids 1 and 3 leave nextMemberId at 4, so registrations never
            // reuse a seeded id.
            nextMemberId = Math.max(nextMemberId, Integer.parseInt(m.get("m_id")) + 1);
            String mid = m.get("m_id");
            for (Map<String, String> c : list(jm.getAsJsonArray("coupons"))) {
                // Each seeded coupon names a kind; the amount and text are copied from
                // coupon_kinds. An unknown kind_id makes find return null and the kind.get calls
                // below throw.
                Map<String, String> kind = find(list(seed.getAsJsonArray("coupon_kinds")), "kind_id", c.get("kind_id"));
                Map<String, String> cou = new LinkedHashMap<String, String>();
                cou.put("cou_id", newId());
                cou.put("m_id", mid);
                cou.put("money", kind.get("money"));
                cou.put("cou_desc", kind.get("cou_desc"));
                // end_time is an absolute epoch second. An end_in_days of 0 or below gives a
                // coupon that couponState already reports as expired.
                cou.put("end_time", String.valueOf(now + Long.parseLong(c.get("end_in_days")) * 86400L));
                cou.put("used", c.get("used"));
                coupons.add(cou);
            }
            for (JsonElement b : jm.getAsJsonArray("blacklist")) {
                // The seed lists blacklisted couriers by delivery_id; addBlack copies the
                // courier's picture, name and mobile into a new row.
                addBlack(mid, find(couriers, "delivery_id", b.getAsString()));
            }
            for (Map<String, String> a : list(jm.getAsJsonArray("addresses"))) {
                a.put("address_id", newId());
                a.put("m_id", mid);
                addresses.add(a);
            }
            for (Map<String, String> l : list(jm.getAsJsonArray("pay_log"))) {
                // The seeded money keeps its sign, so payLog writes "+" or "-" from it.
                payLog(mid, l.get("log_type"), l.get("title"), new BigDecimal(l.get("money")), now - Long.parseLong(l.get("ago_s")));
            }
            for (Map<String, String> o : list(jm.getAsJsonArray("orders"))) {
                // ago_s is taken out before newOrder sees the map. newOrder copies only
                // ORDER_INPUT keys, so the seed's status is set again below.
                long created = now - Long.parseLong(o.remove("ago_s"));
                String status = o.get("status");
                o.put("m_id", mid);
                // Every seeded order is priced with city 1's tariff, whatever city the seed names.
                // newOrder needs that tariff to exist for the order's type.
                o.put("city_id", "1");
                o.put("deal_time", "0");
                Map<String, String> order = newOrder(o, created);
                // newOrder always makes status "1" and unpaid. Here, seeded orders that await
                // payment ("1") or are cancelled ("7") stay unpaid, and every other status is
                // marked paid.
                order.put("paid", status.equals("1") || status.equals("7") ? "0" : "1");
                order.put("status", status);
                orders.add(order);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // Only paths present in uploads are served. Any other /Uploads/ path falls through
            // and, lacking /index.php/Api/, gets a 404.
            if (path.startsWith("/Uploads/") && uploads.containsKey(path)) {
                byte[] img = uploads.get(path);
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                // A known body length is sent with the headers. The finally block's ex.close()
                // completes the exchange after the bytes are written.
                ex.sendResponseHeaders(200, img.length);
                ex.getResponseBody().write(img);
                return;
            }
            // indexOf and not startsWith, so any prefix works. For example,
            // "/app/index.php/Api/Member/login" routes as "Member/login".
            int at = path.indexOf("/index.php/Api/");
            if (at < 0) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String route = path.substring(at + "/index.php/Api/".length());
            Map<String, String> p = new HashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            // The query string is parsed first and the body second, so a body field replaces a
            // query field with the same name.
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Multipart bodies fill both p and files. Any other non-empty body is read as
            // urlencoded form text, whatever its Content-Type.
            if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
                parseMultipart(body, type, p, files);
            } else if (body.length > 0) {
                parseForm(new String(body, "UTF-8"), p);
            }
            // Takes the last non-empty value over all "token" headers and their comma-separated
            // parts. For example, headers "token: , abc" give "abc". No header gives "", which
            // never matches a stored token.
            String token = "";
            List<String> th = ex.getRequestHeaders().get("token");
            if (th != null) {
                for (String t : th) {
                    for (String one : t.split(",")) {
                        if (one.trim().length() > 0) {
                            token = one.trim();
                        }
                    }
                }
            }
            // An unknown or missing token passes me = null. route then lets only the open
            // endpoints through.
            Map<String, Object> reply = route(route, p, files, tokens.containsKey(token) ? member("m_id", tokens.get(token)) : null);
            byte[] out = GSON.toJson(reply).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /**
     * A LinkedHashMap keeps the key order code, message, data in the JSON. A null data becomes an
     * empty object, so "data" is always present.
     */
    private static Map<String, Object> reply(String code, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", code);
        r.put("message", message);
        r.put("data", data == null ? new LinkedHashMap<String, String>() : data);
        return r;
    }

    /**
     * Code "1" means success. fail uses "0", and route uses "-1" for a missing login, which tells
     * the app to log in again.
     */
    private static Map<String, Object> ok(String message, Object data) {
        return reply("1", message, data);
    }

    private static Map<String, Object> fail(String message) {
        return reply("0", message, null);
    }

    /**
     * Routes are matched by exact string, in order. The open endpoints come before the login
     * check, so an unknown route called without a valid token gets "-1", not the "no such
     * endpoint" failure.
     */
    private Map<String, Object> route(String route, Map<String, String> p, Map<String, byte[]> files, Map<String, String> me) {
        // Endpoints open to anyone.
        if (route.equals("Sms/sendVerify")) return sendVerify(p);
        if (route.equals("Member/register")) return register(p);
        if (route.equals("Member/login")) return login(p);
        if (route.equals("Member/smsLogin")) return smsLogin(p);
        if (route.equals("Member/resetPassword")) return resetPassword(p);
        if (route.equals("Member/threeLogin")) return threeLogin(p);
        if (route.equals("Member/threeLoginBind")) return threeLoginBind(p);
        if (route.equals("City/cityList")) return cityList();
        if (route.equals("Index/position")) return position(p);
        if (route.equals("Index/isPopMsg")) return isPopMsg();
        if (route.equals("Index/popInfo")) return popInfo(p);
        if (route.equals("Index/eatAnything")) return eatAnything(p);
        if (route.equals("Article/aboutUs")) return ok("获取成功", seed.getAsJsonObject("articles").getAsJsonObject("about_us"));
        if (route.equals("Article/getArticle")) return getArticle(p);
        if (route.equals("Article/share")) return ok("获取成功", seed.getAsJsonObject("articles").getAsJsonObject("share"));
        // feedback is open, so me may be null here; feedback then stores an empty m_id.
        if (route.equals("Article/feedback")) return feedback(p, me);
        if (route.equals("Message/msgList")) return msgList(p);
        if (route.equals("Message/msgInfo")) return msgInfo(p);
        if (route.equals("ServiceType/serviceTypeList")) return serviceTypeList(p);
        if (route.equals("Car/carList")) return carList(p);
        if (route.equals("Order/deliveryCost")) return deliveryCost(p);
        if (route.equals("Order/cancelReason")) return cancelReason();
        // Endpoints for a logged-in member.
        if (me == null) {
            // Every route below this point can rely on me being non-null.
            return reply("-1", "登录已失效，请重新登录", null);
        }
        if (route.equals("Member/memberBaseData")) return memberBaseData(me);
        if (route.equals("Member/modMemberBaseData")) return modMemberBaseData(p, files, me);
        if (route.equals("Member/modPassword")) return modPassword(p, me);
        if (route.equals("Member/modifyAccountOne")) return modifyAccountOne(p, me);
        if (route.equals("Member/modifyAccountTwo")) return modifyAccountTwo(p, me);
        if (route.equals("Member/myInvite")) return myInvite(me);
        if (route.equals("Member/myWallet")) return myWallet(me);
        if (route.equals("Member/vipCenter")) return vipCenter(me);
        if (route.equals("Member/myExpNum")) return myExpNum(me);
        // Listed among the member-only routes, though it takes only the request parameters.
        if (route.equals("Member/searchPosition")) return searchPosition(p);
        if (route.equals("Member/myCoupon")) return myCoupon(p, me);
        if (route.equals("Member/payLog")) return payLogList(p, me);
        if (route.equals("Member/recharge")) return recharge(p, me);
        if (route.equals("Blacklist/blacklistList")) return blacklistList(me);
        if (route.equals("Blacklist/addBlacklist")) return addBlacklist(p, me);
        if (route.equals("Blacklist/deleteBlacklist")) return deleteBlacklist(p, me);
        if (route.equals("Address/addressList")) return addressList(p, me);
        if (route.equals("Address/addAddress")) return saveAddress(p, me, "2", null);
        if (route.equals("Address/modAddress")) return modAddress(p, me);
        if (route.equals("Address/delAddress")) return delAddress(p, me);
        if (route.equals("Address/addHistoryAddress")) return addHistoryAddress(p, me);
        if (route.equals("Order/addOrder")) return addOrder(p, me);
        if (route.equals("Order/orderList")) return orderList(p, me);
        if (route.equals("Order/orderInfo")) return orderInfo(p, me);
        if (route.equals("Order/cancelOrder")) return cancelOrder(p, me);
        if (route.equals("Order/deleteOrder")) return deleteOrder(p, me);
        if (route.equals("Order/commentOrder")) return commentOrder(p, me);
        if (route.equals("Order/balancePay")) return balancePay(p, me);
        if (route.equals("Pay/getAlipayParam")) return getAlipayParam(p, me);
        if (route.equals("Pay/getWXParam")) return getWXParam(p, me);
        if (route.equals("Pay/findPayResult")) return findPayResult(p, me);
        return fail("接口不存在");
    }

    // ---------------------------------------------------------------- SMS and members

    private Map<String, Object> sendVerify(Map<String, String> p) {
        // The send_type values accepted are register, login, retrieve, mod_bind and re_bind; each
        // is checked later by checkCode under the same name.
        String phone = v(p, "account");
        String purpose = v(p, "send_type");
        if (!isPhone(phone)) return fail("请输入正确的手机号");
        Map<String, String> m = member("account", phone);
        // The registration state is checked before the purpose is validated. So an unknown
        // send_type for a registered phone still reaches the type error, and re_bind works for any
        // phone.
        if (purpose.equals("register") && m != null) return fail("该手机号已注册");
        if ((purpose.equals("login") || purpose.equals("retrieve") || purpose.equals("mod_bind")) && m == null) {
            return fail("该手机号未注册");
        }
        if (!(purpose.equals("register") || purpose.equals("login") || purpose.equals("retrieve")
                || purpose.equals("mod_bind") || purpose.equals("re_bind"))) {
            return fail("验证码类型错误");
        }
        // nextInt(900000) gives 0..899999, so the code is 100000..999999, always six digits.
        String code = String.valueOf(100000 + random.nextInt(900000));
        // Valid for 600 seconds. A new code for the same phone and purpose replaces the older one,
        // and the older one stops working.
        smsCodes.put(phone + "|" + purpose, new String[]{code, String.valueOf(now() + 600)});
        LAST_SMS.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    /** Checks and uses up the code last sent to phone for purpose. */
    private boolean checkCode(String phone, String purpose, String code) {
        String[] sent = smsCodes.get(phone + "|" + purpose);
        // A wrong code leaves the entry in place, so the user can retry until it expires. The
        // expiry test uses <, so the code still works in its last second.
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < now()) {
            return false;
        }
        // Removed only on success, so each code logs in or registers once.
        smsCodes.remove(phone + "|" + purpose);
        return true;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String phone = v(p, "account");
        if (!isPhone(phone)) return fail("请输入正确的手机号");
        // A length check only; any six characters pass.
        if (v(p, "password").length() < 6) return fail("密码不能少于6位");
        if (v(p, "city_id").isEmpty()) return fail("请选择城市");
        if (member("account", phone) != null) return fail("该手机号已注册");
        // The code is checked after the other conditions, so a request that fails on city or
        // duplicate phone does not use it up.
        if (!checkCode(phone, "register", v(p, "verify"))) return fail("验证码错误或已过期");
        // isPhone guarantees 11 digits, so substring(7) is the last four. For example, a phone
        // ending 5678 gives the default nickname prefix plus "5678".
        Map<String, String> m = newMember(phone, "优送用户" + phone.substring(7), "");
        m.put("password", v(p, "password"));
        m.put("city_id", v(p, "city_id"));
        return ok("注册成功", loginData(m));
    }

    private Map<String, String> newMember(String phone, String nickname, String headPic) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        // Post-increment: the member gets the current value and the counter moves on.
        m.put("m_id", String.valueOf(nextMemberId++));
        m.put("account", phone);
        // An empty password makes login refuse this member. Members created here through a
        // third-party bind must run resetPassword before they can log in with a password.
        m.put("password", "");
        m.put("nickname", nickname);
        m.put("sex", "0");
        m.put("city_id", "1");
        m.put("head_pic", headPic);
        m.put("balance", "0.00");
        m.put("exp_num", "0");
        // The member is added here, so callers only fill in the remaining fields.
        members.add(m);
        return m;
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, String> m = member("account", v(p, "account"));
        // member() is called first, but with an empty account it finds nothing for a real member
        // whose account is set, and this check returns first anyway.
        if (v(p, "account").isEmpty()) return fail("请输入登录账号");
        // One failure message covers an unknown account, an unset password and a wrong password,
        // so replies do not tell these apart.
        if (m == null || m.get("password").isEmpty() || !m.get("password").equals(v(p, "password"))) {
            return fail("账号或密码错误");
        }
        return ok("登录成功", loginData(m));
    }

    private Map<String, Object> smsLogin(Map<String, String> p) {
        String phone = v(p, "account");
        Map<String, String> m = member("account", phone);
        // No format check is needed; an account that is not a phone matches no member.
        if (m == null) return fail("该手机号未注册");
        if (!checkCode(phone, "login", v(p, "verify"))) return fail("验证码错误或已过期");
        return ok("登录成功", loginData(m));
    }

    /** A fresh token plus the member fields the app keeps as userInfo. */
    private Map<String, String> loginData(Map<String, String> m) {
        // 16 random bytes, written as 32 hex characters.
        String token = hex(16);
        tokens.put(token, m.get("m_id"));
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("token", token);
        d.put("m_id", m.get("m_id"));
        d.put("account", m.get("account"));
        d.put("nickname", m.get("nickname"));
        d.put("head_pic", m.get("head_pic"));
        // The level is worked out from exp_num at login; the app must log in again to see a new
        // degree.
        d.put("degree", level(m).get("degree"));
        d.put("web_site_tel", settings.get("web_site_tel"));
        return d;
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        String phone = v(p, "account");
        Map<String, String> m = member("account", phone);
        if (m == null) return fail("该手机号未注册");
        if (v(p, "password").length() < 6) return fail("密码不能少于6位");
        // Checked last, so the code is used up only when the password really changes.
        if (!checkCode(phone, "retrieve", v(p, "verify"))) return fail("验证码错误或已过期");
        m.put("password", v(p, "password"));
        return ok("密码重置成功", null);
    }

    private Map<String, Object> threeLogin(Map<String, String> p) {
        // A bind is keyed by the pair of openid and type, so the same openid under two types gives
        // two separate binds.
        if (v(p, "openid").isEmpty() || v(p, "type").isEmpty()) return fail("授权信息不完整");
        for (Map<String, String> b : binds) {
            // Only binds already tied to a member log in; an unbound row for the same openid is
            // skipped.
            if (b.get("openid").equals(v(p, "openid")) && b.get("type").equals(v(p, "type")) && !b.get("m_id").isEmpty()) {
                Map<String, String> d = loginData(member("m_id", b.get("m_id")));
                d.put("is_bind_account", "1");
                return ok("登录成功", d);
            }
        }
        // Each call without a bound row adds a new bind row with a new bind_id, even when an
        // unbound row for this openid already exists.
        Map<String, String> b = new LinkedHashMap<String, String>();
        b.put("bind_id", newId());
        b.put("openid", v(p, "openid"));
        b.put("type", v(p, "type"));
        b.put("head_pic", v(p, "head_pic"));
        b.put("nickname", v(p, "nickname"));
        b.put("m_id", "");
        binds.add(b);
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("is_bind_account", "0");
        d.put("bind_id", b.get("bind_id"));
        // Success code "1" with is_bind_account "0": the app then calls threeLoginBind with this
        // bind_id.
        return ok("请绑定手机号", d);
    }

    private Map<String, Object> threeLoginBind(Map<String, String> p) {
        Map<String, String> b = find(binds, "bind_id", v(p, "bind_id"));
        String phone = v(p, "account");
        if (b == null) return fail("绑定信息不存在");
        if (!isPhone(phone)) return fail("请输入正确的手机号");
        // This uses the re_bind purpose, which sendVerify allows for registered and unregistered
        // phones alike.
        if (!checkCode(phone, "re_bind", v(p, "verify"))) return fail("验证码错误或已过期");
        Map<String, String> m = member("account", phone);
        // An existing account on this phone is reused, so the third-party login joins that member.
        // Otherwise a member is created from the bind's nickname and picture, with no password.
        if (m == null) {
            m = newMember(phone, b.get("nickname").isEmpty() ? "优送用户" + phone.substring(7) : b.get("nickname"), b.get("head_pic"));
        }
        // The bind now points at this member, so the next threeLogin with the same openid and type
        // logs in directly.
        b.put("m_id", m.get("m_id"));
        return ok("绑定成功", loginData(m));
    }

    private Map<String, Object> memberBaseData(Map<String, String> me) {
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("account", me.get("account"));
        d.put("nickname", me.get("nickname"));
        d.put("head_pic", me.get("head_pic"));
        d.put("sex", me.get("sex"));
        d.put("city_id", me.get("city_id"));
        Map<String, String> city = find(cities, "city_id", me.get("city_id"));
        // An m_id whose city_id is not among cities gets an empty city_name and no failure.
        d.put("city_name", city == null ? "" : city.get("city_name"));
        return ok("获取成功", d);
    }

    private Map<String, Object> modMemberBaseData(Map<String, String> p, Map<String, byte[]> files, Map<String, String> me) {
        // The nickname is required on every call, even when only the picture or sex changes.
        if (v(p, "nickname").trim().isEmpty()) return fail("请输入昵称");
        // The delimiters stop partial matches. For example, "1" gives "|1|" and is found, while
        // "0|1" gives "|0|1|", which is not found in "|0|1|2|".
        if (!v(p, "sex").isEmpty() && !"|0|1|2|".contains("|" + v(p, "sex") + "|")) return fail("性别错误");
        if (!v(p, "city_id").isEmpty() && find(cities, "city_id", v(p, "city_id")) == null) return fail("城市不存在");
        // A head picture counts as sent when the multipart part had a filename or a non-text
        // content type, as parseMultipart decides.
        if (files.containsKey("head_pic")) {
            // The random suffix gives each upload a new path, so a client cache of the old picture
            // does not hide the new one.
            String path = "/Uploads/head/" + me.get("m_id") + "_" + hex(4) + ".jpg";
            uploads.put(path, files.get("head_pic"));
            // The stored head_pic is absolute (host setting plus path). handle serves the same
            // path from uploads.
            me.put("head_pic", settings.get("host") + path);
        }
        // All checks come first, so a failing request leaves the member as it was.
        me.put("nickname", v(p, "nickname").trim());
        if (!v(p, "sex").isEmpty()) me.put("sex", v(p, "sex"));
        if (!v(p, "city_id").isEmpty()) me.put("city_id", v(p, "city_id"));
        return ok("修改成功", null);
    }

    private Map<String, Object> modPassword(Map<String, String> p, Map<String, String> me) {
        if (!me.get("password").equals(v(p, "old_password"))) return fail("旧密码错误");
        if (v(p, "password").length() < 6) return fail("新密码不能少于6位");
        me.put("password", v(p, "password"));
        return ok("密码修改成功", null);
    }

    private Map<String, Object> modifyAccountOne(Map<String, String> p, Map<String, String> me) {
        // The phone sent must equal the current account; the mod_bind code is for that current
        // phone.
        if (!me.get("account").equals(v(p, "account"))) return fail("原手机号不正确");
        if (!checkCode(me.get("account"), "mod_bind", v(p, "verify"))) return fail("验证码错误或已过期");
        // Opens a 600-second window for step two, keyed by member.
        accountStepOne.put(me.get("m_id"), now() + 600);
        return ok("验证成功，请绑定新手机", null);
    }

    private Map<String, Object> modifyAccountTwo(Map<String, String> p, Map<String, String> me) {
        Long until = accountStepOne.get(me.get("m_id"));
        String phone = v(p, "account");
        // Step two without step one, or after the window has passed, fails here.
        if (until == null || until < now()) return fail("请先验证原手机号");
        if (!isPhone(phone)) return fail("请输入正确的手机号");
        // The new phone must be free, so two members never share an account.
        if (member("account", phone) != null) return fail("该手机号已被绑定");
        // The code must have been sent to the new phone with purpose re_bind.
        if (!checkCode(phone, "re_bind", v(p, "verify"))) return fail("验证码错误或已过期");
        me.put("account", phone);
        // The window closes only on success, so a failed step two can be retried within it.
        accountStepOne.remove(me.get("m_id"));
        return ok("绑定成功", null);
    }

    private Map<String, Object> myInvite(Map<String, String> me) {
        JsonObject a = seed.getAsJsonObject("articles");
        Map<String, String> d = new LinkedHashMap<String, String>();
        // The member's id is added as the invite query value, for example "?invite=7".
        d.put("invite_link", settings.get("invite_url") + "?invite=" + me.get("m_id"));
        d.put("invite_member_desc", a.get("invite_member_desc").getAsString());
        d.put("invite_delivery_desc", a.get("invite_delivery_desc").getAsString());
        return ok("获取成功", d);
    }

    private Map<String, Object> myWallet(Map<String, String> me) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> c : coupons) {
            // Only this member's coupons that are unused and unexpired count. For example, unused
            // coupons of 5 and 10 give coupon_balance "15.00".
            if (c.get("m_id").equals(me.get("m_id")) && couponState(c).equals("1")) {
                sum = sum.add(new BigDecimal(c.get("money")));
            }
        }
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("balance", me.get("balance"));
        d.put("coupon_balance", money(sum));
        d.put("recharge_desc", settings.get("recharge_desc"));
        return ok("获取成功", d);
    }

    private Map<String, String> level(Map<String, String> m) {
        // exp_num is stored as a decimal string and grows by 5 with each comment.
        long exp = Long.parseLong(m.get("exp_num"));
        // Starts from the first level, so a member below every start_exp_num still gets the first
        // degree. levels must not be empty.
        Map<String, String> at = levels.get(0);
        for (Map<String, String> l : levels) {
            // Keeps the last level whose threshold is reached, in list order. With starts 0, 100
            // and 500, exp 120 gives the second level; that holds only while the seed lists levels
            // in ascending order.
            if (exp >= Long.parseLong(l.get("start_exp_num"))) at = l;
        }
        return at;
    }

    private Map<String, Object> vipCenter(Map<String, String> me) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("degree", level(me).get("degree"));
        d.put("exp_num", me.get("exp_num"));
        // The whole levels list is returned, with every seeded field.
        d.put("degree_list", levels);
        return ok("获取成功", d);
    }

    private Map<String, Object> myExpNum(Map<String, String> me) {
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("exp_num", me.get("exp_num"));
        d.put("exp_content", seed.getAsJsonObject("articles").get("exp_content").getAsString());
        return ok("获取成功", d);
    }

    private Map<String, Object> searchPosition(Map<String, String> p) {
        // Looks up by order_sn over all members' orders, not just the caller's. The order_sn is
        // trimmed first.
        Map<String, String> o = find(orders, "order_sn", v(p, "order_sn").trim());
        if (o == null || o.get("deleted").equals("1")) return fail("订单不存在");
        // An order with no courier yet has an empty delivery_id.
        if (o.get("delivery_id").isEmpty()) return fail("该订单暂未分配配送员");
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("delivery_id", o.get("delivery_id"));
        return ok("查询成功", d);
    }

    // ---------------------------------------------------------------- cities, notices, articles, messages

    private Map<String, Object> cityList() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : cities) {
            // Cities whose "served" is not "1" stay in the data for lookups but are left out of
            // this list.
            if (c.get("served").equals("1")) {
                out.add(pick(c, "city_id", "city_name"));
            }
        }
        return ok("获取成功", out);
    }

    private Map<String, Object> position(Map<String, String> p) {
        // Matched by exact city_name. An unknown or unserved city still answers code "1", with
        // city_id "0" and a different message.
        Map<String, String> c = find(cities, "city_name", v(p, "city_name"));
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("city_id", c != null && c.get("served").equals("1") ? c.get("city_id") : "0");
        return ok(d.get("city_id").equals("0") ? "该城市暂未开通服务" : "获取成功", d);
    }

    private Map<String, Object> isPopMsg() {
        JsonObject n = seed.getAsJsonObject("notices");
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("is_scroll", n.get("is_scroll").getAsString());
        d.put("message", n.get("marquee").getAsString());
        d.put("is_pop", "0");
        d.put("picture", "");
        d.put("pop_id", "");
        // Only the first pop with is_pop "1" is offered; without one, is_pop stays "0" with empty
        // picture and pop_id.
        for (Map<String, String> pop : list(n.getAsJsonArray("pops"))) {
            if (pop.get("is_pop").equals("1")) {
                d.put("is_pop", "1");
                d.put("picture", pop.get("picture"));
                d.put("pop_id", pop.get("pop_id"));
                break;
            }
        }
        return ok("获取成功", d);
    }

    private Map<String, Object> popInfo(Map<String, String> p) {
        // The pop is found among all pops, including those not currently shown.
        Map<String, String> pop = find(list(seed.getAsJsonObject("notices").getAsJsonArray("pops")), "pop_id", v(p, "pop_id"));
        if (pop == null) return fail("通知不存在");
        return ok("获取成功", pick(pop, "title", "content"));
    }

    private Map<String, Object> eatAnything(Map<String, String> p) {
        // Type "5" is this endpoint's fixed order type; a city without a type-5 tariff fails.
        Map<String, String> t = tariff(v(p, "city_id"), "5");
        if (t == null) return fail("该城市暂未开通服务");
        Map<String, String> d = surcharge(t);
        d.put("banner_url", settings.get("banner_url"));
        return ok("获取成功", d);
    }

    private Map<String, Object> getArticle(Map<String, String> p) {
        JsonObject byType = seed.getAsJsonObject("articles").getAsJsonObject("by_type");
        // article_type is used as a key into by_type; an empty or unknown key fails.
        if (!byType.has(v(p, "article_type"))) return fail("文章不存在");
        return ok("获取成功", byType.getAsJsonObject(v(p, "article_type")));
    }

    private Map<String, Object> feedback(Map<String, String> p, Map<String, String> me) {
        if (v(p, "content").trim().isEmpty()) return fail("请输入反馈内容");
        Map<String, String> f = new LinkedHashMap<String, String>();
        // Feedback without a login is still kept, with an empty m_id.
        f.put("m_id", me == null ? "" : me.get("m_id"));
        f.put("contact", v(p, "contact"));
        f.put("content", v(p, "content"));
        f.put("create_time", String.valueOf(now()));
        feedbacks.add(f);
        return ok("感谢您的反馈", null);
    }

    private Map<String, Object> msgList(Map<String, String> p) {
        // Sorts a copy, so messages keeps its seed order.
        List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(messages);
        newestFirst(sorted);
        List<Map<String, String>> page = new ArrayList<Map<String, String>>();
        // page() takes the page number from the "p" parameter.
        for (Map<String, String> m : page(sorted, p)) {
            Map<String, String> row = pick(m, "msg_id", "title", "content", "create_time");
            // The list shows plain text (tags dropped); msgInfo gives the HTML.
            row.put("content", row.get("content").replaceAll("<[^>]*>", ""));
            page.add(row);
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("web_site_tel", settings.get("web_site_tel"));
        d.put("msg_list", page);
        return ok("获取成功", d);
    }

    private Map<String, Object> msgInfo(Map<String, String> p) {
        Map<String, String> m = find(messages, "msg_id", v(p, "msg_id"));
        // msg_id is matched as a string, exactly as the seed writes it.
        if (m == null) return fail("消息不存在");
        return ok("获取成功", pick(m, "title", "content"));
    }

    // ---------------------------------------------------------------- blacklist and addresses

    private void addBlack(String mid, Map<String, String> courier) {
        // Copies the courier's fields at the time of adding; later courier changes don't reach
        // this row.
        Map<String, String> b = new LinkedHashMap<String, String>();
        b.put("blacklist_id", newId());
        b.put("m_id", mid);
        b.put("head_pic", courier.get("head_pic"));
        b.put("contact_name", courier.get("name"));
        b.put("contact_mobile", courier.get("mobile"));
        blacklist.add(b);
    }

    private Map<String, Object> blacklistList(Map<String, String> me) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        // mine() limits the list to the caller's own rows.
        for (Map<String, String> b : mine(blacklist, me)) {
            out.add(pick(b, "blacklist_id", "head_pic", "contact_name", "contact_mobile"));
        }
        return ok("获取成功", out);
    }

    private Map<String, Object> addBlacklist(Map<String, String> p, Map<String, String> me) {
        String phone = v(p, "phone").trim();
        if (!isPhone(phone)) return fail("请输入正确的手机号");
        Map<String, String> courier = find(couriers, "mobile", phone);
        if (courier == null) return fail("未找到该配送员");
        // A duplicate is found by courier mobile among the caller's own entries, so each member
        // can block a courier once.
        if (find(mine(blacklist, me), "contact_mobile", phone) != null) return fail("该配送员已在黑名单中");
        addBlack(me.get("m_id"), courier);
        return ok("已加入黑名单", null);
    }

    private Map<String, Object> deleteBlacklist(Map<String, String> p, Map<String, String> me) {
        // Searching only the caller's rows means another member's blacklist_id looks missing.
        Map<String, String> b = find(mine(blacklist, me), "blacklist_id", v(p, "blacklist_id"));
        if (b == null) return fail("黑名单记录不存在");
        // remove(Object) uses map equality, so any row with the same content would also match.
        blacklist.remove(b);
        return ok("已移出黑名单", null);
    }

    private Map<String, Object> addressList(Map<String, String> p, Map<String, String> me) {
        String type = v(p, "address_type");
        // Type "1" is the history that addHistoryAddress writes; "2" holds the saved addresses
        // from addAddress.
        if (!type.equals("1") && !type.equals("2")) return fail("地址类型错误");
        double lat = num(v(p, "lat"));
        double lng = num(v(p, "lng"));
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : mine(addresses, me)) {
            if (a.get("address_type").equals(type)) {
                Map<String, String> row = pick(a, "address_id", "simple_address", "detail_address", "house_number", "mobile", "lng", "lat");
                // Without a valid lat and lng in the request, every row's distance is "".
                // Otherwise it is the straight-line distance from the request point, for example
                // "850m" or "2.4km".
                row.put("distance", Double.isNaN(lat) || Double.isNaN(lng) ? ""
                        : distanceText(km(lat, lng, num(a.get("lat")), num(a.get("lng")))));
                out.add(row);
            }
        }
        return ok("获取成功", out);
    }

    private Map<String, Object> saveAddress(Map<String, String> p, Map<String, String> me, String type, Map<String, String> a) {
        // A missing or non-numeric coordinate fails the same way as an empty place name.
        if (v(p, "simple_address").trim().isEmpty() || Double.isNaN(num(v(p, "lng"))) || Double.isNaN(num(v(p, "lat")))) {
            return fail("请选择地址");
        }
        // a is null when adding; modAddress passes the existing row, which then keeps its id,
        // owner and type.
        if (a == null) {
            a = new LinkedHashMap<String, String>();
            a.put("address_id", newId());
            a.put("m_id", me.get("m_id"));
            a.put("address_type", type);
            // History rows go to the front of the shared list, so addressList shows the newest
            // first. Saved addresses are appended.
            if (type.equals("1")) addresses.add(0, a); else addresses.add(a);
        }
        // Each of these fields is overwritten on every save. A field left out of the request
        // becomes "", even when modifying.
        for (String k : new String[]{"simple_address", "detail_address", "house_number", "mobile", "lng", "lat"}) {
            a.put(k, v(p, k));
        }
        return ok(type.equals("1") ? "已记录" : "保存成功", null);
    }

    private Map<String, Object> modAddress(Map<String, String> p, Map<String, String> me) {
        Map<String, String> a = find(mine(addresses, me), "address_id", v(p, "address_id"));
        if (a == null) return fail("地址不存在");
        // The type comes from the stored row, not from the request.
        return saveAddress(p, me, a.get("address_type"), a);
    }

    private Map<String, Object> delAddress(Map<String, String> p, Map<String, String> me) {
        Map<String, String> a = find(mine(addresses, me), "address_id", v(p, "address_id"));
        if (a == null) return fail("地址不存在");
        addresses.remove(a);
        return ok("删除成功", null);
    }

    private Map<String, Object> addHistoryAddress(Map<String, String> p, Map<String, String> me) {
        // The same place again moves to the top of the history instead of being listed twice.
        for (Iterator<Map<String, String>> it = addresses.iterator(); it.hasNext(); ) {
            Map<String, String> a = it.next();
            if (a.get("m_id").equals(me.get("m_id")) && a.get("address_type").equals("1")
                    && a.get("simple_address").equals(v(p, "simple_address")) && a.get("detail_address").equals(v(p, "detail_address"))
                    && a.get("house_number").equals(v(p, "house_number"))) {
                it.remove();
            }
        }
        // The new row lands first in the list, per saveAddress's type "1" rule.
        return saveAddress(p, me, "1", null);
    }

    // ---------------------------------------------------------------- service types, cars, delivery cost

    private Map<String, String> tariff(String city, String type) {
        // Looks up the city, then the first tariff row for the pair of city and type. It gives
        // null if either is missing or the city is not served.
        Map<String, String> c = find(cities, "city_id", city);
        if (c == null || !c.get("served").equals("1")) return null;
        for (Map<String, String> t : tariffs) {
            if (t.get("city_id").equals(city) && t.get("type").equals(type)) return t;
        }
        return null;
    }

    private static Map<String, String> surcharge(Map<String, String> t) {
        Map<String, String> d = new LinkedHashMap<String, String>();
        // is_multiple is "1" only for a positive surcharge. For example, "0.00" gives "0" and
        // "3.00" gives "1".
        d.put("is_multiple", new BigDecimal(t.get("multiple")).signum() > 0 ? "1" : "0");
        d.put("multiple_reason", t.get("multiple_reason"));
        d.put("multiple", t.get("multiple"));
        return d;
    }

    private Map<String, Object> serviceTypeList(Map<String, String> p) {
        // type is whatever the app sends; an unknown type finds no tariff and fails.
        Map<String, String> t = tariff(v(p, "city_id"), v(p, "type"));
        if (t == null) return fail("该城市暂未开通此服务");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (JsonElement el : seed.getAsJsonArray("service_types")) {
            JsonObject s = el.getAsJsonObject();
            // Matches the quoted type in the array's JSON text, so the seed must hold the types as
            // strings. The quotes stop partial matches: "1" is not found in ["11"].
            if (s.getAsJsonArray("types").toString().contains("\"" + v(p, "type") + "\"")) {
                list.add(pick(flat(s), "service_type_id", "type_name", "icon"));
            }
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>(surcharge(t));
        d.put("list", list);
        return ok("获取成功", d);
    }

    private Map<String, Object> carList(Map<String, String> p) {
        Map<String, String> t = tariff(v(p, "city_id"), "2");
        if (t == null) return fail("该城市暂未开通此服务");
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (JsonElement el : seed.getAsJsonArray("cars")) {
            JsonObject c = el.getAsJsonObject();
            // The same quoted-text match on the car's "cities" array, against the requested
            // city_id.
            if (c.getAsJsonArray("cities").toString().contains("\"" + v(p, "city_id") + "\"")) {
                Map<String, String> row = pick(flat(c), "car_id", "car_type", "load", "size", "loading_volume", "icon");
                // Each car row carries the city's type-2 surcharge, so every car shows the same
                // one.
                row.putAll(surcharge(t));
                out.add(row);
            }
        }
        return ok("获取成功", out);
    }

    /** Fee from the straight-line distance and the city's tariff for the order type. */
    private Map<String, String> cost(String city, String type, double slat, double slng, double elat, double elng) {
        Map<String, String> t = tariff(city, type);
        // A null result covers both an unserved city or type and a missing coordinate;
        // deliveryCost tells them apart.
        if (t == null || Double.isNaN(slat) || Double.isNaN(slng) || Double.isNaN(elat) || Double.isNaN(elng)) return null;
        double km = km(slat, slng, elat, elng);
        // new BigDecimal(double) keeps the exact binary value, and setScale then rounds it to two
        // places.
        BigDecimal kmRounded = new BigDecimal(km).setScale(2, java.math.RoundingMode.HALF_UP);
        // Extra kilometres are rounded up after the two-place rounding. For example, start_km 3
        // and 5.432 km give 5.43, so ceil(2.43) = 3. 3.004 km gives 3.00 and no extra.
        long extraKm = (long) Math.max(0, Math.ceil(kmRounded.doubleValue() - Double.parseDouble(t.get("start_km"))));
        BigDecimal kmCost = new BigDecimal(t.get("km_price")).multiply(BigDecimal.valueOf(extraKm));
        BigDecimal multiple = new BigDecimal(t.get("multiple"));
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("kilometre", kmRounded.toPlainString());
        d.put("delivery_kilometre", t.get("start_km"));
        d.put("delivery_cost", money(new BigDecimal(t.get("start_price"))));
        d.put("kilometre_cost", money(kmCost));
        d.put("multiple", money(multiple));
        d.put("multiple_reason", t.get("multiple_reason"));
        // For example, start_price 10, km_price 2, 3 extra km and multiple 0 give cost "16.00".
        d.put("cost", money(new BigDecimal(t.get("start_price")).add(kmCost).add(multiple)));
        return d;
    }

    private Map<String, Object> deliveryCost(Map<String, String> p) {
        Map<String, String> d = cost(v(p, "city_id"), v(p, "type"), num(v(p, "start_lat")), num(v(p, "start_lng")),
                num(v(p, "end_lat")), num(v(p, "end_lng")));
        if (d == null) {
            // Asks tariff again to choose the message: no tariff means the service is not open,
            // and otherwise a coordinate was missing.
            return tariff(v(p, "city_id"), v(p, "type")) == null ? fail("该城市暂未开通此服务") : fail("请选择取货地址和收货地址");
        }
        // The reason is dropped from this reply; orderInfo still returns it from the stored order.
        d.remove("multiple_reason");
        d.put("start_lat", v(p, "start_lat"));
        d.put("start_lng", v(p, "start_lng"));
        d.put("end_lat", v(p, "end_lat"));
        d.put("end_lng", v(p, "end_lng"));
        return ok("获取成功", d);
    }

    private Map<String, Object> cancelReason() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (JsonElement el : seed.getAsJsonArray("cancel_reasons")) {
            Map<String, String> r = new LinkedHashMap<String, String>();
            // Each cancel reason string is wrapped as {"item": text}.
            r.put("item", el.getAsString());
            out.add(r);
        }
        return ok("获取成功", out);
    }

    // ---------------------------------------------------------------- orders

    private static final String[] ORDER_INPUT = {"type", "city_id", "service_type_id", "require", "is_know_price", "goods_price",
            "deal_time", "address_lng", "address_lat", "address_address", "receiving_mobile", "receiving_lng", "receiving_lat",
            "receiving_address", "is_cooler_box", "is_no_disturbing", "car_id", "merchant_name", "m_id", "mobile",
            "delivery_id", "cancel_reason"};

    /** Builds an order in status "1" from the given fields; the fee comes from the tariff. */
    private Map<String, String> newOrder(Map<String, String> in, long created) {
        Map<String, String> o = new LinkedHashMap<String, String>();
        // The order takes the current counter value; the counter moves on even if the caller later
        // drops the order.
        String id = String.valueOf(nextOrderId++);
        o.put("order_id", id);
        // The creation day in the JVM's default time zone as yyyyMMdd, followed by the id, so
        // order 1001 gives eight date digits then "1001".
        o.put("order_sn", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(created * 1000)) + id);
        for (String k : ORDER_INPUT) {
            // Only these keys are copied; a key missing from the input is stored as "".
            o.put(k, in.containsKey(k) ? in.get(k) : "");
        }
        if (o.get("is_know_price").isEmpty()) o.put("is_know_price", "0");
        if (o.get("deal_time").isEmpty()) o.put("deal_time", "0");
        // An unknown service_type_id or car_id leaves its name empty; types that use neither end
        // up empty too.
        Map<String, String> st = find(list(seed.getAsJsonArray("service_types")), "service_type_id", o.get("service_type_id"));
        o.put("service_type_name", st == null ? "" : st.get("type_name"));
        Map<String, String> car = find(list(seed.getAsJsonArray("cars")), "car_id", o.get("car_id"));
        o.put("car_type", car == null ? "" : car.get("car_type"));
        // fee must not be null here. addOrder checks the tariff and all four coordinates first,
        // and the seed gets city "1".
        Map<String, String> fee = cost(o.get("city_id"), o.get("type"), num(o.get("address_lat")), num(o.get("address_lng")),
                num(o.get("receiving_lat")), num(o.get("receiving_lng")));
        o.put("cost", fee.get("cost"));
        o.put("multiple", fee.get("multiple"));
        o.put("multiple_reason", fee.get("multiple_reason"));
        BigDecimal price = new BigDecimal(fee.get("cost"));
        // The goods price is added only when the user says the price is known and it parses. For
        // example, cost 16.00 plus goods 30 gives order_price "46.00".
        if (o.get("is_know_price").equals("1") && !Double.isNaN(num(o.get("goods_price")))) {
            price = price.add(new BigDecimal(o.get("goods_price")));
        }
        o.put("order_price", money(price));
        o.put("is_use_coupon", "0");
        o.put("cou_id", "");
        o.put("cou_price", "0.00");
        o.put("pay_amount", "");
        o.put("status", "1");
        o.put("paid", "0");
        o.put("deleted", "0");
        o.put("create_time", String.valueOf(created));
        // Payment must happen within 15 minutes (900 seconds) of creation; payable refuses it
        // later.
        o.put("pay_end_time", String.valueOf(created + 15 * 60));
        return o;
    }

    private Map<String, Object> addOrder(Map<String, String> p, Map<String, String> me) {
        String type = v(p, "type");
        // The delimiters make only "1" to "5" pass. For example, "12" gives "|12|", which is not
        // found.
        if (!"|1|2|3|4|5|".contains("|" + type + "|")) return fail("订单类型错误");
        if (tariff(v(p, "city_id"), type) == null) return fail("该城市暂未开通此服务");
        if (Double.isNaN(num(v(p, "address_lat"))) || Double.isNaN(num(v(p, "address_lng"))) || v(p, "address_address").trim().isEmpty()) {
            return fail("请选择取货地址");
        }
        if (Double.isNaN(num(v(p, "receiving_lat"))) || Double.isNaN(num(v(p, "receiving_lng"))) || v(p, "receiving_address").trim().isEmpty()) {
            return fail("请选择收货地址");
        }
        // Non-digits are stripped, then a leading 86 before an 11-digit number starting with 1 is
        // dropped. So "+86 1xx-xxxx-xxxx" is tested as its 11 digits. The order keeps the raw
        // value.
        if (!isPhone(v(p, "receiving_mobile").replaceAll("[^0-9]", "").replaceFirst("^86(1\\d{10})$", "$1"))) {
            return fail("请输入正确的收货电话");
        }
        // Types 1, 3 and 4 need a known service type, type 2 a known car, and type 5 a merchant
        // name.
        if ((type.equals("1") || type.equals("3") || type.equals("4")) && find(list(seed.getAsJsonArray("service_types")), "service_type_id", v(p, "service_type_id")) == null) {
            return fail("请选择物品类型");
        }
        if (type.equals("2") && find(list(seed.getAsJsonArray("cars")), "car_id", v(p, "car_id")) == null) return fail("请选择车辆类型");
        if (type.equals("5") && v(p, "merchant_name").trim().isEmpty()) return fail("请选择商家");
        // deal_time must be empty or digits only; newOrder turns empty into "0".
        if (!v(p, "deal_time").isEmpty() && !v(p, "deal_time").matches("\\d+")) return fail("请选择时间");
        // Starts from every request field; newOrder keeps only ORDER_INPUT keys, and m_id is then
        // forced to the caller.
        Map<String, String> in = new HashMap<String, String>(p);
        in.put("m_id", me.get("m_id"));
        in.put("mobile", v(p, "moile"));
        Map<String, String> o = newOrder(in, now());
        orders.add(o);
        // The reply gives what the app needs to pay: id, price and deadline.
        return ok("下单成功", pick(o, "order_id", "order_price", "pay_end_time"));
    }

    /** OrderAty tabs: "0" all, "1" 待支付 (1), "2" 进行中 (2,3,4), "3" 待评价 (5), "4" 已完成 (6,7). */
    private static boolean inTab(String tab, String status) {
        // An unknown tab value matches nothing, so the list comes back empty.
        if (tab.equals("0") || tab.isEmpty()) return true;
        if (tab.equals("1")) return status.equals("1");
        if (tab.equals("2")) return "|2|3|4|".contains("|" + status + "|");
        if (tab.equals("3")) return status.equals("5");
        if (tab.equals("4")) return status.equals("6") || status.equals("7");
        return false;
    }

    private Map<String, Object> orderList(Map<String, String> p, Map<String, String> me) {
        List<Map<String, String>> match = new ArrayList<Map<String, String>>();
        // Walks the list backwards, so among equal create_time values the later-added order comes
        // first. Collections.sort is stable and keeps that order.
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, String> o = orders.get(i);
            // The tab comes from the request's "type" parameter, not the order type. Deleted
            // orders never appear.
            if (o.get("m_id").equals(me.get("m_id")) && o.get("deleted").equals("0") && inTab(v(p, "type"), o.get("status"))) {
                match.add(o);
            }
        }
        newestFirst(match);
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> o : page(match, p)) {
            Map<String, String> row = pick(o, "order_id", "order_sn", "type", "status", "address_address", "receiving_address", "delivery_id");
            // Empty when no courier is assigned or the id is unknown.
            row.put("delivery_name", courierField(o, "name"));
            out.add(row);
        }
        return ok("获取成功", out);
    }

    private String courierField(Map<String, String> o, String key) {
        Map<String, String> c = find(couriers, "delivery_id", o.get("delivery_id"));
        return c == null ? "" : c.get(key);
    }

    private Map<String, String> myOrder(Map<String, String> p, Map<String, String> me) {
        Map<String, String> o = find(orders, "order_id", v(p, "order_id"));
        // Another member's order and a deleted one both give null, so callers answer "does not
        // exist" for both.
        return o == null || !o.get("m_id").equals(me.get("m_id")) || o.get("deleted").equals("1") ? null : o;
    }

    private Map<String, Object> orderInfo(Map<String, String> p, Map<String, String> me) {
        Map<String, String> o = myOrder(p, me);
        if (o == null) return fail("订单不存在");
        Map<String, String> d = pick(o, "order_sn", "type", "status", "address_address",
                "receiving_address", "mobile", "receiving_mobile", "receiving_lat", "receiving_lng", "require", "deal_time",
                "create_time", "cost", "order_price", "multiple", "multiple_reason", "is_use_coupon", "cou_price",
                "is_know_price", "goods_price", "is_cooler_box", "is_no_disturbing", "service_type_name", "car_type",
                "merchant_name", "delivery_id", "cancel_reason");
        d.put("delivery_name", courierField(o, "name"));
        d.put("delivery_mobile", courierField(o, "mobile"));
        d.put("head_pic", courierField(o, "head_pic"));
        return ok("获取成功", d);
    }

    private Map<String, Object> cancelOrder(Map<String, String> p, Map<String, String> me) {
        Map<String, String> o = myOrder(p, me);
        if (o == null) return fail("订单不存在");
        // The reason is checked before the status, so a cancel on a non-cancellable order without
        // a reason reports the missing reason.
        if (v(p, "cancel_reason").trim().isEmpty()) return fail("请选择取消原因");
        // Only orders awaiting payment ("1") or paid and waiting ("2") can be cancelled.
        if (!o.get("status").equals("1") && !o.get("status").equals("2")) return fail("当前订单状态不可取消");
        if (o.get("paid").equals("1")) {
            // A paid order goes back to the balance; its coupon becomes usable again.
            BigDecimal back = new BigDecimal(o.get("pay_amount").isEmpty() ? o.get("order_price") : o.get("pay_amount"));
            me.put("balance", money(new BigDecimal(me.get("balance")).add(back)));
            payLog(me.get("m_id"), "3", "订单取消退款", back, now());
            Map<String, String> cou = find(coupons, "cou_id", o.get("cou_id"));
            // The coupon is freed again; its end_time still decides whether it is usable.
            if (cou != null) cou.put("used", "0");
        }
        o.put("status", "7");
        o.put("cancel_reason", v(p, "cancel_reason").trim());
        return ok("订单已取消", null);
    }

    private Map<String, Object> deleteOrder(Map<String, String> p, Map<String, String> me) {
        Map<String, String> o = myOrder(p, me);
        if (o == null) return fail("订单不存在");
        // Only finished ("6") or cancelled ("7") orders can be deleted. The order is only marked
        // deleted, so its row and order_sn stay in orders.
        if (!o.get("status").equals("6") && !o.get("status").equals("7")) return fail("当前订单不可删除");
        o.put("deleted", "1");
        return ok("删除成功", null);
    }

    private Map<String, Object> commentOrder(Map<String, String> p, Map<String, String> me) {
        Map<String, String> o = myOrder(p, me);
        if (o == null) return fail("订单不存在");
        if (!o.get("status").equals("5")) return fail("该订单不可评价");
        double speed = num(v(p, "speed_star"));
        double attitude = num(v(p, "attitude_star"));
        // Each score must parse and lie in 0..5 inclusive. Fractional stars such as "4.5" pass, as
        // BaseRatingBar ratings are floats.
        if (Double.isNaN(speed) || Double.isNaN(attitude) || speed < 0 || speed > 5 || attitude < 0 || attitude > 5) {
            return fail("请为配送员评分");
        }
        o.put("speed_star", v(p, "speed_star"));
        o.put("attitude_star", v(p, "attitude_star"));
        o.put("comment", v(p, "content"));
        o.put("status", "6");
        // Each comment adds 5 experience points, which can move level() to the next degree.
        me.put("exp_num", String.valueOf(Long.parseLong(me.get("exp_num")) + 5));
        return ok("评价成功", null);
    }

    // ---------------------------------------------------------------- wallet, coupons, payment

    /** "1" unused, "2" used, "3" expired. */
    private String couponState(Map<String, String> c) {
        // A used coupon reports "2" even after its end_time has passed.
        if (c.get("used").equals("1")) return "2";
        // Valid while end_time is strictly after the current second.
        return Long.parseLong(c.get("end_time")) > now() ? "1" : "3";
    }

    private Map<String, Object> myCoupon(Map<String, String> p, Map<String, String> me) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : mine(coupons, me)) {
            // The request's "type" must be one of the state codes; any other value gives an empty
            // list.
            if (couponState(c).equals(v(p, "type"))) {
                out.add(pick(c, "cou_id", "money", "cou_desc", "end_time"));
            }
        }
        return ok("获取成功", out);
    }

    private void payLog(String mid, String type, String title, BigDecimal amount, long time) {
        Map<String, String> l = new LinkedHashMap<String, String>();
        l.put("m_id", mid);
        l.put("log_type", type);
        l.put("title", title);
        // Zero and positive amounts get a "+"; negative ones already carry "-" from toPlainString.
        // For example, 50 gives "+50.00" and -16 gives "-16.00".
        l.put("money", (amount.signum() >= 0 ? "+" : "") + money(amount));
        l.put("create_time", String.valueOf(time));
        payLogs.add(l);
    }

    /** log_type: "0" all, "1" 充值, "2" 消费, "3" 退款; newest first, 10 a page. */
    private Map<String, Object> payLogList(Map<String, String> p, Map<String, String> me) {
        List<Map<String, String>> match = new ArrayList<Map<String, String>>();
        List<Map<String, String>> all = mine(payLogs, me);
        // The same backwards walk with a stable sort as orderList, so equal times list the later
        // entry first.
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, String> l = all.get(i);
            if (v(p, "log_type").isEmpty() || v(p, "log_type").equals("0") || v(p, "log_type").equals(l.get("log_type"))) {
                match.add(pick(l, "title", "money", "create_time"));
            }
        }
        newestFirst(match);
        // page() takes "p" from the same parameters.
        return ok("获取成功", page(match, p));
    }

    private Map<String, Object> recharge(Map<String, String> p, Map<String, String> me) {
        double amount = num(v(p, "money"));
        // A non-numeric, zero or negative amount fails.
        if (Double.isNaN(amount) || amount <= 0) return fail("请输入正确的充值金额");
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("order_id", String.valueOf(nextRechargeId++));
        r.put("m_id", me.get("m_id"));
        // Stored rounded to two places, for example "0.005" becomes "0.01". That is the amount
        // payable later asks for.
        r.put("money", money(new BigDecimal(v(p, "money"))));
        r.put("paid", "0");
        recharges.add(r);
        // The reply carries only the new id; the app pays it through the Pay endpoints with type
        // "1".
        return ok("充值订单已生成", pick(r, "order_id"));
    }

    /** The order or recharge to pay and its amount after the coupon; a String is an error message. */
    private Object payable(Map<String, String> p, Map<String, String> me, String kind) {
        // kind "1" picks a recharge from the caller's recharges; any other value is treated as an
        // order.
        if (kind.equals("1")) {
            Map<String, String> r = find(mine(recharges, me), "order_id", v(p, "order_id"));
            if (r == null) return "充值订单不存在";
            if (r.get("paid").equals("1")) return "该充值已支付";
            // Recharges take no coupon, so the third slot is null.
            return new Object[]{r, new BigDecimal(r.get("money")), null};
        }
        Map<String, String> o = myOrder(p, me);
        if (o == null) return "订单不存在";
        // Only an unpaid order in status "1" can be paid.
        if (!o.get("status").equals("1") || o.get("paid").equals("1")) return "该订单无需支付";
        // Compared in epoch seconds with the deadline newOrder set.
        if (Long.parseLong(o.get("pay_end_time")) < now()) return "订单已超过支付时间，请重新下单";
        BigDecimal amount = new BigDecimal(o.get("order_price"));
        Map<String, String> cou = null;
        // The coupon must be the caller's own and in state "1" (unused and unexpired).
        if (!v(p, "cou_id").isEmpty()) {
            cou = find(mine(coupons, me), "cou_id", v(p, "cou_id"));
            if (cou == null || !couponState(cou).equals("1")) return "优惠券不可用";
            // The discount is clamped at zero. For example, order_price 16.00 with a 20 coupon
            // gives 0.00.
            amount = amount.subtract(new BigDecimal(cou.get("money"))).max(BigDecimal.ZERO);
        }
        // Slot 0 is the order, slot 1 the amount after the discount, slot 2 the coupon or null;
        // the pay methods cast by this layout.
        return new Object[]{o, amount, cou};
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> balancePay(Map<String, String> p, Map<String, String> me) {
        // Balance pay always works on an order, whatever "type" the request sends.
        Object got = payable(p, me, "2");
        if (got instanceof String) return fail((String) got);
        Map<String, String> o = (Map<String, String>) ((Object[]) got)[0];
        BigDecimal amount = (BigDecimal) ((Object[]) got)[1];
        Map<String, String> cou = (Map<String, String>) ((Object[]) got)[2];
        BigDecimal balance = new BigDecimal(me.get("balance"));
        // For example, balance 10.00 and amount 16.00 fail here, and nothing has changed yet.
        if (balance.compareTo(amount) < 0) return fail("余额不足，请先充值或选择其他支付方式");
        me.put("balance", money(balance.subtract(amount)));
        // The coupon is used up only now that the payment succeeds.
        if (cou != null) {
            cou.put("used", "1");
            o.put("is_use_coupon", "1");
            o.put("cou_id", cou.get("cou_id"));
            o.put("cou_price", cou.get("money"));
        }
        o.put("pay_amount", money(amount));
        o.put("paid", "1");
        // A paid order moves to "2", which inTab shows under the in-progress tab.
        o.put("status", "2");
        // Logged as "2" (a purchase) with a negative amount.
        payLog(me.get("m_id"), "2", "订单支付", amount.negate(), now());
        return ok("支付成功", null);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getAlipayParam(Map<String, String> p, Map<String, String> me) {
        // payable only checks the target; nothing is marked paid here.
        Object got = payable(p, me, v(p, "type"));
        if (got instanceof String) return fail((String) got);
        Map<String, String> target = (Map<String, String>) ((Object[]) got)[0];
        String amount = money((BigDecimal) ((Object[]) got)[1]);
        // "R" marks a recharge and "O" an order, followed by the id and 8 random hex characters,
        // so each call gives a new trade number.
        String tradeNo = (v(p, "type").equals("1") ? "R" : "O") + target.get("order_id") + "_" + hex(4);
        // biz_content is built by string concatenation and goes into the string without URL
        // encoding.
        String biz = "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount + "\",\"subject\":\""
                + (v(p, "type").equals("1") ? "优送余额充值" : "优送订单" + target.get("order_sn")) + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String pay = "app_id=" + settings.get("alipay_app_id") + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "&version=1.0";
        Map<String, String> d = new LinkedHashMap<String, String>();
        // The sign field is the lowercase MD5 hex of the unsigned string with the wx_key setting
        // appended.
        d.put("pay_string", pay + "&sign=" + md5(pay + settings.get("wx_key")));
        return ok("获取成功", d);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getWXParam(Map<String, String> p, Map<String, String> me) {
        // Only used for its checks; the amount is not part of the reply.
        Object got = payable(p, me, v(p, "type"));
        if (got instanceof String) return fail((String) got);
        Map<String, String> d = new LinkedHashMap<String, String>();
        d.put("appid", settings.get("wx_appid"));
        d.put("mch_id", settings.get("wx_mch_id"));
        // A prepay id made from the current time to the second and 16 random hex characters.
        d.put("prepay_id", "wx" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + hex(8));
        d.put("nonce_str", hex(16));
        d.put("time_stamp", String.valueOf(now()));
        d.put("package", "Sign=WXPay");
        // The signed text lists the fields in alphabetical key order with key appended; the MD5
        // hex is upper-cased.
        d.put("sign", md5("appid=" + d.get("appid") + "&noncestr=" + d.get("nonce_str") + "&package=" + d.get("package")
                + "&partnerid=" + d.get("mch_id") + "&prepayid=" + d.get("prepay_id") + "&timestamp=" + d.get("time_stamp")
                + "&key=" + settings.get("wx_key")).toUpperCase(Locale.US));
        return ok("获取成功", d);
    }

    private Map<String, Object> findPayResult(Map<String, String> p, Map<String, String> me) {
        // type "1" looks among the caller's recharges; anything else goes through myOrder, so a
        // deleted order reports "does not exist".
        Map<String, String> target = v(p, "type").equals("1") ? find(mine(recharges, me), "order_id", v(p, "order_id")) : myOrder(p, me);
        if (target == null) return fail("订单不存在");
        Map<String, String> d = new LinkedHashMap<String, String>();
        // Status is "1" only when the target is marked paid; both answers carry code "1".
        d.put("status", target.get("paid").equals("1") ? "1" : "0");
        return ok(d.get("status").equals("1") ? "支付成功" : "未支付", d);
    }

    // ---------------------------------------------------------------- helpers

    private static long now() {
        // Epoch seconds, the unit of every time field in this server.
        return System.currentTimeMillis() / 1000;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String hex(int bytes) {
        // Each byte gives two hex characters, so hex(4) gives 8 characters and hex(16) gives 32.
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String md5(String s) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on the JVM, so these checked exceptions are wrapped
            // and not declared.
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // For a negative byte, %02x prints the unsigned value, so -1 gives "ff" and 10 gives "0a".
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        // A missing field reads as "", so callers test isEmpty() and never null.
        return s == null ? "" : s;
    }

    private static double num(String s) {
        try {
            // Null input or bad text gives NaN; callers use isNaN to mean "missing". The strings
            // "NaN" and "Infinity" parse as such.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static boolean isPhone(String s) {
        // matches() tests the whole string: 11 digits starting with 1.
        return s.matches("1\\d{10}");
    }

    private static String money(BigDecimal b) {
        // HALF_UP at two places. For example, 2.005 gives "2.01" and 7 gives "7.00".
        return b.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** Haversine distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371 km is the mean earth radius.
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(double km) {
        // Under 1 km it shows whole metres, otherwise one decimal of km. For example, 0.4567 gives
        // "457m" and 12.34 gives "12.3km". 0.9996 gives "1000m" because the rounding comes after
        // the test.
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
    }

    private Map<String, String> member(String key, String value) {
        // Gives the first member whose field equals value; account and m_id are kept unique by the
        // endpoints.
        return find(members, key, value);
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            // Gives the first match in list order. A null value never matches, even against a row
            // missing the key.
            if (value != null && value.equals(m.get(key))) return m;
        }
        return null;
    }

    private static List<Map<String, String>> mine(List<Map<String, String>> list, Map<String, String> me) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : list) {
            // Each row must have an m_id, or this throws.
            if (m.get("m_id").equals(me.get("m_id"))) out.add(m);
        }
        return out;
    }

    private static Map<String, String> pick(Map<String, String> m, String... keys) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        // A missing key becomes "", so JSON replies never carry null fields.
        for (String k : keys) out.put(k, m.get(k) == null ? "" : m.get(k));
        return out;
    }

    /** Sorts rows by create_time, newest first. */
    private static void newestFirst(List<Map<String, String>> rows) {
        java.util.Collections.sort(rows, new java.util.Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                // create_time must parse as a long. Collections.sort is stable, so equal times
                // keep their earlier order.
                return Long.valueOf(b.get("create_time")).compareTo(Long.valueOf(a.get("create_time")));
            }
        });
    }

    /** Page p (from 1) of PAGE_SIZE rows. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = 1;
        try {
            // A value below 1, empty or not a number gives page 1.
            page = Math.max(1, Integer.parseInt(v(p, "p").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        // For example, 23 rows: page 3 gives rows 20..22, and page 5 starts at min(23, 40) = 23
        // and is empty.
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        // Copied, so the result does not depend on the source list.
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** A JSON object's scalar members as strings. */
    private static Map<String, String> flat(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            // Arrays, objects and JSON nulls are dropped; numbers and booleans become their text.
            if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
        }
        return m;
    }

    private static List<Map<String, String>> list(JsonArray a) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        // Every element must be a JSON object, or getAsJsonObject throws.
        for (JsonElement e : a) out.add(flat(e.getAsJsonObject()));
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        // Pairs are split on &, and a key without "=" gets "". A repeated key keeps its last
        // value. URLDecoder also turns "+" into a space.
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts into p, file parts (those with a filename) into files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        // For example, a boundary parameter of "abc" in quotes, followed by another parameter
        // after ";", gives abc.
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each char to one byte, so the delimiter bytes match the raw body.
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter followed by "--" is the closing one, so parsing stops.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headEnd < 0) break;
            // A part's headers end at the first blank line; its content starts four bytes later.
            String head = new String(body, start, headEnd - start, "UTF-8");
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            // The content stops before the CRLF that precedes the next delimiter; Math.max keeps
            // an empty part at zero length.
            int end = next - 2; // CRLF before the next boundary
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attr(head, "name");
            if (name != null) {
                // Takes the lower-cased rest of the head after its first "content-type:", so a
                // part with no such header counts as text/plain.
                String partType = head.toLowerCase(Locale.US).contains("content-type:")
                        ? head.toLowerCase(Locale.US).split("content-type:")[1].trim() : "text/plain";
                // A part with a filename or a non-text type goes to files as raw bytes; text parts
                // are decoded as UTF-8 into p, where they replace query or form values of the same
                // name.
                if (attr(head, "filename") != null || !partType.startsWith("text/")) {
                    files.put(name, content);
                } else {
                    p.put(name, new String(content, "UTF-8"));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        // The leading semicolon keeps "name" from matching inside "filename". For example,
        // form-data; name="head_pic"; filename="a.jpg" gives head_pic for name and a.jpg for
        // filename.
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        // The value runs from just after the first quote to the next quote; a value with no
        // closing quote makes substring throw.
        int s = head.indexOf('"', i) + 1;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
