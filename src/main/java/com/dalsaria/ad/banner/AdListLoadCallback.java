/*
 * Handles the reply to the ad-list request that ImageAdView.requestAd sends. Each object in the
 * "ads" array is merged into the cached entry with the same adid, or into a new one. The entry is
 * then saved, and its images are cached for a later showAd. Every failure is logged and passed to
 * the owner's listener. A reply that is not valid JSON is reported as error 10003.
 */
package com.dalsaria.ad.banner;

import android.text.TextUtils;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.ImageManager;
import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdListLoadCallback extends AdCallback {

    /**
     * The requesting view. Its activity is the cache and image-manager context, and its listener
     * receives errors. It is read here, never changed.
     */
    final ImageAdView owner;

    AdListLoadCallback(ImageAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (errorCode == 2) {
            if (!TextUtils.isEmpty(errorMsg)) {
                // Code 2 with this exact message clears the cached ads. Other failures only go
                // to the listener.
                if ("appkey not exist".equals(errorMsg)) {
                    // appKey不存在时，清除本地广告
                    AdInfoCache.getInstance(owner.activity);
                    AdInfoCache.clearAds();
                }
            }
        }
        // Logging and the listener call run for every failure code, including the cache-clearing
        // case above.
        Logger.info("onfail: code:" + errorCode + ",msg:" + errorMsg);
        if (owner.listener != null) {
            owner.listener.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(String requestUrl, String rawJson) {
        Logger.info("rawJson:" + rawJson);
        try {
            JSONObject jo = new JSONObject(rawJson);
            // If "ads" is absent, optJSONArray returns null: no ads to cache.
            JSONArray adArrary = jo.optJSONArray("ads");
            for (int i = 0; adArrary != null && i < adArrary.length(); i++) {
                JSONObject ad = (JSONObject) adArrary.get(i);
                String adid = ad.optString("adid");
                AdInfoCache.getInstance(owner.activity);
                // Reusing the cached entry keeps fields this reply never sets, such as the show
                // and click counts, across list refreshes.
                AdInfoEntity entity = AdInfoCache.getAdById(adid);
                if (entity == null) {
                    entity = new AdInfoEntity();
                }
                entity.setAdId(adid);
                Logger.info("adid:" + adid);
                JSONArray jsonArr = ad.optJSONArray("adimageurl");
                // Joins the URLs with commas and no trailing comma, so ["a.jpg","b.jpg"] becomes
                // "a.jpg,b.jpg". ImageAdView later splits on "," to count slides. A missing or
                // empty array leaves an empty string.
                StringBuffer stringBuffer = new StringBuffer();
                // 广告图多于1张的情况，图片地址以","分割
                if (jsonArr != null && jsonArr.length() > 0) {
                    for (int j = 0; j < jsonArr.length(); j++) {
                        stringBuffer.append((String) jsonArr.get(j));
                        if (j + 1 != jsonArr.length()) {
                            stringBuffer.append(",");
                        }
                    }
                }
                entity.setAdImageUrl(stringBuffer.toString());
                // optInt and optString give 0 and "" for missing keys, so an absent field
                // overwrites the cached value with that default.
                entity.setSeconds(ad.optInt("seconds"));
                entity.setAdmasterurl(ad.optString("admasterurl"));
                // Matches the adtype "1" that ImageAdView requests. reportAdStats sends this value
                // back as adtype.
                entity.setType(1);
                entity.setIscloseadtag(ad.optInt("isshowad")); //添加广告是否显示叉的判断  默认不显示
                entity.setMd5(ad.optString("md5"));
                entity.setOpendate(ad.optString("opendate"));
                entity.setClosedate(ad.optString("closedate"));
                // ctime is the epoch-millisecond time of this refresh, stored as a decimal string.
                entity.setCtime("" + System.currentTimeMillis());
                entity.setAdmasterclickurl(ad.optString("admasterclickurl"));
                entity.setClickable(ad.optInt("clickable"));   //是否可点击，由服务端下发
                entity.setIsopenadmaster(ad.optInt("isopenadmaster"));
                entity.setClickparams(ad.optString("clickparams"));
                entity.setMiaozhengurl(ad.optString("miaozhengurl"));
                entity.setMiaozhengclickurl(ad.optString("miaozhengclickurl"));
                entity.setIsopenmiaozheng(ad.optInt("isopenmiaozheng")); //秒针开关设置

                // The entry is saved before cacheAdImages is called, and that call is given only
                // the ad id.
                AdInfoCache.getInstance(owner.activity).saveAd(entity);
                ImageManager.getInstance(owner.activity).cacheAdImages(owner.activity, entity.getAdId());
            }
        } catch (JSONException e) {
            if (owner.listener != null) {
                owner.listener.onError(10003, e.getMessage());
            }
            e.printStackTrace();
        }
    }
}
