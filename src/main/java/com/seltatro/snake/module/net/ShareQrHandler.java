/*
 * Reads share_qr_code_url from data and gives it to the listener, which must be non-null.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 生成分享二维码处理器
 *
 */
public class ShareQrHandler extends BaseHandler {

    public interface ShareQrListener {
        void onShareUrl(String url);
        void onError(String err);
    }

    ShareQrListener listener;

    public ShareQrHandler(ShareQrListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {
        // A missing data or share_qr_code_url key throws, and BaseHandler turns it into onFailure.
        JsonObject data = result.get("data").getAsJsonObject();
        String url = data.get("share_qr_code_url").getAsString();

        listener.onShareUrl(url);
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {

        listener.onError(message);
    }
}
