package com.seltatro.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the account API's routes of the home pages (manifest AccountApiUrl, under /account/):
 * mail/list (the notices newer than the request's last_notice_time) and mail/claim (a mail's
 * attachments go to the account, see AccountServer.grant), game/rank (the top lists of the scores the
 * game server stand-in keeps), game/activity and game/activity_claim, game/share_info. State lives
 * in memory: the public notices, and per session id (sid) its mails (a welcome mail with 100 coins
 * and skin 2, and a note) and its claimed activity.
 */
public final class PagesServer {
    /** Public notices (mail_type 1), shown to every player. */
    public static final List<JSONObject> notices = new ArrayList<>();
    /** Each player's own mails (mail_type 2), by sid. */
    public static final Map<String, List<JSONObject>> mails = new HashMap<>();
    private static final Set<String> claimedActivity = new HashSet<>();
    private static long nextId = 100;

    private PagesServer() {
    }

    public static synchronized void start() {
        StandIn.route("/account/mail/", (exchange, p) -> mail(exchange.getRequestURI().getPath(), p));
        StandIn.route("/account/game/rank", (exchange, p) -> rank());
        StandIn.route("/account/game/activity", (exchange, p) -> activity(exchange.getRequestURI().getPath(), p));
        StandIn.route("/account/game/share_info", (exchange, p) -> ok(new JSONObject().put("nickname", p.get("nickname"))
                .put("avatarUrl", StandIn.BASE + "share/" + p.get("sid")).put("level", 0).put("coins", 0)));
        if (notices.isEmpty()) {
            notices.add(mail(1, 1, "欢迎来到贪吃蛇大作战", "新版本上线，快来挑战吧！"));
        }
    }

    /** A mail as the app reads it (MailInfo): attachments are {type, coin, diamond, skin_id, name}. */
    public static synchronized JSONObject mail(long id, int type, String title, String content, JSONObject... annexes) {
        try {
            return new JSONObject().put("mail_id", id).put("mail_type", type).put("title", title).put("content", content)
                    .put("add_time", System.currentTimeMillis() + id).put("attachment", new JSONArray(java.util.Arrays.asList(annexes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized List<JSONObject> mailsOf(String sid) throws Exception {
        List<JSONObject> list = mails.get(sid);
        if (list == null) {
            list = new ArrayList<>();
            list.add(mail(nextId++, 2, "新手礼包", "送你100金币和一条蓝蛇",
                    new JSONObject().put("type", 1).put("coin", 100).put("name", "金币"),
                    new JSONObject().put("type", 3).put("skin_id", 2).put("name", "蓝蛇")));
            list.add(mail(nextId++, 2, "温馨提示", "适当游戏，注意休息"));
            mails.put(sid, list);
        }
        return list;
    }

    private static synchronized String mail(String path, Map<String, String> p) throws Exception {
        List<JSONObject> own = mailsOf(String.valueOf(p.get("sid")));
        if (path.endsWith("/list")) {
            JSONArray newer = new JSONArray();   // the notices after the newest one the device holds
            for (JSONObject m : notices) {
                if (m.getLong("add_time") > Long.parseLong(p.getOrDefault("last_notice_time", "0"))) newer.put(m);
            }
            return ok(new JSONObject().put("public_mail", newer).put("user_mail", new JSONArray(own)));
        }
        if (path.endsWith("/claim")) {
            long id = Long.parseLong(p.get("mail_id"));
            List<JSONObject> list = "1".equals(p.get("mail_type")) ? notices : own;
            for (JSONObject m : list) {
                if (m.getLong("mail_id") == id) {
                    if (list == own) own.remove(m);
                    AccountServer.grant(String.valueOf(p.get("sid")), m.getJSONArray("attachment"));
                    return ok(null);
                }
            }
            return new JSONObject().put("code", 400).put("message", "邮件不存在").put("data", new JSONObject().put("err_code", 4)).toString();
        }
        return new JSONObject().put("code", 404).put("message", "unknown api").toString();
    }

    private static synchronized String rank() throws Exception {
        return ok(new JSONObject()
                .put("length_top_list", top("unlimited")).put("kill_top_list", top("unlimited_killed"))
                .put("challenge_length_top_list", top("limited")).put("challenge_kill_top_list", top("limited_killed")));
    }

    /** The ten best scores of one kind among the game server's players (RankEntry: name, avatarUrl, score). */
    private static JSONArray top(final String kind) throws Exception {
        List<GameServer.User> players = new ArrayList<>(GameServer.users.values());
        Collections.sort(players, (a, b) -> b.score(kind) - a.score(kind));
        JSONArray list = new JSONArray();
        for (GameServer.User u : players) {
            if (list.length() == 10 || u.score(kind) == 0) break;
            list.put(new JSONObject().put("name", u.nickname).put("avatarUrl", "").put("score", u.score(kind)));
        }
        return list;
    }

    private static synchronized String activity(String path, Map<String, String> p) throws Exception {
        String sid = String.valueOf(p.get("sid"));
        if (path.endsWith("/activity_claim")) {
            if (!claimedActivity.add(sid)) return new JSONObject().put("code", 400).put("message", "已经领取过了").toString();
            return ok(new JSONObject().put("text", "领取成功，获得50金币"));
        }
        return ok(new JSONObject().put("activity", new JSONObject().put("id", 1).put("title", "每日签到")
                .put("btn_text", "领取").put("imgurl", "file:///android_asset/snake/skins/blue_icon.png").put("coin", 50)
                .put("type", 1).put("is_receive", claimedActivity.contains(sid) ? 1 : 0)));
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 200).put("data", data == null ? JSONObject.NULL : data).toString();
    }
}
