package com.seltatro.snake.module.game.names;

import com.google.gson.JsonParser;
import com.seltatro.snake.helper.util.FileUtil;
import com.seltatro.snake.module.net.BanWordsHandler;

import java.util.ArrayList;

/**
 * Nickname check against the ban-word list cached in {@link FileUtil#BAN_WORD_FILE}.
 */
public class WordFilter {

    private static WordFilter instance;

    private final ArrayList<String> words = new ArrayList<>();

    public static synchronized WordFilter getInstance() {
        if (instance == null) {
            instance = new WordFilter();
        }
        return instance;
    }

    private WordFilter() {
        String json = FileUtil.readFile(FileUtil.BAN_WORD_FILE);
        if (json == null) {
            return;
        }
        BanWordsHandler.parseBanWords(new JsonParser().parse(json).getAsJsonObject(),
                new BanWordsHandler.BanWordsListener() {
                    @Override
                    public void onWords(String json, int version, ArrayList<String> list) {
                        words.addAll(list);
                    }

                    @Override
                    public void onError(String err) {
                    }
                });
    }

    /** True when the text holds none of the banned words. */
    public boolean isClean(String text) {
        for (String w : words) {
            if (text.contains(w)) {
                return false;
            }
        }
        return true;
    }
}
