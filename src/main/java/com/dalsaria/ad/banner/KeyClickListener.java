/*
 * Handles remote-control keys on the shown ad. Keys pressed within 1.5 s of the ad appearing are
 * swallowed, and Back notifies the listener on release. On release, Enter or D-pad centre looks up
 * the cached ad and reports the click; if the click parameters validate, it records trackers,
 * bumps and saves the click count, removes the ad view and posts message 0 to the owner's handler.
 * Other keys return false so the framework keeps handling them.
 */
package com.dalsaria.ad.banner;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.ClickParamsValidator;

/**
 * 按键点击事件管理类
 *
 */
class KeyClickListener implements View.OnKeyListener {
    final VideoAdView owner;

    KeyClickListener(VideoAdView videoAdView) {
        this.owner = videoAdView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean flag = true;
        //广告弹出1.5秒内不响应按键，避免误触
        if (System.currentTimeMillis() - owner.lastShowTime < 1500L) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both the press and the release of Back are consumed, but only the release reaches
            // the listener, so it fires once per press.
            if (owner.listener != null && KeyEvent.ACTION_UP == event.getAction()) {
                owner.listener.onBackPressed();
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (owner.listener == null || TextUtils.isEmpty(owner.adId) || KeyEvent.ACTION_UP != event.getAction()) {
                return true;
            }
            // 广告被点击一次，计数自增1
            AdInfoEntity entity = AdInfoCache.getInstance(owner.context).getAdById(owner.adId);
            // An ad missing from the cache, or one whose clickable value is not 1, consumes the
            // key with no other effect.
            if (entity != null && entity.getClickable() == 1) {
                // The listener hears of the click before validation, so it fires even when the
                // parameters fail and nothing else happens.
                owner.listener.onClick(entity.getClickparams());
                if (ClickParamsValidator.validate(owner.context, entity.getClickparams())) {
                    // 上报点击到Admaster
                    if (entity.getIsopenadmaster() == 1) {
                        AdmasterSdk.onClick(entity.getAdmasterclickurl());
                    }
                    // 上报第三方检测点击
                    if (entity.getIsopenmiaozheng() == 1) {
                        com.e.a.i.a(owner.context, entity.getMiaozhengclickurl());
                    }
                    // The increased count is saved to the cache; AdPostCallback zeroes it again
                    // after a report answered "available".
                    entity.setClicktimes(entity.getClicktimes() + 1);
                    AdInfoCache.getInstance(owner.context).saveAd(entity);
                    owner.container.removeView(owner.adView);
                    owner.handler.sendEmptyMessage(0);
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }
}
