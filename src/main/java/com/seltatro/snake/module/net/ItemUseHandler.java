package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.seltatro.snake.helper.cache.MailCache;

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
    private long itemId = -1;
    private int action;

    public ItemUseHandler(int action, long itemId, ItemUseListener listener) {
        this.listener = listener;
        this.itemId = itemId;
        this.action = action;
    }

    @Override
    public void onSuccess(JsonObject result) {
        if (listener != null) {

            // For ACTION_USE, itemId is stored as the last handled time, and only if it moves the
            // value forward.
            if (action == ACTION_USE) {
                if (itemId > MailCache.getLastHandledTime()) {
                    MailCache.setLastHandledTime(itemId);
                }
            }


            listener.onDone();
        }
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {

        // The err_code stays 0 when result is null or has no data.err_code; the exception is
        // caught.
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
