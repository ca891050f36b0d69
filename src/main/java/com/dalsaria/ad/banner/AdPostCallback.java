/*
 * Handles the reply to reporting one ad's statistics and decides whether the local record
 * survives. A failed report keeps the record by re-saving it, unless the appkey is unknown, in
 * which case the whole cache is cleared. A successful reply of "available" zeroes the show and
 * click counts and saves the record, and any other reply deletes it.
 */
package com.dalsaria.ad.banner;

import android.text.TextUtils;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据上报回调
 *
 */
class AdPostCallback extends AdCallback {
    final VideoAdView owner;
    private final AdInfoEntity entity;

    AdPostCallback(VideoAdView videoAdView, AdInfoEntity entity) {
        this.owner = videoAdView;
        this.entity = entity;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // Code 2 clears all ads only for the message "appkey not exist" and otherwise does
        // nothing; any other code re-saves this entity so its counts remain for a later report.
        if (errorCode == 2) {
            if (!TextUtils.isEmpty(errorMessage) && "appkey not exist".equals(errorMessage)) {
                AdInfoCache.getInstance(owner.context).clearAds();
            }
        } else {
            // 上报失败，保存本地广告信息
            AdInfoCache.getInstance(owner.context).saveAd(entity);
        }
        Logger.info("postDatatoNet failcode:" + errorCode + ",msg:" + errorMessage);
    }

    @Override
    public void onSuccess(String route, String rawJson) {
        Logger.info("postDatatoNet success" + rawJson);
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            String msg = jsonObject.optString("msg");
            if (!TextUtils.isEmpty(msg) && msg.equals("available")) {
                // 如果返回available，将本地广告状态信息更新
                entity.setShowTimes(0);
                entity.setClicktimes(0);
                AdInfoCache.getInstance(owner.context).saveAd(entity);
            } else {
                // 否则删除本地广告信息
                AdInfoCache.getInstance(owner.context).deleteAd(entity);
            }
        } catch (JSONException e) {
            // A reply that is not JSON leaves the local record untouched.
            e.printStackTrace();
        }
    }
}
