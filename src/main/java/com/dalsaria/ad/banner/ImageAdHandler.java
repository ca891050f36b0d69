/*
 * Drives an image ad's timeline through message codes on the Looper of the thread that built the
 * view. A msg.what equal to perPicShowTime advances to the next slide, and a positive value while
 * countingDown is a countdown tick. 0 ends the ad, and MSG_FINISH (-1) releases it.
 * ImageAdLoadCallback starts the slide and countdown chains side by side. Once adView is null, no
 * message does anything.
 */
package com.dalsaria.ad.banner;

import android.os.Handler;
import android.os.Message;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.Logger;

class ImageAdHandler extends Handler {

    final ImageAdView owner;

    ImageAdHandler(ImageAdView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.adView != null) //获取焦点
        {
            owner.adView.setFocusable(true);
            owner.adView.requestFocus();
            int time = msg.what;
            AdInfoCache.getInstance(owner.activity);
            AdInfoEntity entity = AdInfoCache.getAdById(owner.adId);

            // Example: 6 seconds over 3 images gives perPicShowTime 2000. The message with what
            // 2000 arrives after 2000 ms, shows image picIndex and posts itself again until
            // picIndex reaches picCount.
            if (time == owner.perPicShowTime && owner.picIndex != owner.picCount) {
                if (entity != null) {
                    String url = entity.getAdImageUrl()
                            .split(",")[owner.picIndex++];
                    owner.loadImage(entity, url);
                }
                owner.handler.sendEmptyMessageDelayed(owner.perPicShowTime, owner.perPicShowTime);
            } else if (time == owner.perPicShowTime && owner.picIndex == owner.picCount) {
                // 所有图片已显示
            } else if (owner.countingDown && time > 0) {
                // Each tick shows the seconds left and posts time-1 one second later. Starting
                // from 6, the 0 message arrives about 6 s after the image appeared.
                owner.adView.setText(time);
                Logger.info("time:" + time);
                owner.handler.sendEmptyMessageDelayed(time - 1, 1000);
            } else if (time == 0) {
                // Cleared before the listener runs, so isAdActive already returns false inside
                // onFinish.
                owner.countingDown = false;
                // All end-of-ad work, including the show count and the report, runs only when a
                // listener is set.
                if (owner.listener != null) {
                    owner.listener.onFinish();
                    if (entity != null && entity.getIsopenadmaster() == 1) {
                        AdmasterSdk.onExpose(entity.getAdmasterurl());
                    }
                    if (entity != null && entity.getIsopenmiaozheng() == 1) { //秒针监测
                        com.e.a.i.a(owner.activity, entity.getMiaozhengurl());
                    }
                    if (owner.closeWhenDone) {
                        // release removes every pending message, so with auto-close the slide
                        // chain stops here.
                        owner.release();
                    }
                    if (entity != null) {
                        // The show count is incremented and saved before reportAdStats reads the
                        // entity back from the cache by adId.
                        entity.setShowTimes(entity.getShowTimes() + 1);
                        AdInfoCache.getInstance(owner.activity).saveAd(entity);
                        owner.reportAdStats();
                    }
                }
            } else if (time == ImageAdView.MSG_FINISH) {
                // MSG_FINISH comes from showAd when no ad is saved, or from a failed first image
                // load.
                owner.release();
            }
        }
    }
}
