/*
 * Receives each slide image load result for ImageAdView. Only results that arrive while
 * countingDown is false change state. A success starts the countdown and slide chains and reports
 * onShow(true). A failure reports the error, deletes the ad from the cache, posts MSG_FINISH and
 * reports onShow(false). Later results only refocus the view.
 */
package com.dalsaria.ad.banner;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.callback.ImageCallback;
import com.dalsaria.ad.entity.AdInfoEntity;

class ImageAdLoadCallback extends ImageCallback {

    /**
     * The saved ad being shown. A failed load deletes this entity.
     */
    private final AdInfoEntity entity;


    final ImageAdView owner;

    ImageAdLoadCallback(ImageAdView owner, AdInfoEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public void onFailure(int code, String message) {
        if (!owner.countingDown) {
            if (owner.listener != null) {
                owner.listener.onError(code, message);
            }
            //加载图片失败  将缓存清除
            AdInfoCache.getInstance(owner.activity);
            AdInfoCache.deleteAd(entity);
            owner.handler.sendEmptyMessage(ImageAdView.MSG_FINISH);
            if (owner.listener != null) {
                owner.listener.onShow(false);
            }
        }
    }

    @Override
    public void onLoaded(String imageUrl, ImageView imageView, Bitmap bitmap) {
        if (!owner.countingDown) {
            owner.countingDown = true;
            // lastShowTime starts the key guard in ImageAdKeyListener.
            owner.lastShowTime = System.currentTimeMillis();
            // Two chains start here, one keyed by seconds left for the countdown and one keyed by
            // perPicShowTime for slides. ImageAdHandler tells them apart by msg.what.
            owner.handler.sendEmptyMessage(owner.totalSeconds);
            owner.handler.sendEmptyMessageDelayed(owner.perPicShowTime, owner.perPicShowTime);
            if (owner.listener != null) {
                owner.listener.onShow(true);
            }
        }

        if (owner.adView != null) //获取焦点
        {
            owner.adView.setFocusable(true);
            owner.adView.requestFocus();
        }
    }
}
