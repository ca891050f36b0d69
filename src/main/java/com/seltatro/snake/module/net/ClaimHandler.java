/*
 * Reads the claim confirmation text from data.text and hands it to an optional listener,
 * substituting a fixed message when the server sends it empty.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * 领取处理器
 *
 */
public class ClaimHandler extends BaseHandler {

    private ClaimListener listener;

    public ClaimHandler(ClaimListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {
        // A missing data or text key throws here, before the listener check, and BaseHandler
        // reports it as a failure.
        JsonObject data = result.getAsJsonObject("data");
        String text = data.get("text").getAsString();
        if (TextUtils.isEmpty(text)) {
            text = "领取成功";
        }

        if (listener != null) {
            listener.onClaimed(text);
        }
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    public interface ClaimListener {
        void onClaimed(@NonNull String text);

        void onError(@NonNull String err);
    }
}
