package com.seltatro.standin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the account API server (module.network.*Api, base address from the manifest's
 * "AccountApiUrl"): guest accounts by device id and session id, profile edits, owned skins, the
 * game config and the top scores. Routes under /account/ (the home pages' routes are PagesServer's);
 * state in memory.
 */
public final class AccountServer {
    private static final Gson GSON = new Gson();
    private static final Map<String, Map<String, Object>> users = new HashMap<>();   // by sid
    private static final Map<String, String> sidByDid = new HashMap<>();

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
            u.put("avatar", "");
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
        switch (path) {
            case "user/login":
                sid = sidByDid.computeIfAbsent(p.getOrDefault("did", ""), d -> "s" + (sidByDid.size() + 1) + "-" + d.hashCode());
                // fall through: the account of that session
            case "user/profile":
                return "{\"code\":200,\"data\":{\"user_info\":" + GSON.toJson(user(sid)) + ",\"login_type\":1,\"sid\":" + GSON.toJson(sid) + "}}";
            case "user/update": {
                Map<String, Object> u = user(sid);
                for (String k : new String[]{"nickname", "avatar"}) if (p.containsKey(k)) u.put(k, p.get(k));
                for (String k : new String[]{"age", "gender"}) if (p.containsKey(k)) u.put(k, Integer.parseInt(p.get(k)));
                return "{\"code\":200,\"data\":null}";
            }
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
