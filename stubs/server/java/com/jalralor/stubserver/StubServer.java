/*
 * Stand-in for the app's server, not the real one. A small HTTP server (JDK httpserver, Gson) that
 * answers every path the client posts to: the body is the app's envelope
 * {"common":{...,"uuid","comId","userInfoId"},"data":{...}} encrypted with AESCoder, the reply
 * {"status":200,"text":"success","data":...} encrypted the same way, or a non-200 status with a
 * Chinese "text". It also takes the plain multipart image upload and serves the stored images and
 * the few pages the client opens (groupon, coupon, notice, cashier, password reset).
 * It works on in-memory state seeded from data.json. It sends no SMS: each code goes to its log.
 * It takes no payment: /order/checkSign always refuses and the cashier page marks nothing paid.
 * Start it in-process with start() / start(port), or alone with main([port]).
 */
package com.jalralor.stubserver;

import static com.jalralor.stubserver.State.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalralor.lib.network.AESCoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class StubServer {

    private static final String[] TYPE_IDS = {"", "shopId", "groId", "couId", "topicId"};
    private static final String[] TYPE_NAMES = {"", "name", "groName", "couName", "title"};
    private static final String[] PAY_NAMES = {"", "支付宝客户端", "支付宝网页版", "货到付款"};
    private static final String[] SWITCHES = {"", "isExpirePushFavOrder", "isExpirePushFavGroupon",
            "isExpirePushFavCoupon", "isPushBbs", "isPushOrderStatus"};
    private static final String[] CARDS = {"weather", "life", "recommend", "broadcast", "boutique", "bbs", "notice"};

    private final State st;
    private final Map<String, Handler> api = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private int port;

    private interface Handler {
        JsonElement handle(Req r);
    }

    /** A refusal: the status and the text the client shows. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    /** One API call: the envelope and who sent it (a user only through common.userInfoId). */
    private class Req {
        final JsonObject common, data, user;
        final long uid;
        final String uuid, who, base;

        Req(JsonObject env, String base) {
            common = env.has("common") ? env.getAsJsonObject("common") : new JsonObject();
            data = env.has("data") && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : new JsonObject();
            uid = l(common, "userInfoId");
            user = uid > 0 ? find(st.users, "userInfoId", uid) : null;
            uuid = s(common, "uuid");
            who = user != null ? "u" + uid : "d" + uuid;
            this.base = base;
        }

        long id(String key) {
            return l(data, key);
        }

        String str(String key) {
            return s(data, key);
        }

        long cityId() {
            return l(data, "cityId");
        }

        int dist(JsonObject place) {
            return distance(d(data, "latitude"), d(data, "longitude"), d(place, "latitude"), d(place, "longitude"));
        }

        JsonObject needUser() {
            require(user != null, 401, "请先登录");
            return user;
        }
    }

    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.bind(port);
        s.log("START " + s.baseUrl());
        return s;
    }

    private void bind(int at) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), at), 0);
        http.createContext("/", this::serve);
        http.start();
        port = http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests: after stop() the port refuses connections until this binds it again; the state stays. */
    public void up() throws IOException {
        bind(port);
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    private StubServer() throws IOException {
        st = new State();
        communities();
        shops();
        offers();
        favorites();
        commentaries();
        orders();
        store();
        bbs();
        cards();
        users();
    }

    private void on(String path, Handler h) {
        api.put(path, h);
    }

    // ---------------------------------------------------------------- transport

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : baseUrl();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("POST") && api.containsKey(path)) {
                envelope(ex, path, body, base);
            } else if (method.equals("POST") && path.equals("/image/commons/upload")) {
                upload(ex, body, base);
            } else if (method.equals("GET") && path.startsWith("/image/") && st.images.containsKey(path.substring(7))) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", st.images.get(path.substring(7)));
            } else if (path.startsWith("/page/")) {
                webPage(ex, method, path.substring(6), new String(body, StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("ERROR " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void envelope(HttpExchange ex, String path, byte[] body, String base) throws Exception {
        JsonObject env;
        try {
            env = new JsonParser().parse(new String(AESCoder.decrypt(body), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            log("POST " + path + " -> undecryptable body");
            send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req r = new Req(env, base);
        JsonObject reply = new JsonObject();
        try {
            JsonElement data = api.get(path).handle(r);
            reply = obj("status", 200, "text", "success", "data", data == null ? new JsonObject() : data);
        } catch (Refusal f) {
            reply = obj("status", f.status, "text", f.getMessage());
        } catch (RuntimeException e) {
            reply = obj("status", 500, "text", "服务器出错了：" + e);
        }
        log("POST " + path + " user " + r.uid + " -> " + reply.get("status")
                + (reply.has("data") ? "" : " " + s(reply, "text")));
        send(ex, 200, "application/octet-stream", AESCoder.encrypt(reply.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Multipart form: the part named "image" is stored and its absolute URL returned. */
    private void upload(HttpExchange ex, byte[] body, String base) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        // The boundary is taken from the Content-Type header, with or without quotes, and prefixed
        // with the two dashes that start each part in the body.
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        JsonObject reply = obj("status", 0, "text", "没有收到图片");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"image\"")) {
                byte[] image = part.substring(head + 4, part.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
                // Names count up from the number of images already stored, which includes the shop
                // pictures and offer.png; a second byte of 'P' (as in a PNG header) gives ".png",
                // anything else ".jpg".
                String name = (st.images.size() + 1) + (image.length > 1 && image[1] == 'P' ? ".png" : ".jpg");
                st.images.put(name, image);
                log("UPLOAD " + name + " " + image.length + " bytes");
                reply = obj("status", 1, "data", base + "/image/" + name);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The pages the client opens in a web view. */
    private void webPage(HttpExchange ex, String method, String page, String form) throws IOException {
        String[] p = page.split("/", 2);
        String key = p.length > 1 ? p[1] : "";
        long id = key.matches("\\d{1,18}") ? Long.parseLong(key) : -1;
        JsonObject g = find(st.groupons, "groId", id), c = find(st.coupons, "couId", id);
        JsonObject a = find(st.adverts, "resourceId", id), o = order(key);
        String title = null, html = null;
        if (p[0].equals("groupon") && g != null) {
            title = s(g, "groName");
            html = "<p>" + esc(s(shopOf(2, g), "name")) + "</p><p>团购价 " + money(d(g, "price")) + " 元（原价 "
                    + money(d(g, "originalPrice")) + " 元）</p><p>" + esc(s(g, "groDetail")) + "</p><p>"
                    + esc(s(g, "groTip")) + "</p><p>" + esc(s(g, "groPrompt")) + "</p>";
        } else if (p[0].equals("coupon") && c != null) {
            title = s(c, "couName");
            html = "<p>" + esc(s(shopOf(3, c), "name")) + "</p><p>" + esc(s(c, "couDetail")) + "</p><p>有效期 "
                    + esc(s(c, "couEffectiveDate")) + "</p>";
        } else if (p[0].equals("notice") && a != null) {
            title = s(a, "resourceTitle");
            html = "<p>" + esc(s(a, "publishTime")) + "</p><p>" + esc(s(a, "content")) + "</p>";
        } else if (p[0].equals("cashier") && o != null) {
            title = "收银台";
            html = "<p>订单 " + esc(key) + "</p><p>应付 " + esc(s(o, "totalFee")) + " 元</p>"
                    + "<p>在线支付暂不可用，订单未支付。请返回选择其他支付方式。</p>";
        } else if (p[0].equals("password") && st.resetTokens.containsKey(key)) {
            title = "设置新密码";
            html = "<form method=\"post\"><p>新密码（6到20位）<input type=\"password\" name=\"passwd\"></p>"
                    + "<p><input type=\"submit\" value=\"确定\"></p></form>";
            // Only a body that starts with "passwd=" is read; anything else gives an empty
            // password, which a POST rejects as too short.
            String passwd = form.startsWith("passwd=") ? URLDecoder.decode(form.substring(7), "UTF-8") : "";
            if (method.equals("POST") && (passwd.length() < 6 || passwd.length() > 20)) {
                html = "<p>密码长度应为6到20位。</p>" + html;
            } else if (method.equals("POST")) {
                // The token is removed as the password is set, so each reset link works once; a
                // token is never dropped for age.
                find(st.users, "userInfoId", st.resetTokens.remove(key)).addProperty("passwd", passwd);
                log("PASSWORD reset by token " + key);
                html = "<p>密码已修改，请返回用新密码登录。</p>";
            }
        }
        if (title == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3>" + html + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void put(JsonObject o, String key, Object v) {
        if (v instanceof JsonElement) {
            o.add(key, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(key, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(key, (Boolean) v);
        } else {
            o.addProperty(key, v == null ? "" : v.toString());
        }
    }

    private static void require(boolean ok, int status, String text) {
        if (!ok) {
            throw new Refusal(status, text);
        }
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonArray arrayOf(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static Comparator<JsonObject> desc(String key) {
        return (a, b) -> Double.compare(d(b, key), d(a, key));
    }

    /** Newest first by updateTime, then by id. */
    private static final Comparator<JsonObject> BY_UPDATE = (a, b) -> {
        int c = s(b, "updateTime").compareTo(s(a, "updateTime"));
        return c != 0 ? c : Long.compare(l(b, "topicId"), l(a, "topicId"));
    };

    private static List<JsonObject> reversed(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private static <T> List<T> head(List<T> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    private static void phone(String phone) {
        require(phone.matches("1\\d{10}"), 1001, "手机号码格式不正确");
    }

    private void sendCode(String purpose, String phone) {
        // No SMS is sent: the six-digit code goes only to the log and the codes map, and a new
        // request for the same purpose and phone replaces the previous code.
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(purpose + ":" + phone, code);
        log("SMS " + phone + " " + purpose + " code " + code);
    }

    private void checkCode(String purpose, String phone, String code) {
        // A code stays valid until it is replaced or removed, with no limit on tries; registration
        // and password reclaim remove it after use, but an order search leaves it, so the same
        // code keeps working there.
        require(!code.isEmpty() && code.equals(st.codes.get(purpose + ":" + phone)), 1002, "验证码错误");
    }

    private JsonObject record(List<JsonObject> table, Req r, String what) {
        JsonObject o = copy(r.data);
        put(o, "who", r.who);
        put(o, "time", now());
        table.add(o);
        log(what + " " + r.data);
        return new JsonObject();
    }

    private void message(long uid, int linkType, String content, JsonObject ext) {
        if (uid > 0) {
            st.messages.add(obj("msgId", nextId(st.messages, "msgId"), "userInfoId", uid, "content", content,
                    "linkType", linkType, "createTime", now(), "ext", ext));
        }
    }

    private List<JsonObject> table(int type) {
        require(type >= 1 && type <= 4, 400, "未知的类型");
        return type == 1 ? st.shops : type == 2 ? st.groupons : type == 3 ? st.coupons : st.topics;
    }

    /** The shop, groupon, coupon or topic of that type and id. */
    private JsonObject object(int type, long id) {
        JsonObject o = find(table(type), TYPE_IDS[type], id);
        require(o != null, 404, "内容不存在或已删除");
        return o;
    }

    /** The object as the client's lists read it, with its type when typed is set. */
    private JsonObject present(int type, JsonObject o, Req r, boolean typed) {
        JsonObject out = type == 1 ? shopItem(o, r) : type == 2 ? groupon(o, r) : type == 3 ? offer(3, o, r) : topic(o, r);
        if (typed) {
            put(out, "type", type);
        }
        return out;
    }

    private JsonObject shopOf(int type, JsonObject o) {
        return type == 1 ? o : find(st.shops, "shopId", l(o, "shopId"));
    }

    private boolean inCity(Req r, JsonObject shop) {
        return r.cityId() == 0 || l(shop, "cityId") == r.cityId();
    }

    private JsonObject favorite(Req r, int type, long id) {
        return r.user == null ? null : first(st.favorites,
                f -> l(f, "userInfoId") == r.uid && l(f, "type") == type && l(f, "objectId") == id);
    }

    private int recommendedBy(Req r, int type, long id) {
        return st.recommended.contains(r.who + ":" + type + ":" + id) ? 1 : 0;
    }

    // ---------------------------------------------------------------- communities

    private void communities() {
        on("/community/neralist", r -> communityList(r, ""));
        on("/community/search", r -> communityList(r, r.str("keyword").trim()));
        on("/community/add", r -> {
            String name = r.str("name").trim();
            require(!name.isEmpty(), 400, "请填写小区名称");
            require(first(st.communities, c -> l(c, "cityId") == r.cityId() && s(c, "name").equals(name)) == null,
                    400, "该小区已存在");
            JsonObject c = obj("comId", nextId(st.communities, "comId"), "cityId", r.cityId(), "name", name,
                    "latitude", d(r.data, "latitude"), "longitude", d(r.data, "longitude"), "address", r.str("address"));
            st.communities.add(c);
            log("COMMUNITY added " + c);
            return obj("community", c);
        });
    }

    private JsonElement communityList(Req r, String keyword) {
        List<JsonObject> found = where(st.communities,
                c -> inCity(r, c) && (s(c, "name").contains(keyword) || s(c, "address").contains(keyword)));
        found.sort(Comparator.comparingInt(r::dist));
        return obj("communitys", array(page(found, r.data)));
    }

    // ---------------------------------------------------------------- categories, shops, menus, counters

    private void shops() {
        on("/category/list", this::categoryGroups);
        on("/category/subcategories", r -> {
            require(find(st.categories, "cateId", r.id("parentId")) != null, 404, "分类不存在");
            return obj("categories", map(where(st.categories, c -> l(c, "parentId") == r.id("parentId")),
                    c -> category(c, r)));
        });
        on("/shop/queryShops", r -> {
            Set<Long> cates = subtree(r.id("cateId"));
            List<JsonObject> found = where(st.shops,
                    sh -> inCity(r, sh) && (r.id("cateId") == 0 || cates.contains(l(sh, "cateId"))));
            // sortType 2: most recommended first; any other value: nearest first.
            found.sort(r.id("sortType") == 2 ? desc("countRecommend") : Comparator.comparingInt(r::dist));
            log("SHOPS cateId " + r.id("cateId") + " sortType " + r.id("sortType") + " start " + r.id("start"));
            // Shops with "ad" lead the first page: 1 as image rows (adShops), 2 as plain rows
            // (adSimpleShops). "start" counts the rows the client holds, those ads among them.
            List<JsonObject> ads = where(found, sh -> l(sh, "ad") > 0);
            found.removeAll(ads);
            JsonObject window = copy(r.data);
            put(window, "start", r.id("start") > 0 ? r.id("start") - ads.size() : 0);
            JsonObject out = obj("shops", map(page(found, window), sh -> shopItem(sh, r)));
            if (r.id("start") == 0) {
                put(out, "adShops", map(where(ads, sh -> l(sh, "ad") == 1), sh -> shopItem(sh, r)));
                put(out, "adSimpleShops", map(where(ads, sh -> l(sh, "ad") == 2), sh -> shopItem(sh, r)));
            }
            return out;
        });
        on("/shop/queryShop", r -> obj("shop", shopDetail(object(1, r.id("shopId")), r)));
        on("/shop/search", r -> {
            String kw = r.str("keyword").trim();
            require(!kw.isEmpty(), 400, "请输入搜索内容");
            List<JsonObject> found = where(st.shops, sh -> inCity(r, sh) && (s(sh, "name").contains(kw)
                    || s(sh, "subtitle").contains(kw) || s(sh, "address").contains(kw)
                    || s(find(st.categories, "cateId", l(sh, "cateId")), "cateName").contains(kw)));
            found.sort(Comparator.comparingInt(r::dist));
            return obj("shops", map(page(found, r.data), sh -> shopItem(sh, r)));
        });
        on("/shop/correct", r -> record(st.corrections, r, "CORRECT"));
        on("/shop/spread", r -> {
            require(!r.str("shopName").trim().isEmpty(), 400, "请填写商家名称");
            return record(st.spreads, r, "SPREAD");
        });
        on("/counter", r -> {
            int type = (int) r.id("type");
            require(type != 4, 400, "未知的类型");
            JsonObject o = object(type, r.id("id"));
            String action = r.str("action");
            require(action.equals("1") || action.equals("2"), 400, "未知的操作");
            // Each caller (user or device) can recommend an object once, while dialling (action 2)
            // is counted every time.
            require(action.equals("2") || st.recommended.add(r.who + ":" + type + ":" + r.id("id")), 400, "您已经推荐过了");
            String key = action.equals("1") ? "countRecommend" : "countDialed";
            put(o, key, l(o, key) + 1);
            return new JsonObject();
        });
        on("/menu/queryMenus", r -> obj("menus", array(ofShop(st.menus, l(object(1, r.id("shopId")), "shopId")))));
        // The pictures the shops name in data.json ("imageUrls"), drawn here and served as /image/<name>.
        for (JsonObject sh : st.shops) {
            for (JsonElement name : arrayOf(sh, "imageUrls")) {
                st.images.put(name.getAsString(), picture(name.getAsString()));
            }
        }
    }

    /** A plain PNG of one colour taken from the name. */
    private static byte[] picture(String name) {
        // Each picture is one flat colour, the low 24 bits of the name's hashCode, so the same
        // name always gives the same colour.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, name.hashCode() & 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A picture's name as the URL it is served at. */
    private static String imageUrl(Req r, String name) {
        return name.isEmpty() ? "" : r.base + "/image/" + name;
    }

    /** The category and all categories below it. */
    private Set<Long> subtree(long id) {
        Set<Long> ids = new HashSet<>();
        ids.add(id);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject c : st.categories) {
                grew |= ids.contains(l(c, "parentId")) && ids.add(l(c, "cateId"));
            }
        }
        return ids;
    }

    /** Flags tell whether the city has groupons, coupons or stores in that category. */
    private JsonObject category(JsonObject c, Req r) {
        long id = l(c, "cateId");
        Set<Long> ids = subtree(id);
        long groupon = 0, coupon = 0, store = 0;
        for (JsonObject sh : where(st.shops, sh -> inCity(r, sh) && ids.contains(l(sh, "cateId")))) {
            JsonObject item = shopItem(sh, r);
            groupon |= l(item, "isGroupon");
            coupon |= l(item, "isCoupon");
            store |= l(item, "isStore");
        }
        int child = where(st.categories, x -> l(x, "parentId") == id).isEmpty() ? 0 : 1;
        return obj("cateId", id, "cateName", s(c, "cateName"), "icon", "", "isGroupon", groupon, "isCoupon", coupon,
                "isStore", store, "sortIdx", l(c, "sortIdx"), "hasChild", child);
    }

    private JsonElement categoryGroups(Req r) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject c : where(st.categories, c -> l(c, "parentId") == 0)) {
            groups.computeIfAbsent(s(c, "group"), g -> new JsonArray()).add(category(c, r));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            out.add(obj("groupName", g.getKey(), "categories", g.getValue()));
        }
        return obj("groups", out);
    }

    private List<JsonObject> ofShop(List<JsonObject> table, long shopId) {
        return where(table, o -> l(o, "shopId") == shopId);
    }

    private JsonObject shopItem(JsonObject sh, Req r) {
        JsonObject o = copy(sh);
        long id = l(sh, "shopId");
        put(o, "isGroupon", ofShop(st.groupons, id).isEmpty() ? 0 : 1);
        put(o, "isCoupon", ofShop(st.coupons, id).isEmpty() ? 0 : 1);
        put(o, "isStore", sh.has("storeInfo") ? 1 : 0);
        put(o, "distance", r.dist(sh));
        return o;
    }

    private JsonObject shopDetail(JsonObject sh, Req r) {
        JsonObject o = shopItem(sh, r);
        long id = l(sh, "shopId");
        put(o, "groupons", map(ofShop(st.groupons, id), g -> obj("groId", l(g, "groId"), "groName", s(g, "groName"))));
        put(o, "coupons", map(ofShop(st.coupons, id), c -> obj("couId", l(c, "couId"), "couName", s(c, "couName"))));
        put(o, "commentaryCount", ofShop(st.commentaries, id).size());
        put(o, "menuCount", ofShop(st.menus, id).size());
        put(o, "isRecommended", recommendedBy(r, 1, id));
        put(o, "ifFavorite", favorite(r, 1, id) != null);
        put(o, "imageUrl", imageUrl(r, s(sh, "imageUrl")));
        JsonArray images = new JsonArray();
        for (JsonElement name : arrayOf(sh, "imageUrls")) {
            images.add(new JsonPrimitive(imageUrl(r, name.getAsString())));
        }
        put(o, "imageUrls", images);
        // the link the app's manifest opens the shop from
        put(o, "shareUrl", "http://share.example/shop/" + id);
        return o;
    }

    // ---------------------------------------------------------------- groupons, coupons, broadcast

    private void offers() {
        // the one picture every groupon and coupon shows: a 120x80 orange check
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(120, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                picture.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? 0xF07C3C : 0xFFC878);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        st.images.put("offer.png", png.toByteArray());
        on("/groupon/queryGroupon", r -> obj("groupon", groupon(object(2, r.id("groId")), r)));
        on("/coupon/queryCoupon", r -> obj("coupon", offer(3, object(3, r.id("couId")), r)));
        on("/broadcast/query", r -> {
            int type = (int) r.id("type");
            require(type == 2 || type == 3, 400, "未知的类型");
            JsonArray groups = new JsonArray();
            JsonObject group = null;
            for (JsonObject o : page(offersInCity(r, type), r.data)) {
                if (group == null || !s(group, "date").equals(s(o, "date"))) {
                    group = obj("date", s(o, "date"), "result", new JsonArray());
                    groups.add(group);
                }
                group.getAsJsonArray("result").add(present(type, o, r, false));
            }
            return obj(type == 2 ? "groupons" : "coupons", groups);
        });
        on("/broadcast/follow", r -> {
            JsonArray ids = arrayOf(r.data, "cateIds");
            for (JsonElement e : ids) {
                JsonObject c = find(st.categories, "cateId", e.getAsLong());
                require(c != null && l(c, "parentId") == 0, 404, "分类不存在");
            }
            JsonObject p = st.prefs(r.who);
            put(p, "followCates", ids);
            put(p, "followOn", b(r.data, "ifOpen"));
            return new JsonObject();
        });
        on("/notices", r -> {
            // Counts of what is new since the caller's previous call. Offers all date from the
            // server's start, so they count at a caller's first call, in followed categories only.
            JsonObject p = st.prefs(r.who);
            long since = l(p, "lastSeen");
            put(p, "lastSeen", System.currentTimeMillis());
            Set<Long> follow = new HashSet<>();
            for (JsonElement e : arrayOf(p, "followCates")) {
                follow.add(e.getAsLong());
            }
            int[] news = new int[4];
            for (int type = 2; type <= 3 && since == 0 && b(p, "followOn"); type++) {
                for (JsonObject o : offersInCity(r, type)) {
                    long top = l(shopOf(type, o), "cateId");
                    for (JsonObject c = find(st.categories, "cateId", top); c != null && l(c, "parentId") != 0; ) {
                        top = l(c, "parentId");
                        c = find(st.categories, "cateId", top);
                    }
                    news[type] += follow.contains(top) ? 1 : 0;
                }
            }
            List<JsonObject> favs = where(st.favorites, f -> r.user != null && l(f, "userInfoId") == r.uid && l(f, "added") > since);
            return obj("orderNew", where(st.orders, o -> r.user != null && l(o, "userInfoId") == r.uid && l(o, "updated") > since).size(),
                    "favoriteGrouponNew", where(favs, f -> l(f, "type") == 2).size(),
                    "favoriteCouponNew", where(favs, f -> l(f, "type") == 3).size(),
                    "broadcastGrouponNew", news[2], "broadcastCouponNew", news[3]);
        });
        on("/recommend/list", r -> array(page(recommendedItems(r, (int) r.id("type")), r.data)));
    }

    /** A groupon (2) or coupon (3) with its shop's name, phone, address, place and distance. */
    private JsonObject offer(int type, JsonObject src, Req r) {
        JsonObject o = copy(src), sh = shopOf(type, src);
        long id = l(src, TYPE_IDS[type]);
        put(o, "shopName", s(sh, "name"));
        put(o, "telnum", s(sh, "telnum"));
        put(o, "address", s(sh, "address"));
        put(o, "latitude", d(sh, "latitude"));
        put(o, "longitude", d(sh, "longitude"));
        put(o, "distance", r.dist(sh));
        put(o, "isRecommended", recommendedBy(r, type, id));
        put(o, "ifFavorite", favorite(r, type, id) != null);
        put(o, "shareUrl", r.base + "/page/" + (type == 2 ? "groupon/" : "coupon/") + id);
        put(o, type == 2 ? "groImageUrl" : "couImageUrl", r.base + "/image/offer.png");
        return o;
    }

    private JsonObject groupon(JsonObject g, Req r) {
        JsonObject o = offer(2, g, r);
        double original = d(g, "originalPrice");
        // Discount in tenths: price 39 with original 100 gives round(3900 / 100) / 10.0 = 3.9;
        // with no original price it is 10.0.
        put(o, "discount", original > 0 ? Math.round(d(g, "price") * 100 / original) / 10.0 : 10.0);
        put(o, "ifAvailable", s(g, "groMerchantEndDate").compareTo(today()) >= 0);
        put(o, "wapUrl", r.base + "/page/groupon/" + l(g, "groId"));
        return o;
    }

    /** Groupons (2) or coupons (3) of the city's shops, newest first. */
    private List<JsonObject> offersInCity(Req r, int type) {
        List<JsonObject> out = where(table(type), o -> inCity(r, shopOf(type, o)));
        out.sort((a, b) -> {
            int c = s(b, "date").compareTo(s(a, "date"));
            return c != 0 ? c : Long.compare(l(b, TYPE_IDS[type]), l(a, TYPE_IDS[type]));
        });
        return out;
    }

    /** Shops, groupons and coupons (all, or of one type) of the city that neighbours recommended, most first. */
    private List<JsonObject> recommendedItems(Req r, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (int t = 1; t <= 3; t++) {
            final int ty = t;
            for (JsonObject o : where(table(t), o -> (type == 0 || type == ty) && l(o, "countRecommend") > 0
                    && inCity(r, shopOf(ty, o)))) {
                out.add(present(t, o, r, true));
            }
        }
        out.sort(desc("countRecommend"));
        return out;
    }

    // ---------------------------------------------------------------- favorites

    private void favorites() {
        on("/favorites/add", r -> {
            r.needUser();
            int type = (int) r.id("type");
            object(type, r.id("objectId"));
            require(favorite(r, type, r.id("objectId")) == null, 400, "已经收藏过了");
            st.favorites.add(obj("userInfoId", r.uid, "type", type, "objectId", r.id("objectId"),
                    "added", System.currentTimeMillis()));
            return new JsonObject();
        });
        on("/favorites/delete", r -> {
            r.needUser();
            require(st.favorites.remove(favorite(r, (int) r.id("type"), r.id("objectId"))), 404, "没有这个收藏");
            return new JsonObject();
        });
        on("/favorites/query", r -> {
            r.needUser();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject f : reversed(st.favorites)) {
                int type = (int) l(f, "type");
                JsonObject o = find(table(type), TYPE_IDS[type], l(f, "objectId"));
                if (l(f, "userInfoId") == r.uid && (r.id("type") == 0 || r.id("type") == type) && o != null) {
                    items.add(present(type, o, r, true));
                }
            }
            return obj("favorites", array(page(items, r.data)));
        });
    }

    // ---------------------------------------------------------------- commentaries

    private void commentaries() {
        on("/commentary/queryCommentarys", r -> obj("commentarys",
                map(page(reversed(ofShop(st.commentaries, l(object(1, r.id("shopId")), "shopId"))), r.data),
                        StubServer::commentary)));
        on("/commentary/load", r -> {
            JsonObject c = first(ofShop(st.commentaries, l(object(1, r.id("shopId")), "shopId")),
                    x -> s(x, "who").equals(r.who));
            return c != null ? commentary(c) : obj("commId", 0, "nickname", "", "content", "", "date", "", "star", 0);
        });
        on("/commentary/add", r -> {
            long shopId = l(object(1, r.id("shopId")), "shopId");
            String content = r.str("content").trim();
            require(content.length() >= 2, 400, "评论至少要写两个字");
            JsonObject c = find(st.commentaries, "commId", r.id("commId"));
            if (r.id("commId") == 0) {
                c = obj("commId", nextId(st.commentaries, "commId"), "shopId", shopId, "who", r.who);
                st.commentaries.add(c);
            }
            require(c != null && l(c, "shopId") == shopId, 404, "评论不存在");
            require(s(c, "who").equals(r.who), 403, "只能修改自己的评论");
            put(c, "nickname", r.str("nickName").isEmpty() ? "小区邻居" : r.str("nickName"));
            put(c, "content", content);
            put(c, "star", r.id("star"));
            put(c, "date", now());
            return commentary(c);
        });
    }

    private static JsonObject commentary(JsonObject c) {
        return obj("commId", l(c, "commId"), "nickname", s(c, "nickname"), "content", s(c, "content"),
                "date", s(c, "date"), "star", l(c, "star"));
    }

    // ---------------------------------------------------------------- orders and payment

    private void orders() {
        on("/order/create", r -> {
            JsonObject o;
            if (r.id("orderType") == 2) {
                o = storeOrder(r);
            } else {
                JsonObject g = object(2, r.id("boughtId"));
                long count = r.id("boughtCount");
                require(s(g, "groMerchantEndDate").compareTo(today()) >= 0, 400, "团购已经结束");
                require(count >= 1, 400, "购买数量至少为1");
                phone(r.str("telnum"));
                o = newOrder(r, shopOf(2, g));
                for (String key : new String[] {"groId", "groName", "groImageUrl", "groMerchantEndDate", "groTip", "groWebsite"}) {
                    put(o, key, g.has(key) ? g.get(key) : new JsonPrimitive(""));
                }
                put(o, "unitPrice", money(d(g, "price")));
                put(o, "boughtCount", String.valueOf(count));
                put(o, "totalFee", money(d(g, "price") * count));
            }
            try {
                return obj("signData", pay(o, (int) r.id("payType"), r));
            } catch (Refusal f) {
                st.orders.remove(o);
                throw f;
            }
        });
        on("/order/preparation", r -> obj("order", orderJson(storeOrder(r))));
        on("/order/payOrder", r -> {
            JsonObject o = visibleOrder(r);
            require(l(o, "orderStatus") == 1, 400, "订单不是待支付状态");
            return obj("signData", pay(o, (int) r.id("payType"), r));
        });
        on("/order/checkSign", r -> {
            log("CHECKSIGN refused: the payment service is not rebuilt");
            throw new Refusal(400, "在线支付暂不可用，无法确认支付结果");
        });
        on("/order/queryOrder", r -> obj("order", orderJson(visibleOrder(r))));
        on("/order/queryOrders", r -> {
            r.needUser();
            return obj("orders", map(page(where(reversed(st.orders), o -> l(o, "userInfoId") == r.uid), r.data),
                    this::orderJson));
        });
        on("/order/smsCode", r -> {
            phone(r.str("telnum"));
            sendCode("order", r.str("telnum"));
            return new JsonObject();
        });
        on("/order/search", r -> {
            String tel = r.str("telnum");
            phone(tel);
            checkCode("order", tel, r.str("smsCode"));
            st.verified.add("order:" + r.uuid + ":" + tel);
            return obj("orders", map(page(where(reversed(st.orders), o -> s(o, "telnum").equals(tel)), r.data),
                    this::orderJson));
        });
        on("/order/refund", r -> {
            // Refund only what was paid (groupons) or handed over (store orders).
            JsonObject o = visibleOrder(r);
            long status = l(o, "orderStatus");
            boolean paid = l(o, "payStatus") == 1, groupon = l(o, "groId") != 0;
            require(groupon ? paid && (status == 3 || status == 6 || status == 7)
                    : status == 4 || status == 5 || status == 9 || (status == 3 && paid), 400, "该订单现在不能退款");
            setStatus(o, groupon ? 4 : 6, "申请退款");
            put(o, "refundReason", r.str("reason"));
            return new JsonObject();
        });
        on("/order/cancel", r -> {
            JsonObject o = visibleOrder(r);
            require(l(o, "groId") == 0 && (l(o, "orderStatus") == 1 || l(o, "orderStatus") == 3), 400, "该订单现在不能取消");
            setStatus(o, 10, "订单已取消");
            return new JsonObject();
        });
        on("/order/store_items", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arrayOf(visibleOrder(r), "items")) {
                JsonObject item = copy(find(st.goods, "itemId", l(e.getAsJsonObject(), "itemId")));
                put(item, "quantity", l(e.getAsJsonObject(), "quantity"));
                out.add(item);
            }
            return out;
        });
    }

    /**
     * The shop's side, which the app has none of: the goods of a store order are handed over and
     * paid in cash, so the order is 交易完成 (5) and paid.
     */
    public synchronized void handOver(String orderNo) {
        JsonObject o = order(orderNo);
        require(o != null && l(o, "groId") == 0, 404, "订单不存在");
        put(o, "payStatus", 1);
        setStatus(o, 5, "交易完成");
    }

    private JsonObject order(String orderNo) {
        return first(st.orders, o -> s(o, "orderNo").equals(orderNo));
    }

    /** The order if the caller placed it (as user or device) or passed an SMS check for its phone. */
    private JsonObject visibleOrder(Req r) {
        JsonObject o = order(r.str("orderNo"));
        require(o != null && ((r.user != null && l(o, "userInfoId") == r.uid) || s(o, "uuid").equals(r.uuid)
                || st.verified.contains("order:" + r.uuid + ":" + s(o, "telnum"))), 404, "订单不存在");
        return o;
    }

    private JsonObject orderJson(JsonObject o) {
        JsonObject out = copy(o);
        out.remove("uuid");
        out.remove("items");
        return out;
    }

    private JsonObject newOrder(Req r, JsonObject shop) {
        // Order numbers are the creation time to the second plus the order count padded to four
        // digits, so two orders in the same second still differ.
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", st.orders.size() + 1);
        JsonObject o = obj("orderNo", no, "shopId", l(shop, "shopId"), "shopName", s(shop, "name"),
                "shopAddress", s(shop, "address"), "orderCreateTime", now(), "orderStatus", 1, "payStatus", 0,
                "payType", "", "telnum", r.str("telnum"), "codes", new JsonArray(),
                "customerServicePhone", s(st.app, "serviceNo"), "userInfoId", r.user != null ? r.uid : 0,
                "uuid", r.uuid, "updated", System.currentTimeMillis());
        st.orders.add(o);
        log("ORDER " + no + " created by user " + l(o, "userInfoId"));
        return o;
    }

    /** A store order from the cart items; status 1 (待支付). */
    private JsonObject storeOrder(Req r) {
        JsonObject shop = storeShop(r.id("boughtId")), store = shop.getAsJsonObject("storeInfo");
        require(b(store, "isAcceptOrder"), 400, "商店暂不接单");
        phone(r.str("telnum"));
        JsonArray items = new JsonArray();
        double sum = 0;
        long count = 0;
        for (JsonElement e : arrayOf(r.data, "items")) {
            JsonObject g = find(st.goods, "itemId", l(e.getAsJsonObject(), "itemId"));
            long q = l(e.getAsJsonObject(), "quantity");
            require(g != null && l(g, "storeId") == l(store, "storeId"), 404, "商品不存在");
            require(q >= 1, 400, "商品数量不正确");
            sum += d(g, "discountPrice") * q;
            count += q;
            items.add(obj("itemId", l(g, "itemId"), "quantity", q));
        }
        require(items.size() > 0, 400, "购物车是空的");
        require(sum >= d(store, "minimumAmount"), 400, "未达到起送金额" + s(store, "minimumAmount") + "元");
        JsonObject o = newOrder(r, shop);
        put(o, "storeId", l(store, "storeId"));
        put(o, "items", items);
        put(o, "boughtCount", String.valueOf(count));
        put(o, "deliveryFee", s(store, "deliveryFee"));
        put(o, "totalFee", money(sum + d(store, "deliveryFee")));
        put(o, "consignee", r.str("name"));
        put(o, "deliveryAddress", r.str("address"));
        put(o, "specialClaim", r.str("specialClaim"));
        put(o, "isJustCash", b(store, "isJustCash"));
        return o;
    }

    /** signData for a pay type: 1 an order-info string for the payment client, 2 the cashier page URL, 3 cash. */
    private String pay(JsonObject o, int payType, Req r) {
        String no = s(o, "orderNo");
        require(payType >= 1 && payType <= 3, 400, "请选择支付方式");
        require(payType != 3 || l(o, "groId") == 0, 400, "团购订单不能货到付款");
        require(payType == 3 || !b(o, "isJustCash"), 400, "该商店只支持货到付款");
        put(o, "payType", PAY_NAMES[payType]);
        // The order-info string carries only the trade number, subject and total fee, with no
        // signature, and the order stays unpaid (status 1).
        if (payType == 1) {
            return "out_trade_no=\"" + no + "\"&subject=\"" + s(o, l(o, "groId") != 0 ? "groName" : "shopName")
                    + "\"&total_fee=\"" + s(o, "totalFee") + "\"";
        } else if (payType == 2) {
            return r.base + "/page/cashier/" + no;
        }
        // Only cash (3) changes the order: each item's buyCount grows by its quantity and the
        // order moves to 3 (等待发货) at once, without payment being recorded.
        for (JsonElement e : arrayOf(o, "items")) {
            JsonObject g = find(st.goods, "itemId", l(e.getAsJsonObject(), "itemId"));
            put(g, "buyCount", l(g, "buyCount") + l(e.getAsJsonObject(), "quantity"));
        }
        setStatus(o, 3, "等待发货");
        return "";
    }

    private void setStatus(JsonObject o, int status, String name) {
        put(o, "orderStatus", status);
        put(o, "updated", System.currentTimeMillis());
        message(l(o, "userInfoId"), 3, "您的订单" + s(o, "orderNo") + "：" + name, obj("orderNo", s(o, "orderNo")));
        log("ORDER " + s(o, "orderNo") + " -> " + status + " " + name);
    }

    // ---------------------------------------------------------------- store goods

    private void store() {
        on("/store/top_list", r -> {
            List<JsonObject> goods = goodsOf(r.id("storeId"), 0);
            goods.sort(desc("buyCount"));
            return array(head(goods, 6));
        });
        on("/store/item_list", r -> array(goodsOf(r.id("storeId"), r.id("cateId"))));
        on("/store/categories", r -> {
            storeShop(r.id("storeId"));
            return map(where(st.storeCategories, c -> l(c, "storeId") == r.id("storeId")), c -> obj("cateId", l(c, "cateId"),
                    "itemCount", goodsOf(r.id("storeId"), l(c, "cateId")).size(), "cateDesc", s(c, "cateDesc"),
                    "cateName", s(c, "cateName")));
        });
    }

    private JsonObject storeShop(long storeId) {
        JsonObject sh = first(st.shops, x -> x.has("storeInfo") && l(x.getAsJsonObject("storeInfo"), "storeId") == storeId);
        require(sh != null, 404, "商店不存在");
        return sh;
    }

    /** Goods of the store, of one category or all (0). */
    private List<JsonObject> goodsOf(long storeId, long cateId) {
        storeShop(storeId);
        return where(st.goods, g -> l(g, "storeId") == storeId && (cateId == 0 || l(g, "cateId") == cateId));
    }

    // ---------------------------------------------------------------- forum

    private void bbs() {
        on("/bbs/list", r -> map(st.boards, StubServer::board));
        on("/bbs/topics", r -> {
            long bbsId = r.id("bbsId");
            JsonObject info = bbsId == 0 ? obj("bbsId", 0, "bbsName", "全部", "bbsIcon", "", "description", "")
                    : board(boardOf(bbsId));
            return obj("bbsInfo", info, "topics",
                    topics(where(st.topics, t -> inCommunity(t, r) && (bbsId == 0 ? !isNotice(t) : l(t, "bbsId") == bbsId)), r));
        });
        on("/bbs/topic", r -> topic(object(4, r.id("topicId")), r));
        on("/bbs/topic_edit", r -> {
            r.needUser();
            JsonObject t = r.id("topicId") == 0 ? null : object(4, r.id("topicId"));
            require(t == null || l(t, "userInfoId") == r.uid, 403, "只能编辑自己的话题");
            long bbsId = r.id("bbsId") == 0 && t != null ? l(t, "bbsId") : r.id("bbsId");
            // the circle tab's list of all topics posts with no board (0)
            require(bbsId == 0 || !b(boardOf(bbsId), "notice"), 403, "公告版块不能发帖");
            String title = r.str("title").trim(), content = r.str("content").trim();
            require(!title.isEmpty(), 400, "请填写标题");
            require(!content.isEmpty(), 400, "请填写内容");
            if (t == null) {
                t = obj("topicId", nextId(st.topics, "topicId"), "userInfoId", r.uid, "comId", l(r.common, "comId"),
                        "createTime", now());
                st.topics.add(t);
            }
            put(t, "bbsId", bbsId);
            put(t, "title", title);
            put(t, "content", content);
            put(t, "images", arrayOf(r.data, "images"));
            put(t, "updateTime", now());
            log("TOPIC " + l(t, "topicId") + " saved by user " + r.uid);
            return obj("topicId", l(t, "topicId"));
        });
        on("/bbs/replies", r -> {
            JsonObject t = object(4, r.id("topicId"));
            List<JsonObject> all = repliesOf(l(t, "topicId"));
            // Anchors: only replies older than topId and newer than bottomId (0 = no bound).
            List<JsonObject> found = where(all, rep -> (r.id("topId") == 0 || l(rep, "replyId") < r.id("topId"))
                    && (r.id("bottomId") == 0 || l(rep, "replyId") > r.id("bottomId")));
            return obj("replies", map(page(found, r.data), rep -> reply(rep, t, r, false)), "totalCount", all.size());
        });
        on("/bbs/reply_create", r -> {
            JsonObject u = r.needUser(), t = object(4, r.id("topicId"));
            String content = r.str("content").trim();
            JsonArray images = arrayOf(r.data, "images");
            require(!content.isEmpty() || images.size() > 0, 400, "回复内容不能为空");
            JsonObject to = r.id("replyTo") == 0 ? null : find(st.replies, "replyId", r.id("replyTo"));
            require(r.id("replyTo") == 0 || (to != null && l(to, "topicId") == l(t, "topicId")), 404, "回复不存在");
            long id = nextId(st.replies, "replyId");
            st.replies.add(obj("replyId", id, "topicId", l(t, "topicId"), "userInfoId", r.uid, "replyTo", r.id("replyTo"),
                    "content", content, "images", images, "isPublic", b(r.data, "isPublic") ? 1 : 0, "createTime", now()));
            put(t, "updateTime", now());
            JsonObject ext = obj("topicId", l(t, "topicId"), "replyId", id);
            String title = "《" + s(t, "title") + "》";
            if (l(t, "userInfoId") != r.uid) {
                message(l(t, "userInfoId"), 4, s(u, "nickName") + " 回复了你的话题" + title, ext);
            }
            if (to != null && l(to, "userInfoId") != r.uid && l(to, "userInfoId") != l(t, "userInfoId")) {
                message(l(to, "userInfoId"), 4, s(u, "nickName") + " 回复了你在" + title + "中的回复", ext);
            }
            return obj("replyId", id);
        });
        on("/bbs/reply_del", r -> {
            r.needUser();
            JsonObject rep = find(st.replies, "replyId", r.id("replyId"));
            require(rep != null, 404, "回复不存在");
            require(l(rep, "userInfoId") == r.uid, 403, "只能删除自己的回复");
            st.replies.remove(rep);
            return new JsonObject();
        });
        on("/bbs/topic_del", r -> {
            r.needUser();
            JsonObject t = object(4, r.id("topicId"));
            require(l(t, "userInfoId") == r.uid, 403, "只能删除自己的话题");
            st.topics.remove(t);
            st.replies.removeIf(rep -> l(rep, "topicId") == l(t, "topicId"));
            st.favorites.removeIf(f -> l(f, "type") == 4 && l(f, "objectId") == l(t, "topicId"));
            return new JsonObject();
        });
        on("/bbs/report", r -> {
            r.needUser();
            int type = (int) r.id("type");
            require(type == 1 || type == 2, 400, "未知的举报类型");
            require(find(type == 1 ? st.topics : st.replies, type == 1 ? "topicId" : "replyId", r.id("objId")) != null,
                    404, "内容不存在或已删除");
            return record(st.reports, r, "REPORT");
        });
        on("/bbs/my_topics", r -> {
            r.needUser();
            return obj("topics", topics(where(st.topics, t -> l(t, "userInfoId") == r.uid), r));
        });
        on("/bbs/joined_topics", r -> {
            r.needUser();
            return obj("topics", topics(where(st.topics,
                    t -> first(repliesOf(l(t, "topicId")), rep -> l(rep, "userInfoId") == r.uid) != null), r));
        });
    }

    private JsonObject boardOf(long bbsId) {
        JsonObject b = find(st.boards, "bbsId", bbsId);
        require(b != null, 404, "版块不存在");
        return b;
    }

    private static JsonObject board(JsonObject b) {
        return obj("bbsId", l(b, "bbsId"), "bbsName", s(b, "bbsName"), "bbsIcon", s(b, "bbsIcon"),
                "description", s(b, "description"));
    }

    /** A board lists the topics of the caller's community: where each was posted; the seeded ones are the first's. */
    private static boolean inCommunity(JsonObject topic, Req r) {
        // Topics without a comId, such as the seeded ones, count as community 1.
        return (topic.has("comId") ? l(topic, "comId") : 1) == l(r.common, "comId");
    }

    private boolean isNotice(JsonObject topic) {
        return b(find(st.boards, "bbsId", l(topic, "bbsId")), "notice");
    }

    /** What others see of a user; seeded topics without a user carry their own nickName. */
    private JsonObject userPublic(long uid, String nick) {
        JsonObject u = find(st.users, "userInfoId", uid);
        return obj("userInfoId", uid, "nickName", u != null ? s(u, "nickName") : nick.isEmpty() ? "小区邻居" : nick,
                "avatar", s(u, "avatar"));
    }

    private JsonObject topic(JsonObject t, Req r) {
        JsonObject o = copy(t);
        long id = l(t, "topicId");
        put(o, "bbsInfo", board(find(st.boards, "bbsId", l(t, "bbsId"))));
        put(o, "userInfo", userPublic(l(t, "userInfoId"), s(t, "nickName")));
        put(o, "replyCount", repliesOf(id).size());
        put(o, "type", 0);
        put(o, "ifFavorite", favorite(r, 4, id) != null);
        return o;
    }

    /** The page asked for, newest activity first. */
    private JsonArray topics(List<JsonObject> found, Req r) {
        found.sort(BY_UPDATE);
        return map(page(found, r.data), t -> topic(t, r));
    }

    private List<JsonObject> repliesOf(long topicId) {
        return where(st.replies, rep -> l(rep, "topicId") == topicId);
    }

    /** A reply not made public is shown (as forbidden) only to its writer and the topic's author. */
    private JsonObject reply(JsonObject rep, JsonObject topic, Req r, boolean quoted) {
        boolean open = b(rep, "isPublic")
                || (r.user != null && (l(rep, "userInfoId") == r.uid || l(topic, "userInfoId") == r.uid));
        JsonObject o = obj("replyId", l(rep, "replyId"), "userInfo", userPublic(l(rep, "userInfoId"), ""),
                "content", open ? s(rep, "content") : "该回复仅楼主可见", "isForbidden", open ? 0 : 1,
                "createTime", s(rep, "createTime"), "images", open ? arrayOf(rep, "images") : new JsonArray());
        JsonObject to = find(st.replies, "replyId", l(rep, "replyTo"));
        if (!quoted && to != null) {
            put(o, "replyTo", reply(to, topic, r, true));
        }
        return o;
    }

    // ---------------------------------------------------------------- home cards

    private void cards() {
        on("/card/sequence", r -> {
            // A card is listed when it has something to show.
            JsonArray cards = new JsonArray();
            for (String type : CARDS) {
                try {
                    boolean shown = type.equals("weather");
                    // Each card handler is called directly with the same request, so a card shows
                    // only when one of its arrays is non-empty (weather always, unless it refuses)
                    // and a refusal just leaves that card out.
                    for (Map.Entry<String, JsonElement> e : api.get("/card/" + type).handle(r).getAsJsonObject().entrySet()) {
                        shown |= e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0;
                    }
                    if (shown) {
                        cards.add(obj("type", type));
                    }
                } catch (Refusal f) {
                    // nothing to show
                }
            }
            return obj("cards", cards, "serviceNo", s(st.app, "serviceNo"),
                    "appShareContent", s(st.app, "appShareContent"), "weiboShareContent", s(st.app, "weiboShareContent"));
        });
        on("/card/weather", r -> {
            JsonObject city = city(r);
            require(city != null && city.has("weather"), 404, "暂无该城市的天气");
            JsonObject w = copy(city.getAsJsonObject("weather"));
            put(w, "background", "");
            put(w, "icon", "");
            return w;
        });
        on("/card/life", this::categoryGroups);
        on("/card/recommend", r -> {
            List<JsonObject> items = recommendedItems(r, 0);
            JsonArray list = map(head(items, 3), o -> obj("name", s(o, TYPE_NAMES[(int) l(o, "type")]),
                    "id", l(o, TYPE_IDS[(int) l(o, "type")]), "type", l(o, "type")));
            return card("邻居推荐", "查看全部推荐", "totalCount", items.size(), "recommendList", list);
        });
        on("/card/broadcast", r -> {
            List<JsonObject> groupons = offersInCity(r, 2), coupons = offersInCity(r, 3);
            JsonArray list = map(head(groupons, 2), g -> present(2, g, r, true));
            list.addAll(map(head(coupons, 2), c -> present(3, c, r, true)));
            return card("优惠播报", "查看全部优惠", "grouponCount", groupons.size(), "couponCount", coupons.size(),
                    "broadcastList", list);
        });
        on("/card/boutique", r -> {
            List<JsonObject> groupons = offersInCity(r, 2);
            groupons.sort(desc("groBought"));
            return card("精选团购", "查看更多团购", "advertising", map(head(groupons, 3), g -> obj("bannerImage",
                    s(g, "groImageUrl"), "resourceId", l(g, "groId"), "resourceType", 2)));
        });
        on("/card/bbs", r -> card("邻里圈", "进入邻里圈", "topics", latest(where(st.topics, t -> !isNotice(t)), r)));
        on("/card/notice", r -> card("小区公告", "查看全部公告", "topics", latest(where(st.topics, this::isNotice), r),
                "advertising", map(st.adverts, a -> obj("resourceId", l(a, "resourceId"), "resourceType", 5,
                        "resourceTitle", s(a, "resourceTitle"), "resourceUrl", r.base + "/page/notice/" + l(a, "resourceId"),
                        "publishTime", s(a, "publishTime")))));
    }

    private static JsonObject card(String header, String footer, Object... more) {
        JsonObject o = obj(more);
        put(o, "header", header);
        put(o, "footer", footer);
        put(o, "lastUpdateTime", now());
        return o;
    }

    private JsonArray latest(List<JsonObject> topics, Req r) {
        topics.sort(BY_UPDATE);
        return map(head(topics, 3), t -> topic(t, r));
    }

    /** The city asked for, or with none the one nearest the point. */
    private JsonObject city(Req r) {
        if (r.cityId() != 0) {
            return find(st.cities, "cityId", r.cityId());
        }
        List<JsonObject> cities = new ArrayList<>(st.cities);
        cities.sort(Comparator.comparingInt(r::dist));
        return cities.get(0);
    }

    // ---------------------------------------------------------------- users, settings, messages

    private void users() {
        on("/user/reg/get_sms", r -> {
            phone(r.str("phone"));
            require(userByPhone(r.str("phone")) == null, 400, "该手机号已注册");
            sendCode("register", r.str("phone"));
            return new JsonObject();
        });
        on("/user/reg/verify_sms", r -> {
            checkCode("register", r.str("phone"), r.str("code"));
            st.codes.remove("register:" + r.str("phone"));
            st.verified.add("register:" + r.str("phone"));
            return new JsonObject();
        });
        on("/user/register", r -> {
            String phone = r.str("phone"), nick = r.str("nickName").trim(), passwd = r.str("passwd");
            require(st.verified.contains("register:" + phone), 400, "请先验证手机号");
            require(userByPhone(phone) == null, 400, "该手机号已注册");
            require(!nick.isEmpty(), 400, "请填写昵称");
            require(passwd.length() >= 6 && passwd.length() <= 20, 400, "密码长度应为6到20位");
            st.verified.remove("register:" + phone);
            JsonObject u = obj("userInfoId", nextId(st.users, "userInfoId"), "mobile", phone, "nickName", nick,
                    "avatar", r.str("avatar"), "address", r.str("address"), "consignee", "", "passwd", passwd);
            st.users.add(u);
            log("REGISTER user " + l(u, "userInfoId") + " " + phone);
            return userJson(u);
        });
        on("/user/info", r -> {
            JsonObject u = userByPhone(r.str("phone"));
            require(u != null && s(u, "passwd").equals(r.str("passwd")), 400, "手机号或密码错误");
            log("LOGIN user " + l(u, "userInfoId"));
            return userJson(u);
        });
        on("/user/get_sms", r -> {
            phone(r.str("phone"));
            sendCode("verify", r.str("phone"));
            return new JsonObject();
        });
        on("/user/password_reclaim", r -> {
            checkCode("verify", r.str("phone"), r.str("code"));
            JsonObject u = userByPhone(r.str("phone"));
            require(u != null, 404, "该手机号未注册");
            st.codes.remove("verify:" + r.str("phone"));
            // The token is a random non-negative long in hex; it is kept until the reset page uses
            // it.
            String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            st.resetTokens.put(token, l(u, "userInfoId"));
            return new JsonPrimitive(r.base + "/page/password/" + token);
        });
        on("/user/info/update", r -> {
            JsonObject u = r.needUser();
            require(!r.data.has("nickName") || !r.str("nickName").trim().isEmpty(), 400, "请填写昵称");
            for (String key : new String[] {"nickName", "avatar", "consignee", "address"}) {
                if (r.data.has(key)) {
                    put(u, key, r.str(key));
                }
            }
            return userJson(u);
        });
        on("/user/logout", r -> {
            log("LOGOUT user " + l(r.needUser(), "userInfoId"));
            return new JsonObject();
        });
        on("/setting/remindStatus", r -> {
            require(r.id("type") == 1 || r.id("type") == 2, 400, "未知的提醒类型");
            put(st.prefs(r.who), "remind" + r.id("type"), b(r.data, "ifOpen"));
            return new JsonObject();
        });
        // the first switches show to anyone (AlertActivity), so a device keeps its own
        on("/settings/switch", r -> {
            JsonObject out = new JsonObject();
            for (int i = 1; i < SWITCHES.length; i++) {
                put(out, SWITCHES[i], l(st.prefs(r.who), SWITCHES[i]));
            }
            return out;
        });
        on("/settings/switch_update", r -> {
            int type = (int) r.id("type");
            require(type >= 1 && type < SWITCHES.length, 400, "未知的设置");
            put(st.prefs(r.who), SWITCHES[type], b(r.data, "ifOpen") ? 1 : 0);
            return new JsonObject();
        });
        on("/user/message", r -> {
            r.needUser();
            return array(page(where(reversed(st.messages), m -> l(m, "userInfoId") == r.uid), r.data));
        });
    }

    /** A message the server's staff send a user, as its push would (only a test's own call). */
    public void sendMessage(long userInfoId, int linkType, String content, String extJson) {
        message(userInfoId, linkType, content, new JsonParser().parse(extJson).getAsJsonObject());
    }

    private JsonObject userByPhone(String phone) {
        return first(st.users, u -> s(u, "mobile").equals(phone));
    }

    private static JsonObject userJson(JsonObject u) {
        return obj("userInfoId", l(u, "userInfoId"), "nickName", s(u, "nickName"), "mobile", s(u, "mobile"),
                "avatar", s(u, "avatar"), "address", s(u, "address"), "consignee", s(u, "consignee"));
    }
}
