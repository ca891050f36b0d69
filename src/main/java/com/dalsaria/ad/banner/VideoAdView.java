/*
 * Plays a downloaded video ad as a full-screen overlay on the activity's content view and counts
 * down its length. showAd adds the AdVideoView, takes the downloaded ad, points the player at its
 * local path and attaches the prepared, completion and error listeners. VideoPreparedListener
 * starts the countdown in VideoAdHandler. At 0 that handler counts a show and calls reportAdStats.
 * Each showAd also requests a fresh video ad list for later displays.
 */
package com.dalsaria.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.ad.AdApiClient;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.ImageManager;
import com.dalsaria.ad.api.ApiUrls;
import com.dalsaria.ad.api.ParamsBuilder;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.listener.AdEventCallback;
import com.dalsaria.ad.listener.AdEventListener;
import com.dalsaria.ad.util.Logger;
import com.dalsaria.ad.view.AdVideoPlayer;
import com.dalsaria.ad.view.AdVideoView;

import java.util.HashMap;
import java.util.Map;

public class VideoAdView extends AdDisplayBase implements AdEventListener {

    /**
     * Negative code, apart from the 0 and positive seconds codes. VideoAdHandler releases the view
     * and calls onFinish when it receives it.
     */
    public static final int MSG_FINISH = -1;
    /**
     * The constructing activity, used for the view, the cache and the API client.
     */
    Context context;
    // 容器
    ViewGroup container;
    // 播放view
    AdVideoView adView;
    // 处理view消息分发
    Handler handler = new VideoAdHandler(this);
    // 广告id
    String adId;
    // 视频播放完成监听
    private MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);
    // 视频播放准备监听
    private MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);
    // 视频播放错误监听
    private MediaPlayer.OnErrorListener errorListener = new VideoErrorListener(this);
    /**
     * Set by VideoPreparedListener when the countdown starts.
     */
    long lastShowTime;
    // 视频播放秒数
    int durationSeconds;
    /**
     * Checked for null before each use in the handler and listeners.
     */
    AdEventCallback listener;


    public VideoAdView(Activity activity) {
        super(activity);
        this.context = activity;
        container = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    @Override
    public void show() {
        // show always auto-closes at the end of the countdown.
        showAd(true);
    }

    public void onPlaybackStopped() {

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (adView != null) //获取焦点
        {
            adView.setFocusable(true);
            adView.requestFocus();
        }
    }

    /**
     * Refocuses the overlay, then returns whether the countdown is still running.
     */
    public boolean isAdActive() {  //获取焦点

        if (adView != null) {
            adView.setFocusable(true);
            adView.requestFocus();
        }
        return countingDown;
    }


    public void setListener(AdEventCallback listener) {
        this.listener = listener;
    }

    @Override
    public void showAd(boolean isAutoClose) {
        closeWhenDone = isAutoClose;
        adView = new AdVideoView(context);
        adView.setVisibilityListener(this);

        // 布局窗口添加
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(params);
        container.addView(adView);

        // 键盘事件监听
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Blocking descendant focus keeps key events on adView, where KeyClickListener is
        // installed.
        adView.setOnKeyListener(new KeyClickListener(this));

        // 视频已经下载完成 播放
        AdInfoEntity entity = AdInfoCache.getInstance(context).getDownloadedAd();

        // adId is set only when a downloaded ad exists; the handler and error listener look the
        // entity up by it.
        if (entity != null) {
            adId = entity.getAdId();
            if (entity.getIscloseadtag() == 1) {  //判断广告是否允许关闭，是否显示 “x”
                adView.setCloseVisible(true);
            } else {
                adView.setCloseVisible(false);
            }
            AdVideoPlayer player = adView.videoView;
            AdApiClient.getInstance(context);
            // For a video ad, the image-URL field holds the video reference, and
            // AdApiClient.getVideoPath turns it into the path given to the player.
            player.setVideoPath(AdApiClient.getVideoPath(entity.getAdImageUrl()));
            // VideoPreparedListener starts the countdown and calls start; the completion and error
            // listeners end the ad.
            adView.videoView.setOnErrorListener(errorListener);
            adView.videoView.setOnPreparedListener(preparedListener);
            adView.videoView.setOnCompletionListener(completionListener);
        } else {
            Logger.info("clear:sendEmptyMessage");
            // With nothing downloaded, MSG_FINISH removes the overlay just added and sends
            // onFinish to the listener.
            handler.sendEmptyMessage(MSG_FINISH);
            if (listener != null) {
                listener.onShow(false);
            }
        }
        // Unlike ImageAdView, the list request is sent after the local ad is set up. It only
        // refreshes the cache for later displays.
        requestAd();
    }

    @Override
    void requestAd() {
        // 广告数据请求
        Map<String, String> params = new HashMap<String, String>();
        AdApiClient.getInstance(context).addCommonParams(params);
        // adtype "2" requests video ads, and the reply goes to AdListCallback.
        params.put("adtype", "2");
        AdApiClient.getInstance(context).postWithParams(ApiUrls.AD_LIST_URL, ParamsBuilder.buildParams(params),
                new AdListCallback(this));
    }

    @Override
    public void reportAdStats() {
        AdInfoCache.getInstance(context);
        // Reads the entity back by adId so the report carries the show count VideoAdHandler just
        // saved.
        AdInfoEntity entity = AdInfoCache.getAdById(adId);
        Map<String, String> params = new HashMap<String, String>();
        AdApiClient.getInstance(context).addCommonParams(params);
        params.put("adid", entity.getAdId());
        params.put("clicktimes", "" + entity.getClicktimes());
        params.put("showtimes", "" + entity.getShowTimes());
        params.put("adtype", "" + entity.getType());
        AdApiClient.getInstance(context).postWithParams(ApiUrls.AD_REPORT_URL, ParamsBuilder.buildParams(params),
                new AdPostCallback(this, entity));
    }

    @Override
    void release() {
        container.removeView(adView);
        adView.destroy();
        ImageManager.getInstance(context).trimMemory();
    }
}
