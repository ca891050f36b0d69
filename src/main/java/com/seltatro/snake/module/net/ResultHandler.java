/*
 * Reports a finished request to an optional listener as done or as an error text, ignoring the
 * answer's content; with a null listener both outcomes are dropped.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 处理结果处理器
 *
 */
public class ResultHandler extends BaseHandler {

    private ResultListener listener;

    public ResultHandler(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {
        if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    /**
     * onError receives BaseHandler's text, which is empty when the server gives none.
     */
    public interface ResultListener {
        void onDone();

        void onError(@NonNull String err);
    }
}
