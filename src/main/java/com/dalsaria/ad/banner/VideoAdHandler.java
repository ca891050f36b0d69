/*
 * Runs a video ad's countdown, where msg.what is the seconds left. 0 ends the ad, and MSG_FINISH
 * (-1) releases the view and notifies the listener. VideoPreparedListener posts the first tick
 * with the rounded video length, and the completion and error listeners post the end codes. Unlike
 * the image handler, the rest of handleMessage runs even when adView is null; the null check only
 * guards focus.
 */
package com.dalsaria.ad.banner;

import android.os.Handler;
import android.os.Message;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.Logger;

class VideoAdHandler extends Handler {
    final VideoAdView owner;

    VideoAdHandler(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.adView != null) //获取焦点
        {
            owner.adView.setFocusable(true);
            owner.adView.requestFocus();
        }
        int time = msg.what;
        AdInfoCache.getInstance(owner.context);
        AdInfoEntity entity = AdInfoCache.getAdById(owner.adId);
        // Each tick writes the seconds left to timeView and posts time-1 a second later. A 6 s
        // video posts 6, 5, …, 1, 0.
        if (time > 0 && owner.countingDown) {
            if (owner.adView != null && owner.adView.timeView != null) {
                owner.adView.timeView.setText(time + "");
            }
            Logger.info("time:" + time);
            owner.handler.sendEmptyMessageDelayed(time - 1, 1000);   //更新view 中秒数的显示
        } else if (time == 0 && owner.countingDown) {
            // As in the image handler, the end-of-ad work and the report run only when a listener
            // is set.
            if (owner.listener != null) {
                owner.listener.onFinish();
                if (owner.adView != null && owner.adView.timeView != null) {
                    owner.adView.timeView.setText(time + "");
                }
                if (entity != null && entity.getIsopenadmaster() == 1) {
                    AdmasterSdk.onExpose(entity.getAdmasterurl());  //视频播放结束，调用AdMaster监测SDK接口
                }
                if (entity != null && entity.getIsopenmiaozheng() == 1) { //秒针监测
                    com.e.a.i.a(owner.context, entity.getMiaozhengurl());
                }
                if (owner.closeWhenDone) {
                    owner.release();
                }
                Logger.info("clear1");
                owner.countingDown = false;
                if (entity != null) {
                    // The incremented show count is saved before reportAdStats reads the entity
                    // back from the cache.
                    entity.setShowTimes(entity.getShowTimes() + 1);
                    AdInfoCache.getInstance(owner.context).saveAd(entity);
                    owner.reportAdStats();
                }
            }
        } else if (time == VideoAdView.MSG_FINISH) {
            // MSG_FINISH comes from showAd with no downloaded ad, from completion before the
            // countdown started, or from a playback error. The listener gets onFinish here too.
            owner.release();
            if (owner.listener != null) {
                owner.listener.onFinish();
            }
        }
    }
}
