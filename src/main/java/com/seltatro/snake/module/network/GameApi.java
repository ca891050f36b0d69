/*
 * Wraps the account API's game endpoints. Each method posts the session id, plus any extra field,
 * to baseUrl plus a path, and hands the reply to a handler that parses it and calls the given
 * listener.
 */
package com.seltatro.snake.module.network;

import com.loopj.android.http.RequestParams;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.helper.config.ConfigLoader;
import com.seltatro.snake.module.net.ActivityHandler;
import com.seltatro.snake.module.net.ClaimHandler;
import com.seltatro.snake.module.net.ProfileHandler;
import com.seltatro.snake.module.net.RankHandler;
import com.seltatro.snake.module.net.RankingParser;

/**
 * Game data of the account API: config, top scores, the current activity and the share profile.
 */
public class GameApi {
    public static void fetchConfig(ConfigLoader.ConfigListener listener) {
        // HttpClient.post answers on a pool thread when called from a thread without a looper, so
        // listeners may run off the main thread.
        HttpClient.post(ApiPath.baseUrl + "game/config", params(), new ConfigLoader(listener));
    }

    public static void fetchTopScores(RankingParser.RankingListener listener) {
        HttpClient.post(ApiPath.baseUrl + "game/top", params(), new RankingParser(listener));
    }

    public static void fetchRanks(RankHandler.RankListener listener) {
        HttpClient.post(ApiPath.baseUrl + "game/rank", params(), new RankHandler(listener));
    }

    public static void fetchActivity(ActivityHandler.ActivityListener listener) {
        HttpClient.post(ApiPath.baseUrl + "game/activity", params(), new ActivityHandler(listener));
    }

    /**
     * The activity id is sent as a string field next to sid.
     */
    public static void claimActivity(int id, ClaimHandler.ClaimListener listener) {
        RequestParams params = params();
        params.put("id", String.valueOf(id));
        HttpClient.post(ApiPath.baseUrl + "game/activity_claim", params, new ClaimHandler(listener));
    }

    public static void fetchShareInfo(String nickname, ProfileHandler.ProfileListener listener) {
        RequestParams params = params();
        params.put("nickname", nickname);
        HttpClient.post(ApiPath.baseUrl + "game/share_info", params, new ProfileHandler(listener));
    }

    /** The params every account request carries: the session id. */
    static RequestParams params() {
        // A new object each call, so a field added for one request never reaches another; sid is
        // read when the request is built.
        RequestParams params = new RequestParams();
        params.put("sid", UserSession.getSid());
        return params;
    }
}
