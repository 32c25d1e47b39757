/*
 * Stand-in for the app's server, not the real one: the in-memory state of StubServer, seeded from
 * data.json beside this file (cities, communities, categories, shops, menus, store goods,
 * groupons, coupons, boards, topics, notices) plus what the calls add (users, favorites, reviews,
 * orders, replies, messages, codes), with the small JSON helpers the handlers share.
 */
package com.jalralor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

class State {

    final JsonObject app;
    final List<JsonObject> cities, communities, categories, shops, menus, storeCategories, goods,
            groupons, coupons, boards, topics, adverts;
    final List<JsonObject> users = new ArrayList<>(), replies = new ArrayList<>(),
            favorites = new ArrayList<>(), commentaries = new ArrayList<>(), orders = new ArrayList<>(),
            messages = new ArrayList<>(), reports = new ArrayList<>(), corrections = new ArrayList<>(),
            spreads = new ArrayList<>();
    /** "purpose:phone" -> the last code sent. */
    final Map<String, String> codes = new HashMap<>();
    /** "register:phone" once its code is verified; "order:uuid:phone" once an order search passed. */
    final Set<String> verified = new HashSet<>();
    /** Per user ("u<id>") or device ("d<uuid>"): switches, reminders, followed categories. */
    final Map<String, JsonObject> prefs = new HashMap<>();
    /** "who:type:id" for each recommendation made. */
    final Set<String> recommended = new HashSet<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, Long> resetTokens = new HashMap<>();

    /**
     * State is read fresh from data.json each time one is built and nothing is written back, so
     * the users, orders, replies and other records that calls add last only as long as this object
     * does.
     */
    State() throws IOException {
        JsonObject root;
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(in).getAsJsonObject();
        }
        app = root.getAsJsonObject("app");
        cities = list(root, "cities");
        communities = list(root, "communities");
        categories = list(root, "categories");
        shops = list(root, "shops");
        menus = list(root, "menus");
        storeCategories = list(root, "storeCategories");
        goods = list(root, "goods");
        groupons = list(root, "groupons");
        coupons = list(root, "coupons");
        boards = list(root, "boards");
        topics = list(root, "topics");
        adverts = list(root, "adverts");
    }

    private static List<JsonObject> list(JsonObject root, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject prefs(String who) {
        JsonObject p = prefs.get(who);
        if (p == null) {
            p = new JsonObject();
            // A caller with no prefs yet gets fixed defaults: every switch on (1), both reminders
            // on, broadcast following on, categories 1, 3, 5, 6 and 7 followed, and lastSeen 0,
            // which /notices reads as "never called".
            for (String k : new String[] {"isPushBbs", "isPushOrderStatus", "isExpirePushFavCoupon",
                    "isExpirePushFavGroupon", "isExpirePushFavOrder"}) {
                p.addProperty(k, 1);
            }
            p.addProperty("remind1", true);
            p.addProperty("remind2", true);
            p.addProperty("followOn", true);
            p.add("followCates", new JsonParser().parse("[1,3,5,6,7]"));
            p.addProperty("lastSeen", 0L);
            prefs.put(who, p);
        }
        return p;
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** true, "true" or a non-zero number. */
    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) {
            return false;
        }
        String v = e.getAsString();
        return v.equals("true") || (!v.equals("false") && e.getAsDouble() != 0);
    }

    static JsonObject find(List<JsonObject> table, String key, long id) {
        return first(table, o -> l(o, key) == id);
    }

    static List<JsonObject> where(List<JsonObject> table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    static JsonObject first(List<JsonObject> table, Predicate<JsonObject> p) {
        List<JsonObject> found = where(table, p);
        return found.isEmpty() ? null : found.get(0);
    }

    static JsonArray map(List<JsonObject> items, Function<JsonObject, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(f.apply(o));
        }
        return a;
    }

    static long nextId(List<JsonObject> table, String key) {
        long max = 0;
        for (JsonObject o : table) {
            max = Math.max(max, l(o, key));
        }
        return max + 1;
    }

    static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            c.add(e.getKey(), e.getValue());
        }
        return c;
    }

    static JsonArray array(List<JsonObject> items) {
        return map(items, o -> o);
    }

    /** The start/count window asked for ("count" defaults to 20). */
    static <T> List<T> page(List<T> all, JsonObject data) {
        int start = (int) Math.max(0, l(data, "start"));
        int count = data.has("count") ? (int) l(data, "count") : 20;
        return all.subList(Math.min(start, all.size()), Math.min(start + Math.max(count, 0), all.size()));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Metres between two points; 0 when the first point is unknown (0,0). */
    static int distance(double lat1, double lon1, double lat2, double lon2) {
        // A caller that sends no location is 0 metres from everything; List.sort is stable, so
        // nearest-first lists then keep the data.json order.
        if (lat1 == 0 && lon1 == 0) {
            return 0;
        }
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
