/*
 * Plain data holder for the game config, filled field by field by ConfigLoader.parseConfig. The
 * share strings and channel modes carry defaults that a successful parse replaces.
 */
package com.seltatro.snake.helper.config;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SnakeConfig {
    /**
     * The SerializedName keys match the server's share_channel_config keys for Gson mapping,
     * although parseConfig reads them by hand. Each channel defaults to SHARE_MODE_ONE.
     */
    public static class ShareChannelConfig {
        public static final int SHARE_MODE_ONE = 1;
        public static final int SHARE_MODE_TWO = 2;

        @SerializedName("wechat_friend")
        public int wechatFriend = SHARE_MODE_ONE;
        @SerializedName("wechat_circle")
        public int wechatCircle = SHARE_MODE_ONE;
        @SerializedName("qq_circle")
        public int qqCircle = SHARE_MODE_ONE;
        @SerializedName("qq_friend")
        public int qqFriend = SHARE_MODE_ONE;
        @SerializedName("weibo")
        public int weibo = SHARE_MODE_ONE;
    }


    public int maxEnergy;
    public int secPerEnergy;
    public String shareUrl = "http://share.example/u/snake";
    public String shareLogoUrl = "http://cdn.example/snake_logo.png";
    public String shareTitle = "给你们安利一个超好玩的，有毒的游戏，贪吃蛇大作战，哈哈哈哈哈！\ud83d\ude1d\ud83d\ude1d\ud83d\ude1d";
    public String shareText = "贪吃蛇大作战，全新玩法，等你来挑战！";
    public ArrayList<SkinConfig> skins = new ArrayList<>();
    public ArrayList<Integer> freeSkinIds = new ArrayList<>();
    /**
     * parseConfig does not fill this list, so it stays empty unless other code adds to it.
     */
    public ArrayList<String> extraUrls = new ArrayList<>();
    public ShareChannelConfig shareChannel = new ShareChannelConfig();

    public String pack1Name;
    public String pack2Name;
    public String quesPleaseText;
    public String quesPleaseOk;
    public String quesThanksTitle;
    public String quesThanksText;
    public String quesThanksOk;
    public String askPackText;
    public String askPackPack;
    public String askPackSkin;
    /**
     * Both are kept as raw JSON, and their structure is not checked when parsing.
     */
    public JsonObject ques;
    public JsonObject purchases;

    public boolean buySkinRecover;

}
