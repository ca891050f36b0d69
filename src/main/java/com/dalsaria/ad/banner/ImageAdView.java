/*
 * Shows a saved image ad as a full-screen overlay on the activity's content view. It cycles
 * through the ad's comma-separated images while a seconds countdown runs. showAd adds the
 * AdImageView, picks the saved ad and loads its first image, and also requests a fresh ad list for
 * later. ImageAdLoadCallback, ImageAdHandler and ImageAdKeyListener then share this object's
 * package fields to run the slides, countdown and clicks. After the 0 tick a show is counted and
 * reportAdStats posts the counts.
 */
package com.dalsaria.ad.banner;

import android.app.Activity;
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
import com.dalsaria.ad.view.AdImageView;

import java.util.HashMap;
import java.util.Map;

public class ImageAdView extends AdDisplayBase implements AdEventListener {

    /**
     * Negative code, apart from the 0 and positive codes the countdown uses. ImageAdHandler
     * releases the view when it receives it.
     */
    public static final int MSG_FINISH = -1;

    // 广告时间
    public int totalSeconds = 6;
    /**
     * The activity the overlay is attached to, and the context for the cache, image manager and
     * API client.
     */
    Activity activity;
    ViewGroup container;
    AdImageView adView;
    /**
     * Created at construction, so it runs on the constructing thread's Looper. Every timeline
     * message goes through it.
     */
    Handler handler = new ImageAdHandler(this);
    /**
     * Set only when showAd finds a saved ad. The handler and key listener look the entity up by
     * it.
     */
    String adId;
    long lastShowTime;
    AdEventCallback listener;
    /**
     * Index of the next image to load. showAd loads index 0 and moves it to 1, and ImageAdHandler
     * advances it from there.
     */
    public int picIndex = 0;
    /**
     * Number of comma-separated URLs, set by showAd. picIndex equal to picCount means every image
     * has been shown.
     */
    public int picCount;
    //每个图片显示时间
    public int perPicShowTime;

    /**
     * Kept private so callers must pass an Activity, which the base constructor and the content
     * container need.
     */
    @SuppressWarnings("unused")
    private ImageAdView() {

    }

    public ImageAdView(Activity activity) {
        super(activity);
        this.activity = activity;
        // android.R.id.content is the activity's root content frame, so a MATCH_PARENT overlay
        // covers the whole content area.
        container = (ViewGroup) this.activity.findViewById(android.R.id.content);
    }


    @Override
    public void show() {
        // show always auto-closes at the end of the countdown.
        showAd(true);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        Logger.info("visibility :" + visibility);
        if (adView != null) //获取焦点
        {
            adView.setFocusable(true);
            adView.requestFocus();
        }
    }

    /**
     * Refocuses the overlay as a side effect, then returns whether the countdown is still running.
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
        adView = new AdImageView(activity);
        adView.setVisibilityListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(params);
        container.addView(adView);
        // Blocking descendant focus keeps key events on adView, where ImageAdKeyListener is
        // installed.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // 设置点击事件监听
        adView.setOnKeyListener(new ImageAdKeyListener(this));

        // The ad shown comes from earlier list responses; the request below only refreshes the
        // cache for later displays.
        AdInfoEntity entity = AdInfoCache.getInstance(activity).getSavedAd();

        requestAd();
        if (entity != null) {
            if (entity.getIscloseadtag() == 1) {
                adView.setCloseVisible(true);
            } else {
                adView.setCloseVisible(false);
            }
            adId = entity.getAdId();
            totalSeconds = entity.getSeconds();
            // Example: 6 seconds with "a.jpg,b.jpg,c.jpg" gives picCount 3 and perPicShowTime
            // 6*1000/3 = 2000 ms. Integer division drops remainders, so 5 s over 3 images gives
            // 1666. An empty URL string still splits into one element.
            picCount = entity.getAdImageUrl().split(",").length;
            //每个图片显示时间
            perPicShowTime = totalSeconds * 1000 / picCount;
            Logger.info("picNum:" + picCount + ",perShowTime:" + perPicShowTime);
            // Loads image 0 now; ImageAdHandler loads the rest as slide messages arrive.
            String url = entity.getAdImageUrl().split(",")[picIndex++];
            loadImage(entity, url);
        } else {
            // With no saved ad, MSG_FINISH removes the overlay that was just added.
            handler.sendEmptyMessage(MSG_FINISH);
            if (listener != null) {
                listener.onShow(false);
            }
        }
    }

    void loadImage(final AdInfoEntity entity, String url) {
        // 加载图片
        Logger.debug("url:" + url);
        // The callback starts the timeline on the first success and cancels the ad if a load fails
        // before it starts.
        ImageManager.getInstance(activity).loadImage(adView.imageView, url, new ImageAdLoadCallback(this, entity));
    }

    @Override
    public void requestAd() {
        // 广告数据请求
        Map<String, String> params = new HashMap<String, String>();
        AdApiClient.getInstance(activity).addCommonParams(params);
        // adtype "1" requests image ads, and AdListLoadCallback stores them with type 1.
        params.put("adtype", "1");
        AdApiClient.getInstance(activity).postWithParams(ApiUrls.AD_LIST_URL, ParamsBuilder.buildParams(params),
                new AdListLoadCallback(this));
    }

    @Override
    public void reportAdStats() {
        AdInfoCache.getInstance(activity);
        // getAdById is called after getInstance, which appears to prepare the cache first. Here the
        // result is used without a null check.
        AdInfoEntity entity = AdInfoCache.getAdById(adId);

        Map<String, String> params = new HashMap<String, String>();
        AdApiClient.getInstance(activity).addCommonParams(params);
        // Sends the cached counts, including the show ImageAdHandler just added.
        // AdShowReportCallback then resets or deletes the entry depending on the reply.
        params.put("adid", entity.getAdId());
        params.put("showtimes", "" + entity.getShowTimes());
        params.put("clicktimes", "" + entity.getClicktimes());
        params.put("adtype", "" + entity.getType());
        AdApiClient.getInstance(activity).postWithParams(ApiUrls.AD_REPORT_URL, ParamsBuilder.buildParams(params),
                new AdShowReportCallback(this, entity));
    }

    /**
     * Removes the overlay, drops the pending slide and countdown messages and frees image memory.
     */
    @Override
    void release() {
        handler.removeCallbacksAndMessages(null);
        container.removeView(adView);
        adView.destroy();
        ImageManager.getInstance(activity).trimMemory();
    }
}
