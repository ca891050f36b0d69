/*
 * Turns a network config response into a SnakeConfig and reports the outcome through a
 * ConfigListener. As a BaseHandler, the success path logs the response and hands it to
 * parseConfig, while the failure path forwards only the error text and drops any response body.
 * parseConfig reads every field from the response's "data" object in a fixed order, so the first
 * bad field ends parsing. The listener gets exactly one call per parse: either onError, or
 * onSuccess with the raw response string alongside the filled config.
 */
package com.seltatro.snake.helper.config;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltatro.snake.module.net.BaseHandler;

public class ConfigLoader extends BaseHandler {

    /**
     * Receives either the parsed config together with the full response turned back into a string,
     * or an error message; each parse calls one of the two.
     */
    public interface ConfigListener {
        void onSuccess(String respStr, SnakeConfig cfg);
        void onError(String error);
    }

    /**
     * Set once by the constructor with no null check, so a null listener makes either callback
     * throw.
     */
    ConfigListener listener;

    public ConfigLoader(ConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject resp) {
        Log.i("999", "------>getConfigAndroid onOk:" + resp.toString());
        parseConfig(resp, listener);
    }

    @Override
    public void onFailure(String error, @Nullable JsonObject rsp) {
        listener.onError(error);
    }


    /**
     * Fills a new SnakeConfig field by field from the "data" object. Any missing key, null value
     * or wrong type throws, parsing stops at that point and the listener gets onError.
     */
    public static void parseConfig(JsonObject resp, ConfigListener listener) {
        SnakeConfig cfg = new SnakeConfig();
        try {
            // A missing "data" key makes get return null and throws a NullPointerException, and a
            // JSON null throws from getAsJsonObject; both land in the catch below.
            JsonObject jobj = resp.get("data").getAsJsonObject();

            cfg.maxEnergy = jobj.get("max_energy").getAsInt();
            cfg.secPerEnergy = jobj.get("sec_per_energy").getAsInt();
            cfg.pack1Name = jobj.get("pack1_name").getAsString();
            cfg.pack2Name = jobj.get("pack2_name").getAsString();
            cfg.quesPleaseText = jobj.get("ques_please_text").getAsString();
            cfg.quesPleaseOk = jobj.get("ques_please_ok").getAsString();
            cfg.quesThanksTitle = jobj.get("ques_thanks_title").getAsString();
            cfg.quesThanksText = jobj.get("ques_thanks_text").getAsString();
            cfg.quesThanksOk = jobj.get("ques_thanks_ok").getAsString();
            cfg.askPackText = jobj.get("ask_pack_text").getAsString();
            cfg.askPackPack = jobj.get("ask_pack_pack").getAsString();
            cfg.askPackSkin = jobj.get("ask_pack_skin").getAsString();

            // These keys are required, so a successful parse always replaces the share defaults
            // declared in SnakeConfig.
            cfg.shareText = jobj.get("share_text").getAsString();
            cfg.shareTitle = jobj.get("share_title").getAsString();
            cfg.shareLogoUrl = jobj.get("share_logo_url").getAsString();
            cfg.shareUrl = jobj.get("share_url").getAsString();


            // Each channel overwrites the SHARE_MODE_ONE default with whatever integer the server
            // sends; there is no range check, so a value other than 1 or 2 is kept as is.
            JsonObject jobjShare = jobj.get("share_channel_config").getAsJsonObject();
            cfg.shareChannel.qqCircle = jobjShare.get("qq_circle").getAsInt();
            cfg.shareChannel.qqFriend = jobjShare.get("qq_friend").getAsInt();
            cfg.shareChannel.wechatCircle = jobjShare.get("wechat_circle").getAsInt();
            cfg.shareChannel.wechatFriend = jobjShare.get("wechat_friend").getAsInt();
            cfg.shareChannel.weibo = jobjShare.get("weibo").getAsInt();

            JsonArray jarrSkins = jobj.get("skins").getAsJsonArray();
            // Skins are appended in array order. An empty array leaves cfg.skins empty and still
            // succeeds, while a single malformed skin fails the whole config.
            for (JsonElement jeleSkin : jarrSkins) {
                JsonObject jobjSkin = jeleSkin.getAsJsonObject();
                SkinConfig skin = new SkinConfig();

                skin.skinId = jobjSkin.get("skin_id").getAsInt();

                JsonArray jarrWreckUrls = jobjSkin.get("snake_wreck_img_urls").getAsJsonArray();
                for (JsonElement u : jarrWreckUrls) {
                    skin.snakeWreckImgUrls.add(u.getAsString());
                }

                skin.useProbability = jobjSkin.get("use_probability").getAsInt();
                skin.isDisplay = jobjSkin.get("is_display").getAsInt();
                skin.snakeFoodImgUrl = jobjSkin.get("snake_food_img_url").getAsString();
                skin.snakeHeadAnchorYPos = jobjSkin.get("snake_head_anchor_y_pos").getAsFloat();
                skin.imgUrl = jobjSkin.get("imgurl").getAsString();


                JsonArray jarrBodyUrls = jobjSkin.get("snake_body_img_urls").getAsJsonArray();
                for (JsonElement u : jarrBodyUrls) {
                    skin.snakeBodyImgUrls.add(u.getAsString());
                }

                skin.headImgUrl = jobjSkin.get("headimgurl").getAsString();
                skin.snakeHeadImgUrl = jobjSkin.get("snake_head_img_url").getAsString();
                skin.snakeTailImgUrl = jobjSkin.get("snake_tail_img_url").getAsString();
                skin.needFilterEdge = jobjSkin.get("need_filter_edge").getAsInt();
                skin.name = jobjSkin.get("name").getAsString();
                skin.cost = jobjSkin.get("cost").getAsInt();
                // getAsBoolean on a non-boolean primitive parses its string form, so "true" gives
                // true but a numeric 1 gives false.
                skin.inPack = jobjSkin.get("in_pack").getAsBoolean();

                cfg.skins.add(skin);
            }

            // Duplicate ids are kept, because the list does no de-duplication.
            JsonArray jarrFree = jobj.get("free_skin_ids").getAsJsonArray();
            for (JsonElement jFreeId : jarrFree) {
                cfg.freeSkinIds.add(jFreeId.getAsInt());
            }

            // ques and purchases stay as raw JSON objects, and their inner structure is not
            // checked here.
            cfg.ques = jobj.get("ques").getAsJsonObject();
            cfg.purchases = jobj.get("purchases").getAsJsonObject();
            cfg.buySkinRecover = jobj.get("buy_skin_recover").getAsBoolean();

        } catch (Exception e) {
            // Catching Exception covers the NullPointerException from missing keys. It also covers
            // the IllegalStateException, UnsupportedOperationException or NumberFormatException
            // that Gson raises for wrong types and JSON nulls.
            e.printStackTrace();
            listener.onError(e.toString());
            return;
        }
        // Sits outside the try, so an exception thrown by the listener's own onSuccess propagates
        // to the caller instead of being turned into onError.
        listener.onSuccess(resp.toString(), cfg);
    }

}
