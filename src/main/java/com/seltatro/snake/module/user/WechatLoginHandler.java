/*
 * Passes the access_token and unionid of a successful reply to the listener, or the failure
 * message to onError. The listener must be non-null, and both keys must be present, or the success
 * path throws.
 */
package com.seltatro.snake.module.user;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.seltatro.snake.module.net.BaseHandler;

public class WechatLoginHandler extends BaseHandler {
    WechatLoginListener listener;

    public WechatLoginHandler(WechatLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        listener.onSuccess(jsonObject.get("access_token").getAsString(), jsonObject.get("unionid").getAsString());
    }

    public interface WechatLoginListener {
        void onSuccess(String accessToken, String unionId);

        void onError(String err);
    }

    @Override
    public void onFailure(String msg, @Nullable JsonObject response) {
        listener.onError(msg);
    }
}
