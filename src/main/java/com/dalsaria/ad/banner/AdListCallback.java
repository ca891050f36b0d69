/*
 * Turns the ad-list response into cached ad records and starts each ad's material download,
 * reporting failures to the owning view's listener. On success, every element of the "ads" array
 * is merged into the record already cached under its "adid", or into a new one, filled from the
 * JSON, saved, and then handed to the downloader. On failure the listener receives the error code,
 * and a code-2 "appkey not exist" failure first wipes the cache.
 */
package com.dalsaria.ad.banner;

import android.text.TextUtils;

import com.dalsaria.ad.AdApiClient;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据回调类
 *
 */
class AdListCallback extends AdCallback {
    final VideoAdView owner;

    AdListCallback(VideoAdView videoAdView) {
        this.owner = videoAdView;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // Code 2 clears every cached ad only when the message is exactly "appkey not exist"; other
        // code-2 messages leave the cache alone.
        if (errorCode == 2) {
            if (!TextUtils.isEmpty(errorMessage) && "appkey not exist".equals(errorMessage)) {
                AdInfoCache.getInstance(owner.context).clearAds();
            }
        } else if (errorCode == 1) {
            if (owner.listener != null) {
                owner.listener.onError(errorCode, errorMessage);
            }
        }
        Logger.info("onfail: code:" + errorCode + ",msg:" + errorMessage);
        // Every failure, whatever its code, reaches the listener here after it is logged.
        if (owner.listener != null) {
            owner.listener.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(String route, String rawJson) {
        Logger.info("rawJson:" + rawJson);
        try {
            // A missing "ads" array makes optJSONArray return null: no ads to cache.
            JSONObject rootJson = new JSONObject(rawJson);
            JSONArray adsJsonArray = rootJson.optJSONArray("ads");
            // The null check sits in the loop condition, so a response without "ads" caches
            // nothing and still counts as success.
            for (int idx = 0; adsJsonArray != null && idx < adsJsonArray.length(); idx++) {
                // Each element must be a JSON object; anything else throws ClassCastException,
                // which the JSONException handler below does not catch.
                JSONObject adJsonObject = (JSONObject) adsJsonArray.get(idx);
                String adid = adJsonObject.optString("adid");
                // 如果广告在本地缓存存在，则取出本地广告
                // 如果本地不存在，则新建并存储
                AdInfoEntity entity = AdInfoCache.getInstance(owner.context).getAdById(adid);
                // A cached record keeps any fields not overwritten below, such as its show and
                // click counts.
                if (entity == null) {
                    entity = new AdInfoEntity();
                }
                entity.setAdId(adid);
                Logger.info("adid:" + adid);
                JSONArray adImageJsonArray = adJsonObject.optJSONArray("adimageurl");
                StringBuffer adImageBuffer = new StringBuffer();
                // Joins the URLs with commas and no trailing comma: ["a.mp4","b.mp4"] gives
                // "a.mp4,b.mp4", and a missing or empty array leaves an empty string.
                if (adImageJsonArray != null && adImageJsonArray.length() > 0) {
                    for (int index = 0; index < adImageJsonArray.length(); index++) {
                        adImageBuffer.append((String) adImageJsonArray.get(index));
                        if (index + 1 == adImageJsonArray.length()) {
                            break;
                        }
                        adImageBuffer.append(",");
                    }
                }
                entity.setAdImageUrl(adImageBuffer.toString());
                entity.setAdmasterurl(adJsonObject.optString("admasterurl"));
                // Every ad from this list is stored with type 2.
                entity.setType(2);
                entity.setMd5(adJsonObject.optString("md5"));
                entity.setOpendate(adJsonObject.optString("opendate"));
                entity.setClosedate(adJsonObject.optString("closedate"));
                // Creation time is refreshed on each fetch and stored as epoch milliseconds in
                // string form.
                entity.setCtime(System.currentTimeMillis() + "");
                entity.setAdmasterclickurl(adJsonObject.optString("admasterclickurl"));
                // Missing integer keys read as 0 through optInt, as missing string keys read as
                // empty strings through optString.
                entity.setClickable(adJsonObject.optInt("clickable"));
                entity.setIsopenadmaster(adJsonObject.optInt("isopenadmaster"));
                entity.setClickparams(adJsonObject.optString("clickparams"));
                entity.setMiaozhengurl(adJsonObject.optString("miaozhengurl"));
                entity.setMiaozhengclickurl(adJsonObject.optString("miaozhengclickurl"));
                entity.setIsopenmiaozheng(adJsonObject.optInt("isopenmiaozheng"));
                // The stored field takes its value from the "isshowad" key.
                entity.setIscloseadtag(adJsonObject.optInt("isshowad"));
                // 保存广告信息
                AdInfoCache.getInstance(owner.context).saveAd(entity);
                // 下载广告素材
                AdApiClient.getInstance(owner.context).downloadVideo(owner.context, entity.getAdImageUrl(), AdApiClient.getInstance(owner.context).getVideoPath(entity.getAdImageUrl()),
                        entity);
            }
        } catch (JSONException e) {
            // Malformed JSON reaches the listener as error 10003; ads processed before the failing
            // element stay saved.
            if (owner.listener != null) {
                owner.listener.onError(10003, e.getMessage());
            }
            e.printStackTrace();
        }
    }
}
