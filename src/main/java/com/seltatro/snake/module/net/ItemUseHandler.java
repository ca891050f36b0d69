/*
 * Handles the answer to an item action: on success it advances MailCache's last handled time for a
 * notice mail, as ItemReceiveHandler does, and tells the listener; on failure it also pulls a
 * numeric err_code from data. The time update happens only when a listener is set.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.seltatro.snake.helper.cache.MailCache;
import com.seltatro.snake.module.model.MailInfo;

/**
 * 物品使用处理器
 *
 */
public class ItemUseHandler extends BaseHandler {

    public final static int ACTION_USE = 1;
    public final static int ACTION_BUY = 2;
    public final static int ACTION_GIFT = 3;
    public final static int ACTION_UNLOCK = 4;

    private ItemUseListener listener;
    private long mailTime = -1;
    private int mailType;

    public ItemUseHandler(int mailType, long mailTime, ItemUseListener listener) {
        this.listener = listener;
        this.mailTime = mailTime;
        this.mailType = mailType;
    }

    @Override
    public void onSuccess(JsonObject result) {
        if (listener != null) {

            // For a notice, its time is stored as the last handled time, and only if it moves the
            // value forward.
            if (mailType == MailInfo.TYPE_NOTICE) {
                if (mailTime > MailCache.getLastHandledTime()) {
                    MailCache.setLastHandledTime(mailTime);
                }
            }


            listener.onDone();
        }
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {

        // Stays 0 when result is null, as BaseHandler passes for transport and parse failures, or
        // when data or err_code is absent; the exception from the lookup is only printed.
        int err_code = 0;
        try {
            JsonObject data = result.get("data").getAsJsonObject();
            err_code = data.get("err_code").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onError(message, err_code);
        }
    }

    public interface ItemUseListener {
        void onDone();
        void onError(String err, int code);
    }
}
