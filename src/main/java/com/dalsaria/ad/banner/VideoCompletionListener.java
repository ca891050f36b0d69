package com.dalsaria.ad.banner;

import android.media.MediaPlayer;

import com.dalsaria.ad.util.Logger;

/**
 * Completion frees the player; while the countdown runs it ends it at once (the 0 tick), else it
 * removes the overlay through MSG_FINISH.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener { // 当视频播放完成的时候回调

    final VideoAdView owner;

    VideoCompletionListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        owner.adView.videoView.stopPlay();
        owner.adView.videoView.releasePlayer(true);
        Logger.info("clear:onCompletionListener");
        owner.handler.sendEmptyMessage(owner.countingDown ? 0 : VideoAdView.MSG_FINISH);
        Logger.info("onCompletion:");
        mediaPlayer.release();
    }
}
