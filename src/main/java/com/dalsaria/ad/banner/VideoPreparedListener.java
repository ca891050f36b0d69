/*
 * Once the video is prepared, it rounds the length to whole seconds and starts VideoAdHandler's
 * countdown from that value. It then marks the ad as showing and starts playback.
 */
package com.dalsaria.ad.banner;

import android.media.MediaPlayer;

import com.dalsaria.ad.util.Logger;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener { // 视频播放准备就绪时候回调

    final VideoAdView owner;

    VideoPreparedListener(VideoAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Logger.info("onPrepared: length:" + mediaPlayer.getDuration());
        // Example: 6400 ms gives 6 s and 6600 ms gives 7 s, while exactly 500 ms left stays down,
        // so 6500 ms gives 6.
        owner.durationSeconds = (mediaPlayer.getDuration() / 1000);
        // 余数超过500ms时向上取整
        if (mediaPlayer.getDuration() % 1000 > 500) {
            owner.durationSeconds++;
        }
        owner.handler.sendEmptyMessage(owner.durationSeconds);
        owner.countingDown = true;
        owner.lastShowTime = System.currentTimeMillis();
        if (owner.listener != null) {
            // onShow(true) is sent before start is called on the player.
            owner.listener.onShow(true);
        }
        mediaPlayer.start();//开始播放
    }
}
