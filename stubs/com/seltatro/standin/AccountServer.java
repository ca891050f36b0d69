package com.seltatro.standin;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the account API server (module.network.*Api, base address from the manifest's
 * "AccountApiUrl"): guest accounts by device id and session id, WeChat sign-in (token, login, a new
 * account with or without a copy of the guest's data), profile edits, the nickname ban words, owned
 * skins, the game config, the top scores and where the share/login plugin is (DownloadServer); a session
 * ended by kick answers 401. Routes under /account/ (the home pages' routes are PagesServer's); state
 * in memory.
 */
public final class AccountServer {
    private static final Gson GSON = new Gson();
    private static final Map<String, Map<String, Object>> users = new HashMap<>();   // by sid
    private static final Map<String, String> sidByDid = new HashMap<>();
    /** The words no nickname may hold. */
    public static final String[] BAN_WORDS = {"管理员", "客服"};
    /** WeChat sign-in: the session of each WeChat account (by union id), the union id a guest session is asked to bind, login type 3 (WeChat) sessions. */
    private static final Map<String, String> sidByUnion = new HashMap<>();
    private static final Map<String, String> unionToBind = new HashMap<>();
    private static final Map<String, Integer> loginType = new HashMap<>();
    /** Sessions ended by a sign-in elsewhere: their requests answer 401. */
    private static final java.util.Set<String> kicked = new java.util.HashSet<>();

    private AccountServer() {
    }

    public static synchronized void start() {
        StandIn.route("/account/", (exchange, p) -> {
            synchronized (AccountServer.class) {
                return answer(exchange.getRequestURI().getPath().substring("/account/".length()), p);
            }
        });
    }

    /** The user of a session id, made on first sight (so a session outlives a server restart). */
    private static Map<String, Object> user(String sid) {
        return users.computeIfAbsent(sid, s -> {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("uid", "u" + (users.size() + 1));
            u.put("nickname", "游客" + (users.size() + 1));
            u.put("avatar", StandIn.BASE + "account/avatar/" + s + ".png");   // a picture the server keeps (none is served)
            u.put("coin", 0);
            u.put("diamond", 0);
            u.put("gender", 0);
            u.put("age", 0);
            u.put("skin", new int[]{1});
            return u;
        });
    }

    private static String answer(String path, Map<String, String> p) throws Exception {
        String sid = p.getOrDefault("sid", "");
        if (kicked.contains(sid)) return "{\"code\":401,\"message\":\"sid error\"}";
        switch (path) {
            case "user/login":
                sid = sidByDid.computeIfAbsent(p.getOrDefault("did", ""), d -> "s" + (sidByDid.size() + 1) + "-" + d.hashCode());
                // fall through: the account of that session
            case "user/profile":
                return "{\"code\":200,\"data\":{\"user_info\":" + GSON.toJson(user(sid)) + ",\"login_type\":" + loginType.getOrDefault(sid, 1) + ",\"sid\":" + GSON.toJson(sid) + "}}";
            case "wechat/token":
                return "{\"code\":200,\"access_token\":" + GSON.toJson("wx-" + p.get("code")) + ",\"unionid\":" + GSON.toJson("union-" + p.get("code")) + "}";
            case "user/wechat_login":
                // a known WeChat account signs in to its own session; a new one is first offered the guest's data
                if (!sidByUnion.containsKey(p.get("unionid"))) {
                    unionToBind.put(sid, p.get("unionid"));
                    return "{\"code\":200,\"data\":{}}";
                }
                return answer("user/profile", java.util.Collections.singletonMap("sid", sidByUnion.get(p.get("unionid"))));
            case "user/inherit": {
                // the WeChat account starts with a copy of the guest's data (1) or anew (0); the device's guest account stays
                String own = "w" + (sidByUnion.size() + 1) + "-" + sid;
                if ("1".equals(p.get("inherit"))) users.put(own, new LinkedHashMap<>(user(sid)));
                sidByUnion.put(unionToBind.remove(sid), own);
                loginType.put(own, 3);   // 3: WeChat (2 is QQ, see LoginInfoView and SettingView)
                return answer("user/profile", java.util.Collections.singletonMap("sid", own));
            }
            case "user/update": {
                Map<String, Object> u = user(sid);
                for (String k : new String[]{"nickname", "avatar"}) if (p.containsKey(k)) u.put(k, p.get(k));
                if (p.containsKey("nickname")) u.put("nicknameUpdateTime", System.currentTimeMillis() / 1000);   // seconds: the 30 days till the next change
                for (String k : new String[]{"age", "gender"}) if (p.containsKey(k)) u.put(k, Integer.parseInt(p.get(k)));
                return "{\"code\":200,\"data\":null}";
            }
            case "plugin/info":
                return DownloadServer.pluginInfo();
            case "config/ban_words":
                return "{\"code\":200,\"data\":{\"ban_word_version\":1,\"words\":" + GSON.toJson(BAN_WORDS) + "}}";
            case "skin/list":
                return "{\"code\":200,\"data\":{\"skin\":" + GSON.toJson(user(sid).get("skin")) + "}}";
            case "game/config":
                return new String(Files.readAllBytes(Paths.get("src/main/assets/snake/assets_v1.1.5.json")), StandardCharsets.UTF_8);
            case "game/top": {
                Map<String, Object> endless = best("unlimited"), challenge = best("limited");
                return "{\"code\":200,\"data\":{\"endless_top_info\":" + GSON.toJson(endless)
                        + ",\"challenge_top_info\":" + GSON.toJson(challenge) + "}}";
            }
            default:
                return "{\"code\":404,\"message\":\"未知接口\"}";
        }
    }

    /** Ends a session as a sign-in elsewhere does: the device's next login gets a new one. */
    public static synchronized void kick(String sid) {
        kicked.add(sid);
        sidByDid.replaceAll((did, s) -> s.equals(sid) ? s + "-" + kicked.size() : s);
    }

    /** The account of a session as the server keeps it (uid, nickname, avatar, coin, gender, age, skin ...). */
    public static synchronized Map<String, Object> account(String sid) {
        return user(sid);
    }

    /** A claimed mail's attachments (PagesServer): their coins and skins go to the account of the session. */
    static synchronized void grant(String sid, JSONArray annexes) {
        Map<String, Object> u = user(sid);
        for (int i = 0; i < annexes.length(); i++) {
            JSONObject annex = annexes.optJSONObject(i);
            u.put("coin", (Integer) u.get("coin") + annex.optInt("coin"));
            int skin = annex.optInt("skin_id");
            int[] skins = (int[]) u.get("skin");
            if (skin != 0 && !Arrays.stream(skins).anyMatch(s -> s == skin)) {
                int[] more = Arrays.copyOf(skins, skins.length + 1);
                more[skins.length] = skin;
                u.put("skin", more);
            }
        }
    }

    /** The best length the game server keeps for a mode, or null when nobody has played it. */
    private static Map<String, Object> best(String mode) {
        GameServer.User best = null;
        for (GameServer.User u : GameServer.users.values()) {
            if (u.score(mode) > 0 && (best == null || u.score(mode) > best.score(mode))) best = u;
        }
        if (best == null) return null;
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("nickname", best.nickname);
        e.put("score", best.score(mode));
        return e;
    }
}
