/*
 * Reads one activity from data.activity in a successful answer and hands it to the listener as an
 * ActivityInfo. The server's type and is_receive numbers are folded into one of three display
 * states. Any missing field throws, and BaseHandler then turns that into onFailure with its fixed
 * message.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 活动接口处理器
 *
 */
public class ActivityHandler extends BaseHandler {

    private ActivityListener listener;

    public ActivityHandler(ActivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {
        // With a null listener nothing is parsed at all.
        if (result != null && listener != null) {

            JsonObject data = result.getAsJsonObject("data");
            JsonObject activity = data.getAsJsonObject("activity");

            ActivityInfo info = new ActivityInfo();

            // get() returns null for an absent key, so the chained getAs call throws rather than
            // leaving a default value.
            info.id = activity.get("id").getAsInt();
            info.title = activity.get("title").getAsString();
            info.buttonText = activity.get("btn_text").getAsString();
            info.imgUrl = activity.get("imgurl").getAsString();
            info.coin = activity.get("coin").getAsInt();
            int type = activity.get("type").getAsInt();
            int receive = activity.get("is_receive").getAsInt();

            // Locked is the fallback: only type 1 reaches the claim states, with is_receive 0
            // giving claimable and 1 giving claimed; type 2 with is_receive 0, for instance, stays
            // locked.
            info.state = ActivityInfo.STATE_LOCKED;
            if (type == 1 && receive == 0) {
                info.state = ActivityInfo.STATE_CLAIMABLE;
            } else if (type == 1 && receive == 1) {
                info.state = ActivityInfo.STATE_CLAIMED;
            }

            listener.onActivity(info);

        }
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    public static class ActivityInfo {

        public final static int STATE_LOCKED = 1;
        public final static int STATE_CLAIMABLE = 2;
        public final static int STATE_CLAIMED = 3;

        public int id;
        public @Nullable String title;
        public @Nullable String imgUrl;
        public int coin;
        public @Nullable String buttonText;
        public @Nullable int state;
    }

    public interface ActivityListener {
        void onActivity(@NonNull ActivityInfo activityInfo);

        void onError(@NonNull String err);
    }
}
