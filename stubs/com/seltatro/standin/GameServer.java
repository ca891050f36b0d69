package com.seltatro.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the RTV game server (SdkParamStore's BASE_URL, reached through the game API's proxy
 * meta-data RTVGameApiProxyIP/Port): game/login, game/purchase, game/order and games/hptcs/*.
 * Users and orders live in memory. A login makes a user with full energy (in seconds, one more each
 * second up to the cap), a play takes one energy or answers "no energy", a report keeps the best
 * score per mode, which the "best" fields of every user then show. An order stays unpaid until the
 * pay server's notify ({@link #paid}, called by a test through PayServer.markPaid) marks it done.
 */
public final class GameServer {
    public static final int SEC_PER_ENERGY = 60;
    public static final int MAX_ENERGY = 5 * SEC_PER_ENERGY;

    /** The products on sale (the config asset's "purchases" keys), listed with each user's counts. */
    public static final String[] PRODUCTS = {"com.seltatro.hptcs.energy1", "com.seltatro.hptcs.pack1", "com.seltatro.hptcs.pack2"};
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** What every user is shown: the activities (url, poster, skins with their rule) and the help page and poster; none unless a test puts some. */
    public static JSONArray activities = new JSONArray();
    public static String contact = "", contact2 = "";

    public static final class User {
        final String uuid = UUID.randomUUID().toString();
        String session;
        String nickname;
        int energy = MAX_ENERGY;
        long stamp = System.currentTimeMillis();
        int skin = -1;
        int freeads = 3;
        final Map<String, Integer> scores = new HashMap<>();
        final List<Integer> skins = new ArrayList<>();
        final Map<String, Integer> purchases = new HashMap<>();
        /** Last purchase time (epoch seconds) per product, and the pending questionnaire ids (a test may add one). */
        final Map<String, Long> discounts = new HashMap<>();
        public final List<String> ques = new ArrayList<>();
        /** The questionnaire answers reported, by questionnaire id. */
        public final Map<String, String> answers = new HashMap<>();

        {
            for (String id : PRODUCTS) purchases.put(id, 0);
        }
        final Set<String> rules = new HashSet<>();

        public int energy() {
            int gained = (int) ((System.currentTimeMillis() - stamp) / 1000);
            stamp += gained * 1000L;
            energy = Math.min(MAX_ENERGY, energy + gained);
            return energy;
        }

        public JSONObject json() throws Exception {
            return new JSONObject().put("result", "done").put("user", uuid).put("nickname", nickname)
                    .put("energy", energy()).put("userskins", new JSONArray(skins)).put("skin", skin)
                    .put("unlimitedbest", best("unlimited")).put("limitedbest", best("limited"))
                    .put("unlimitedscore", score("unlimited")).put("limitedscore", score("limited"))
                    .put("ques", new JSONArray(ques)).put("purchases", new JSONObject((Map) purchases)).put("discounts", new JSONObject((Map) discounts))
                    .put("freeads", freeads).put("activities", activities).put("contact", contact).put("contact2", contact2);
        }

        public int score(String mode) {
            return scores.containsKey(mode) ? scores.get(mode) : 0;
        }
    }

    private GameServer() {
    }

    public static synchronized void start() {
        StandIn.route("/game/", (exchange, p) -> game(exchange.getRequestURI().getPath().substring(6), p));
        StandIn.route("/games/hptcs/", (exchange, p) -> hptcs(exchange.getRequestURI().getPath().substring(13), p));
    }

    /** The pay server's notify: the order is paid, its item goes to the user. */
    public static synchronized void paid(String order) {
        JSONObject o = orders.get(order);
        if (o == null || "done".equals(o.optString("state"))) return;
        User u = users.get(o.optString("uuid"));
        String item = o.optString("item");
        u.purchases.put(item, u.purchases.containsKey(item) ? u.purchases.get(item) + 1 : 1);
        u.discounts.put(item, System.currentTimeMillis() / 1000);
        try {
            u.skins.add(Integer.parseInt(o.optString("extra")));
        } catch (NumberFormatException notSkin) {
            u.energy = MAX_ENERGY;
        }
        try {
            o.put("state", "done");
        } catch (Exception ignored) {
        }
    }

    private static JSONObject best(String mode) throws Exception {
        User best = null;
        for (User u : users.values())
            if (best == null || u.score(mode) > best.score(mode)) best = u;
        return new JSONObject().put("count", best == null ? 0 : best.score(mode)).put("nickname", best == null ? "" : best.nickname);
    }

    private static User user(Map<String, String> p) {
        User u = users.get(String.valueOf(p.get("uuid")));
        return u != null && u.session.equals(p.get("session")) ? u : null;
    }

    private static final String FAILED = "{\"result\":\"failed\",\"msg\":\"not logined\"}";

    private static synchronized String game(String api, Map<String, String> p) throws Exception {
        if (api.equals("login")) {
            User u = users.get(String.valueOf(p.get("uuid")));
            if (u == null) {
                u = new User();
                u.nickname = "player" + (users.size() + 1);
                users.put(u.uuid, u);
            }
            u.session = UUID.randomUUID().toString();
            return new JSONObject().put("result", "done").put("game", p.get("game")).put("uuid", u.uuid)
                    .put("session", u.session).put("additional", u.json()).toString();
        }
        User u = user(p);
        if (u == null) return FAILED;
        if (api.equals("purchase")) {
            String id = "order" + (orders.size() + 1);
            int amount = Integer.parseInt(p.get("amount"));
            orders.put(id, new JSONObject().put("order", id).put("uuid", u.uuid).put("method", p.get("method"))
                    .put("item", p.get("item")).put("amount", p.get("amount")).put("extra", p.get("extra"))
                    .put("price", amount).put("state", "unpaid"));
            JSONObject r = new JSONObject().put("result", "done").put("order", id).put("product",
                    new JSONObject().put("name", p.get("item")).put("description", p.get("extra")).put("price", amount * 100));
            if ("true".equals(p.get("weixin"))) r.put("weixin", "weixin://wxpay/bizpayurl?pr=" + id);
            return r.toString();
        }
        if (api.equals("order")) {
            JSONObject o = orders.get(String.valueOf(p.get("order")));
            if (o == null || !u.uuid.equals(o.optString("uuid"))) return "{\"result\":\"failed\",\"msg\":\"no order\"}";
            return new JSONObject().put("result", "done").put("order", new JSONObject(o.toString()).put("userinfo", u.json())).toString();
        }
        return "{\"result\":\"failed\",\"msg\":\"unknown api\"}";
    }

    private static synchronized String hptcs(String api, Map<String, String> p) throws Exception {
        User u = user(p);
        if (u == null) return FAILED;
        switch (api) {
            case "user":
                break;
            case "nickname":
                String name = String.valueOf(p.get("nickname")).trim();
                for (User other : users.values())
                    if (other != u && name.equals(other.nickname))
                        return "{\"result\":\"failed\",\"msg\":\"昵称已被使用\"}";
                if (name.isEmpty()) return "{\"result\":\"failed\",\"msg\":\"昵称不能为空\"}";
                u.nickname = name;
                return "{\"result\":\"done\"}";
            case "play":
                if (u.energy() < SEC_PER_ENERGY) return "\"no energy\"";
                u.energy -= SEC_PER_ENERGY;
                break;
            case "report":
                int count = Integer.parseInt(p.get("count"));
                if (count > u.score(p.get("mode"))) u.scores.put(p.get("mode"), count);
                if (p.containsKey("killed") && Integer.parseInt(p.get("killed")) > u.score(p.get("mode") + "_killed")) u.scores.put(p.get("mode") + "_killed", Integer.parseInt(p.get("killed")));
                break;
            case "changeskin":
                u.skin = Integer.parseInt(p.get("skin"));
                break;
            case "checkrule":
                return new JSONObject().put("result", "done").put("rule", p.get("rule")).put("description", p.get("rule"))
                        .put("checked", !u.rules.contains(p.get("rule"))).toString();
            case "applyrule":
                if (!u.rules.add(String.valueOf(p.get("rule")))) return "{\"result\":\"failed\",\"msg\":\"rule applied\"}";
                // the skins of the activities under that rule (each skin entry: its id under the app's key "", and "rule")
                for (int i = 0; i < activities.length(); i++) {
                    JSONArray skins = activities.getJSONObject(i).optJSONArray("skins");
                    for (int j = 0; skins != null && j < skins.length(); j++) {
                        if (p.get("rule").equals(skins.getJSONObject(j).optString("rule"))) u.skins.add(skins.getJSONObject(j).getInt(""));
                    }
                }
                break;
            case "freeads":
                if (u.freeads == 0) return "{\"result\":\"failed\",\"msg\":\"no free ads\"}";
                u.freeads--;
                u.energy = MAX_ENERGY;
                break;
            case "ques":
                u.ques.remove(p.get("ques"));
                u.answers.put(p.get("ques"), p.get("report"));
                u.energy = MAX_ENERGY;
                break;
            case "purchaseskin":
                JSONObject o = orders.get(String.valueOf(p.get("order")));
                if (o == null || !"done".equals(o.optString("state"))) return "{\"result\":\"failed\",\"msg\":\"order not paid\"}";
                u.skins.add(Integer.parseInt(p.get("skin")));
                break;
            default:
                return "{\"result\":\"failed\",\"msg\":\"unknown api\"}";
        }
        return u.json().toString();
    }
}
