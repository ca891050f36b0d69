/*
 * Handles remote-control keys on the image ad overlay. Back is passed to the listener. Center or
 * Enter on a clickable cached ad forwards its click params, records the click and ends the ad.
 * Both key groups are consumed on down and up but act only on ACTION_UP. Other keys return false.
 */
package com.dalsaria.ad.banner;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.ClickParamsValidator;

class ImageAdKeyListener implements View.OnKeyListener {

    final  ImageAdView owner;

    ImageAdKeyListener(ImageAdView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // ImageAdLoadCallback sets lastShowTime when the first image loads. Until then it is 0, so
        // this check does not block.
        if (System.currentTimeMillis() - owner.lastShowTime < 1500) {
            // 广告显示后1.5秒内忽略按键
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (owner.listener != null
                    && KeyEvent.ACTION_UP == event.getAction()) {
                owner.listener.onBackPressed();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Needs a listener and a non-empty adId; showAd sets adId only when a saved ad exists.
            if (owner.listener != null && !TextUtils.isEmpty(owner.adId)
                    && KeyEvent.ACTION_UP == event.getAction()) {
                AdInfoCache.getInstance(owner.activity);
                AdInfoEntity entity = AdInfoCache.getAdById(owner.adId);
                if (entity != null && entity.getClickable() == 1) {  //图片广告可点击并且不为空时进行点击处理
                    if (!TextUtils.isEmpty(entity.getClickparams())) {
                        // params不为空，将参数回调给客户
                        owner.listener.onClick(entity.getClickparams());
                    }
                    // Only a click whose params ClickParamsValidator.validate accepts is counted;
                    // onClick above fires either way.
                    boolean isClick =
                            ClickParamsValidator.validate(owner.activity, entity.getClickparams());
                    if (isClick) {
                        if (entity.getIsopenadmaster() == 1) {
                            AdmasterSdk.onClick(entity.getAdmasterclickurl());
                        }
                        if (entity.getIsopenmiaozheng() == 1) { //秒针监测
                            com.e.a.i.a(owner.activity, entity.getMiaozhengclickurl());
                        }

                        // The incremented click count is saved so the next reportAdStats sends it.
                        entity.setClicktimes(entity.getClicktimes() + 1);
                        AdInfoCache.getInstance(owner.activity).saveAd(entity);

                        // Removing the overlay and sending 0 ends the ad at once through
                        // ImageAdHandler's finish branch, which counts a show and reports it.
                        owner.container.removeView(owner.adView);
                        owner.handler.sendEmptyMessage(0);
                    }
                }
            }
            return true;
        }
        // Unhandled keys return false so the activity and other handlers can process them.
        return false;
    }
}
