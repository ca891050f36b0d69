/*
 * Holds the ranking data the game shows and keeps a copy on disk in rank.a. The constructor parses
 * that cache when it has text. fetchRankList asks GameApi for ranks and, through
 * RankCallbackWrapper, writes the returned string to rank.a, replaces rankData and then tells the
 * caller. fetchTopScores hands its listener straight to GameApi with no caching. loadDefaultRank
 * returns a fixed sample set without touching rankData or the cache.
 */
package com.seltatro.snake.module.manager;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltatro.snake.helper.util.FileUtil;
import com.seltatro.snake.module.network.GameApi;
import com.seltatro.snake.module.net.RankHandler;
import com.seltatro.snake.module.net.RankingParser;
import com.seltatro.snake.module.model.RankEntry;

public class RankManager {
    private static RankManager instance;

    /**
     * Starts as an empty RankData so getRankData returns an object before any load; the cache
     * parse or a successful fetch replaces it whole.
     */
    private RankHandler.RankData rankData = new RankHandler.RankData();

    public static RankManager getInstance() {
        if (instance == null) {
            instance = new RankManager();
        }
        return instance;
    }

    private RankManager() {
        loadLocalRank();
    }


    public RankHandler.RankData getRankData() {
        // Returns the held object itself. A later load changes what new calls return but leaves
        // objects handed out earlier unchanged.
        return rankData;
    }

    public void fetchTopScores(RankingParser.RankingListener listener) {
        // The listener gets the result directly; nothing is stored or written here.
        GameApi.fetchTopScores(listener);
    }

    public void fetchRankList(RankHandler.RankListener listener) {
        GameApi.fetchRanks(new RankCallbackWrapper(listener));
    }

    /**
     * Builds four lists of ten entries each, in falling score order, and returns them
     * synchronously through onRanks; onError is never called. The lists scale the same pattern:
     * lengthTop runs from 99999 and 88888 down to 11111, killTop from 9999 to 1111,
     * challengeLengthTop from 999 to 111 and challengeKillTop from 99 to 11. Every list ends with
     * the same named entry at score 0.
     */
    public void loadDefaultRank(RankHandler.RankListener listener) {

        RankHandler.RankData rank = new RankHandler.RankData();
        rank.lengthTop.add(new RankEntry("", "http://www.qq1234.org/uploads/allimg/140708/3_0FQ63924UM.jpg", 99999));
        rank.lengthTop.add(new RankEntry("", "", 88888));
        rank.lengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020417_ZRYGy.thumb.700_0.jpeg", 77777));
        rank.lengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020436_GXvfM.thumb.700_0.jpeg", 66666));
        rank.lengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020448_E5nTF.thumb.700_0.jpeg", 55555));
        rank.lengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020455_eZZxi.thumb.700_0.jpeg", 44444));
        rank.lengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020502_KGAvN.thumb.700_0.jpeg", 33333));
        rank.lengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020510_rSAT3.thumb.700_0.jpeg", 22222));
        rank.lengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020515_xBnLG.thumb.700_0.jpeg", 11111));
        rank.lengthTop.add(new RankEntry("爷爷", "", 0));

        rank.killTop.add(new RankEntry("", "http://www.qq1234.org/uploads/allimg/140708/3_0FQ63924UM.jpg", 9999));
        rank.killTop.add(new RankEntry("", "", 8888));
        rank.killTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020417_ZRYGy.thumb.700_0.jpeg", 7777));
        rank.killTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020436_GXvfM.thumb.700_0.jpeg", 6666));
        rank.killTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020448_E5nTF.thumb.700_0.jpeg", 5555));
        rank.killTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020455_eZZxi.thumb.700_0.jpeg", 4444));
        rank.killTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020502_KGAvN.thumb.700_0.jpeg", 3333));
        rank.killTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020510_rSAT3.thumb.700_0.jpeg", 2222));
        rank.killTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020515_xBnLG.thumb.700_0.jpeg", 1111));
        rank.killTop.add(new RankEntry("爷爷", "", 0));

        rank.challengeLengthTop.add(new RankEntry("", "http://www.qq1234.org/uploads/allimg/140708/3_0FQ63924UM.jpg", 999));
        rank.challengeLengthTop.add(new RankEntry("", "", 888));
        rank.challengeLengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020417_ZRYGy.thumb.700_0.jpeg", 777));
        rank.challengeLengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020436_GXvfM.thumb.700_0.jpeg", 666));
        rank.challengeLengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020448_E5nTF.thumb.700_0.jpeg", 555));
        rank.challengeLengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020455_eZZxi.thumb.700_0.jpeg", 444));
        rank.challengeLengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020502_KGAvN.thumb.700_0.jpeg", 333));
        rank.challengeLengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020510_rSAT3.thumb.700_0.jpeg", 222));
        rank.challengeLengthTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020515_xBnLG.thumb.700_0.jpeg", 111));
        rank.challengeLengthTop.add(new RankEntry("爷爷", "", 0));

        rank.challengeKillTop.add(new RankEntry("", "http://www.qq1234.org/uploads/allimg/140708/3_0FQ63924UM.jpg", 99));
        rank.challengeKillTop.add(new RankEntry("", "", 88));
        rank.challengeKillTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020417_ZRYGy.thumb.700_0.jpeg", 77));
        rank.challengeKillTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020436_GXvfM.thumb.700_0.jpeg", 66));
        rank.challengeKillTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020448_E5nTF.thumb.700_0.jpeg", 55));
        rank.challengeKillTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020455_eZZxi.thumb.700_0.jpeg", 44));
        rank.challengeKillTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020502_KGAvN.thumb.700_0.jpeg", 33));
        rank.challengeKillTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020510_rSAT3.thumb.700_0.jpeg", 22));
        rank.challengeKillTop.add(new RankEntry("", "http://img3.duitang.com/uploads/item/201502/14/20150214020515_xBnLG.thumb.700_0.jpeg", 11));
        rank.challengeKillTop.add(new RankEntry("爷爷", "", 0));

        // Neither rankData nor rank.a changes, so this only feeds the caller.
        listener.onRanks(rank, "");
    }

    private void loadLocalRank() {
        try {
            String path = "rank.a";
            String result = FileUtil.readFile(path);
            // Null or empty text leaves the starting empty RankData in place.
            if (!TextUtils.isEmpty(result)) {
                JsonParser parser = new JsonParser();
                JsonObject root = parser.parse(result).getAsJsonObject();
                // Only onRanks is acted on. Parse errors, read errors and exceptions are all
                // ignored, leaving the empty data in place.
                RankHandler.parseRanks(root, new RankHandler.RankListener() {
                    @Override
                    public void onRanks(RankHandler.RankData data, String msg) {
                        rankData = data;
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps a caller's listener so that each successful fetch updates the cache and the held data
     * first. There is no null check here, so a listener is required.
     */
    class RankCallbackWrapper implements RankHandler.RankListener {
        final RankHandler.RankListener listener;

        RankCallbackWrapper(RankHandler.RankListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRanks(RankHandler.RankData data, String msg) {
            String path = "rank.a";
            // The msg string is what gets cached, and loadLocalRank parses that text as a JSON
            // object on the next start, so this relies on msg carrying the rank JSON.
            FileUtil.writeFile(path, msg);
            // Stored before the caller is told, so a getRankData call inside the callback already
            // sees the new data.
            rankData = data;
            listener.onRanks(data, msg);
        }

        @Override
        public void onError(String msg) {
            // A failure leaves both the cache and rankData unchanged.
            listener.onError(msg);
        }
    }
}
