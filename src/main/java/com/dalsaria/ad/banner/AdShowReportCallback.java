/*
 * Handles the server's answer to the show/click report that ImageAdView.reportAdStats posts for
 * one cached entity. A "msg" of "available" keeps the ad and sets both counters to 0, so the next
 * report counts from zero. Any other or missing msg deletes the ad and its images. On failure the
 * entity is saved back, keeping its counts for the next report.
 */
package com.dalsaria.ad.banner;

import android.text.TextUtils;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.ImageManager;
import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class AdShowReportCallback extends AdCallback {

    /**
     * The entity whose counts were reported, and the one this callback resets, re-saves or
     * deletes.
     */
    private final AdInfoEntity entity;

    final ImageAdView owner;

    AdShowReportCallback(ImageAdView owner, AdInfoEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (errorCode == 2) {
            if (!TextUtils.isEmpty(errorMsg)) {
                if ("appkey not exist".equals(errorMsg)) {
                    // appKey不存在时，清除本地广告
                    AdInfoCache.getInstance(owner.activity);
                    AdInfoCache.clearAds();
                }
            }
        } else {
            AdInfoCache.getInstance(owner.activity).saveAd(entity);
        }
        Logger.info("postDatatoNet failcode:" + errorCode + ",msg:" + errorMsg);
        AdInfoCache.getInstance(owner.activity).saveAd(entity);
    }

    @Override
    public void onSuccess(String requestUrl, String apiResult) {
        Logger.info("postDatatoNet success" + apiResult);
        try {
            JSONObject jo = new JSONObject(apiResult);
            String msg = jo.optString("msg");
            if (TextUtils.isEmpty(msg) || !msg.equals("available")) {//删除过期广告及其图片
                AdInfoCache.getInstance(owner.activity);
                AdInfoCache.deleteAd(entity);
                ImageManager.getInstance(owner.activity).deleteImages(entity.getAdImageUrl());
            } else {
                //当前广告展示次数以及点击次数置为0
                entity.setShowTimes(0);
                entity.setClicktimes(0);
                AdInfoCache.getInstance(owner.activity).saveAd(entity);
            }
        } catch (JSONException e) {
            // An unparseable reply leaves the cache unchanged.
            e.printStackTrace();
        }
    }

}
