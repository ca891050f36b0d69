/*
 * Ignores the success answer and forwards only failures, so onDone on its listener is never called
 * from here; the listener must be non-null, as onFailure does not check it.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 忽略成功处理处理器
 *
 */
public class IgnoreSuccessHandler extends BaseHandler {


    public interface IgnoreSuccessListener {
        void onDone();
        void onError(String err);
    }

    IgnoreSuccessListener listener;

    public IgnoreSuccessHandler(IgnoreSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {

    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        listener.onError(message);
    }
}
