/*
 * Confirms an item claim to the listener and, for a notice mail, records the time passed in at
 * construction as MailCache's last handled time. The cache write sits inside the listener check,
 * so a handler built with a null listener leaves the cache untouched.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.seltatro.snake.helper.cache.MailCache;
import com.seltatro.snake.module.model.MailInfo;

/**
 * 物品领取处理器
 *
 */
public class ItemReceiveHandler extends BaseHandler {

    private ItemReceiveListener listener;
    private long lastTime = -1;
    private int mailType;

    public ItemReceiveHandler(int mailType, long lastTime, ItemReceiveListener listener) {
        this.listener = listener;
        this.lastTime = lastTime;
        this.mailType = mailType;
    }

    @Override
    public void onSuccess(JsonObject result) {

        if (listener != null) {

            // Only a notice moves the last handled time forward to lastTime.
            if (mailType == MailInfo.TYPE_NOTICE) {
                // The stored time only grows: with 500 stored, a lastTime of 400 leaves it at 500.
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
