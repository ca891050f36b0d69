/*
 * Builds four leaderboards from one answer, kill and length lists, each in a plain and a challenge
 * variant, and hands them with the raw answer text to the listener. parseRanks is static, so it
 * runs on any JsonObject with the same layout.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltatro.snake.module.model.RankEntry;

import java.util.ArrayList;

/**
 * 排行榜获取处理器
 *
 */
public class RankHandler extends BaseHandler {


    public interface RankListener {
        void onRanks(RankData data, String json);
        void onError(String err);
    }

    /**
     * Each list starts empty, and parseRanks replaces all four, so a listener never sees a null
     * list from here.
     */
    public static class RankData {

        public ArrayList<RankEntry> killTop = new ArrayList<>();
        public ArrayList<RankEntry> lengthTop = new ArrayList<>();
        public ArrayList<RankEntry> challengeKillTop = new ArrayList<>();
        public ArrayList<RankEntry> challengeLengthTop = new ArrayList<>();
    }

    private RankListener listener;

    public RankHandler(RankListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {
        parseRanks(result, listener);
    }

    public static void parseRanks(JsonObject result,RankListener listener) {
        // All four arrays must be present; one missing key throws before the listener is called,
        // and BaseHandler reports a failure instead of a partial result.
        JsonObject data = result.get("data").getAsJsonObject();
        JsonArray killTop = data.get("kill_top_list").getAsJsonArray();
        JsonArray lengthTop = data.get("length_top_list").getAsJsonArray();
        JsonArray challengeKillTop = data.get("challenge_kill_top_list").getAsJsonArray();
        JsonArray challengeLengthTop = data.get("challenge_length_top_list").getAsJsonArray();

        Gson gson = new Gson();

        ArrayList<RankEntry> kills = new ArrayList<>();
        ArrayList<RankEntry> lengths = new ArrayList<>();
        ArrayList<RankEntry> challengeKills = new ArrayList<>();
        ArrayList<RankEntry> challengeLengths = new ArrayList<>();

        // Gson maps each element by the field names name, avatarUrl and score; the server's order
        // is kept, with no sorting by score.
        for (JsonElement entry : killTop) {

            RankEntry e = gson.fromJson(entry, RankEntry.class);
            kills.add(e);
        }

        for (JsonElement entry : lengthTop) {

            RankEntry e = gson.fromJson(entry, RankEntry.class);
            lengths.add(e);
        }

        for (JsonElement entry : challengeKillTop) {

            RankEntry e = gson.fromJson(entry, RankEntry.class);
            challengeKills.add(e);
        }

        for (JsonElement entry : challengeLengthTop) {

            RankEntry e = gson.fromJson(entry, RankEntry.class);
            challengeLengths.add(e);
        }

        RankHandler.RankData rankData = new RankHandler.RankData();
        rankData.killTop = kills;
        rankData.lengthTop = lengths;
        rankData.challengeKillTop = challengeKills;
        rankData.challengeLengthTop = challengeLengths;

        // The JSON string is the whole answer, code included, not just data.
        listener.onRanks(rankData, result.toString());
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        // The listener is required; failures call it without a check.
        listener.onError(message);
    }
}
