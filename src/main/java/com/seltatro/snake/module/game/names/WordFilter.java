package com.seltatro.snake.module.game.names;

import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.seltatro.snake.helper.util.FileUtil;
import com.seltatro.snake.module.net.BanWordsHandler;
import com.seltatro.snake.module.network.ApiPath;
import com.seltatro.snake.module.network.HttpClient;

import java.util.ArrayList;

/**
 * Nickname check against the ban-word list cached in {@link FileUtil#BAN_WORD_FILE}; a newer list
 * from the account server ({@link #refresh}) replaces it.
 */
public class WordFilter {

    private static WordFilter instance;

    private final ArrayList<String> words = new ArrayList<>();
    private int version;

    private final BanWordsHandler.BanWordsListener listener = new BanWordsHandler.BanWordsListener() {
        @Override
        public void onWords(String json, int version, ArrayList<String> list) {
            // The list is replaced whole. The raw JSON is cached so the next start has it without
            // the network.
            words.clear();
            words.addAll(list);
            // refresh sends this value back when asking for a newer list.
            WordFilter.this.version = version;
            FileUtil.writeFile(FileUtil.BAN_WORD_FILE, json);
        }

        // On failure the held list and version stay as they are.
        @Override
        public void onError(String err) {
        }
    };

    public static synchronized WordFilter getInstance() {
        if (instance == null) {
            instance = new WordFilter();
        }
        return instance;
    }

    private WordFilter() {
        String json = FileUtil.readFile(FileUtil.BAN_WORD_FILE);
        // With no cached file the list is empty and the version is 0, so every text passes until a
        // refresh succeeds.
        if (json != null) {
            BanWordsHandler.parseBanWords(new JsonParser().parse(json).getAsJsonObject(), listener);
        }
    }

    /** Asks the account server for a list newer than the one held. */
    public void refresh() {
        RequestParams params = new RequestParams();
        params.put("ban_word_version", String.valueOf(version));
        HttpClient.post(ApiPath.baseUrl + "config/ban_words", params, new BanWordsHandler(listener));
    }

    /** True when the text holds none of the banned words. */
    public boolean isClean(String text) {
        for (String w : words) {
            // This is a case-sensitive substring match, so a banned word inside a longer word also
            // rejects the text.
            if (text.contains(w)) {
                return false;
            }
        }
        return true;
    }
}
