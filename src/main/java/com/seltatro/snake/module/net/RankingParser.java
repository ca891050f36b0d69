/*
 * Turns a successful ranking response into the top endless-mode and challenge-mode entries, and
 * hands both to a single RankingListener call. Transport failures go to the same listener as an
 * error message instead. The listener is fixed at construction and is never null-checked, so it
 * must be set.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

public class RankingParser extends BaseHandler {

    RankingListener listener;

    public RankingParser(RankingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        // The response must carry a data object. Gson's get returns null for a missing member, so
        // both top_info keys must be present, even if their value is JSON null.
        JsonObject dataObject = jsonObject
                .get("data")
                .getAsJsonObject();

        String endlessNickname;
        int endlessScore;
        // A JSON null entry means that mode has no record; it is reported as an empty nickname and
        // a score of 0 rather than by skipping the callback.
        if ( dataObject.get("endless_top_info").isJsonNull() ){
            endlessNickname = "";
            endlessScore = 0;
        }else {
            JsonObject endlessRankingObject = dataObject
                    .get("endless_top_info")
                    .getAsJsonObject();
            endlessNickname = endlessRankingObject
                    .get("nickname")
                    .getAsString();
            endlessScore = endlessRankingObject
                    .get("score")
                    .getAsInt();
        }


        String challengeNickname;
        int challengeScore;
        // Applies the same null rule as the endless entry, with the test written the other way
        // round.
        if ( !dataObject.get("challenge_top_info").isJsonNull() ){

            JsonObject challengeRankingObject = dataObject
                    .get("challenge_top_info")
                    .getAsJsonObject();

            challengeNickname = challengeRankingObject
                    .get("nickname")
                    .getAsString();

            challengeScore = challengeRankingObject
                    .get("score")
                    .getAsInt();
        }else {
            challengeNickname = "";
            challengeScore = 0;
        }



        listener.onTopScores(endlessNickname, endlessScore, challengeNickname, challengeScore);
    }

    @Override
    public void onFailure(String msg, @Nullable JsonObject jsonObject) {
        listener.onError(msg);
    }

    public interface RankingListener {
        void onTopScores(String endlessStr, int endlessScore, String challengeStr, int challengeScore);

        void onError(String message);
    }
}
