/*
 * Maps data from the profile answer onto UserStats and gives the listener both the stats and the
 * raw answer text; loadLocal feeds a saved answer through the same path.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltatro.snake.module.model.UserStats;

/**
 * 用户信息获取处理器
 *
 */
public class ProfileHandler extends BaseHandler {


    public interface ProfileListener {
        void onProfile(String json, UserStats stats);
        void onError(String err);
    }

    ProfileListener listener;

    public ProfileHandler(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {
        parseProfile(result, listener);
    }

    public static void parseProfile(JsonObject result, ProfileListener listener) {
        if (result != null) {
            JsonObject data = result.get("data").getAsJsonObject();

            // Gson matches keys to the UserStats field names nickname, avatarUrl, level and coins;
            // missing keys leave null or 0.
            UserStats stats = new Gson().fromJson(data, UserStats.class);

            listener.onProfile(result.toString(), stats);
        }
    }

    /** Reads the answer saved under the given file name (FileUtil) back, as parsed from the server. */
    public static void loadLocal(String path, ProfileListener listener) {
        new ProfileHandler(listener).loadSaved(path);
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        // Unlike some handlers here, the listener is not null-checked, so one must be supplied.
        listener.onError(message);
    }
}
