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
 * "AccountApiUrl"): guest accounts by device id and session id, profile edits, owned skins, mails,
 * rank lists, the current activity, share info and the game config. Routes under /account/;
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
                String path = exchange.getRequestURI().getPath().substring("/account/".length());
                return answer(path, p);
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
            u.put("claimed", new HashMap<String, Boolean>());
            return u;
        });
    }

    private static String answer(String path, Map<String, String> p) throws Exception {
        String sid = p.getOrDefault("sid", "");
        switch (path) {
            case "user/login": {
                String did = p.getOrDefault("did", "");
                sid = sidByDid.computeIfAbsent(did, d -> "s" + (sidByDid.size() + 1) + "-" + d.hashCode());
                return login(sid);
            }
            case "user/profile":
                return login(sid);
            case "user/update": {
                Map<String, Object> u = user(sid);
                for (String k : new String[]{"nickname", "avatar"}) if (p.containsKey(k)) u.put(k, p.get(k));
                for (String k : new String[]{"age", "gender"}) if (p.containsKey(k)) u.put(k, Integer.parseInt(p.get(k)));
                return "{\"code\":200,\"data\":null}";
            }
            case "skin/list":
                return "{\"code\":200,\"data\":{\"skin\":" + GSON.toJson(user(sid).get("skin")) + "}}";
            case "mail/list":
                return "{\"code\":200,\"data\":{\"public_mail\":[" + mail(sid, 1, 1, "欢迎", "欢迎来到贪吃蛇", null)
                        + "],\"user_mail\":[" + mail(sid, 2, 2, "新手奖励", "送你金币", "{\"name\":\"金币\",\"type\":1,\"imgurl\":\"\",\"coin\":100}") + "]}}";
            case "mail/claim": {
                Map<String, Boolean> claimed = claimed(sid);
                String key = p.get("mail_type") + ":" + p.get("mail_id");
                if (claimed.containsKey(key)) return "{\"code\":400,\"message\":\"已领取\",\"data\":{\"err_code\":2}}";
                claimed.put(key, true);
                return "{\"code\":200,\"data\":{}}";
            }
            case "game/config":
                return new String(Files.readAllBytes(Paths.get("src/main/assets/snake/assets_v1.1.5.json")), StandardCharsets.UTF_8);
            case "game/top":
                return "{\"code\":200,\"data\":{\"endless_top_info\":null,\"challenge_top_info\":null}}";
            case "game/rank":
                return "{\"code\":200,\"data\":{\"kill_top_list\":[],\"length_top_list\":[],\"challenge_kill_top_list\":[],\"challenge_length_top_list\":[]}}";
            case "game/activity":
                return "{\"code\":200,\"data\":{\"activity\":{\"id\":1,\"title\":\"每日登录\",\"btn_text\":\"领取\",\"imgurl\":\"\",\"coin\":10,\"type\":1,\"is_receive\":"
                        + (claimed(sid).containsKey("activity:1") ? 1 : 0) + "}}}";
            case "game/activity_claim": {
                String key = "activity:" + p.get("id");
                if (claimed(sid).containsKey(key)) return "{\"code\":400,\"message\":\"已领取\"}";
                claimed(sid).put(key, true);
                return "{\"code\":200,\"data\":{\"text\":\"\"}}";
            }
            case "game/share_info":
                return "{\"code\":200,\"data\":{\"nickname\":" + GSON.toJson(user(sid).get("nickname")) + ",\"avatarUrl\":\"\",\"level\":1,\"coins\":"
                        + user(sid).get("coin") + "}}";
            default:
                return "{\"code\":404,\"message\":\"未知接口\"}";
        }
    }

    private static String login(String sid) {
        Map<String, Object> info = new LinkedHashMap<>(user(sid));
        info.remove("claimed");
        return "{\"code\":200,\"data\":{\"user_info\":" + GSON.toJson(info) + ",\"login_type\":1,\"sid\":" + GSON.toJson(sid) + "}}";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Boolean> claimed(String sid) {
        return (Map<String, Boolean>) user(sid).get("claimed");
    }

    private static String mail(String sid, long id, int type, String title, String content, String annex) {
        boolean done = claimed(sid).containsKey(type + ":" + id);
        return "{\"mail_id\":" + id + ",\"mail_type\":" + type + ",\"title\":" + GSON.toJson(title) + ",\"content\":" + GSON.toJson(content)
                + ",\"imgurl\":\"\",\"add_time\":" + id + ",\"attachment\":[" + (annex == null ? "" : annex) + "],\"rewarded\":" + done + "}";
    }
}
