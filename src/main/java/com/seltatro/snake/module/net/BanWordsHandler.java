/*
 * Pulls the banned-word list and its version out of data and passes them, with the whole answer as
 * text, to the listener. parseBanWords is static and takes the listener as an argument, so it runs
 * on any JsonObject of this layout, not just one this handler received. The listener is required,
 * as neither path checks it.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 屏蔽词获取处理器
 *
 */
public class BanWordsHandler extends BaseHandler {

    BanWordsListener listener;

    public interface BanWordsListener {
        void onWords(String json, int version, ArrayList<String> words);
        void onError(String err);
    }

    public BanWordsHandler(BanWordsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {
        parseBanWords(result, listener);
    }

    public static void parseBanWords(JsonObject result, BanWordsListener listener) {

        JsonObject data = result.get("data").getAsJsonObject();

        int version = data.get("ban_word_version").getAsInt();

        ArrayList<String> wordsArray = new ArrayList<>();

        JsonArray words = data.get("words").getAsJsonArray();
        int count = words.size();
        // Empty strings are dropped, so the list may be shorter than words.size(): ["a", "", "b"]
        // yields two words.
        for (int i=0; i<count; i++) {
            String w = words.get(i).getAsString();
            if (!TextUtils.isEmpty(w)) {
                wordsArray.add(w);
            }
        }

        listener.onWords(result.toString(), version, wordsArray);
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        listener.onError(message);
    }
}
