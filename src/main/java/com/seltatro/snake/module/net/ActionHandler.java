/*
 * Turns a finished request into a bare done or error call on an optional listener; a null listener
 * makes both outcomes silent, and the answer's content is never read.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 行为接口处理器
 *
 */
public class ActionHandler extends BaseHandler{

    ActionListener listener;

    public ActionHandler(ActionListener listener) {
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

    public interface ActionListener {
        void onDone();
        void onError(String err);
    }
}
