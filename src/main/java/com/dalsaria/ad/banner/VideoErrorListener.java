/*
 * Ends a video ad when playback fails. It stops and frees the player, clears countingDown and
 * posts MSG_FINISH so VideoAdHandler removes the overlay and calls onFinish. If an ad id is known,
 * it also drops the failing ad from the cache. Returning true tells MediaPlayer the error was
 * handled, so the completion listener is not called afterwards.
 */
package com.dalsaria.ad.banner;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.util.Logger;

class VideoErrorListener implements MediaPlayer.OnErrorListener { // 出错时候回调

    final  VideoAdView owner;

    VideoErrorListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

        owner.adView.videoView.pause();
        owner.adView.videoView.stopPlay();
        owner.adView.videoView.releasePlayer(true);
        // Cleared before the check below, so MSG_FINISH is always posted and later countdown ticks
        // match no branch in VideoAdHandler.
        owner.countingDown = false;
        Logger.info("clear:mOnErrorListener");
        Logger.info("onError: what:" + what + ",extra:" + extra);
        if (!owner.countingDown) {
            owner.handler.sendEmptyMessage(VideoAdView.MSG_FINISH);
        }

        if (!TextUtils.isEmpty(owner.adId)) {
            AdInfoCache.getInstance(owner.context);
            // Deletes the ad that failed to play from the cache.
            AdInfoCache.deleteAdById(owner.adId);
        }
        return true;
    }
}
