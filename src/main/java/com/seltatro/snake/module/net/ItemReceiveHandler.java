package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.seltatro.snake.helper.cache.MailCache;

/**
 * 物品领取处理器
 *
 */
public class ItemReceiveHandler extends BaseHandler {

    private ItemReceiveListener listener;
    private long lastTime = -1;
    private int mode;

    public ItemReceiveHandler(int mode, long lastTime, ItemReceiveListener listener) {
        this.listener = listener;
        this.lastTime = lastTime;
        this.mode = mode;
    }

    @Override
    public void onSuccess(JsonObject result) {

        if (listener != null) {

            // Only mode 1 moves the last handled time forward to lastTime.
            if (mode == 1) {
                if (lastTime > MailCache.getLastHandledTime()) {
                    MailCache.setLastHandledTime(lastTime);
                }
            }

            listener.onDone();
        }
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    public interface ItemReceiveListener {
        void onDone();
        void onError(String err);

    }
}
