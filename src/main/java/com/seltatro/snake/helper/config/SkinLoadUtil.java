/*
 * Prefetches skin images into the image loader's disk cache and reads them back as bitmaps.
 * loadSkins and loadUrls issue one load per URL, and each URL ends in exactly one LoadCallback
 * call. It is onSuccess for an empty URL, a disk hit, a completed load or a cancelled load, and
 * onFail when the network is down or retries run out. Retry counts are kept per URL in an instance
 * map that each batch clears, so starting a batch resets the counts of any batch still running on
 * the same instance.
 */
package com.seltatro.snake.helper.config;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltatro.snake.helper.clip.BitmapUtil;
import com.seltatro.snake.helper.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SkinLoadUtil {

    /**
     * Counts retries after the first failure, so a URL gets at most four attempts.
     */
    private static final int MAX_RETRY = 3;

    private static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Disk-only caching puts prefetched images on disk, where isCached and getCachedPath look for
     * them, without filling memory.
     */
    private static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(null)
            .showImageOnFail(null)
            .cacheOnDisk(true)
            .cacheInMemory(false)
            .build();


    public interface LoadCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Failure count per URL. Duplicate URLs share one entry, so their failures add up against a
     * single limit.
     */
    private HashMap<String, Integer> retryCounts = new HashMap<>();

    public int countItems(ArrayList<SkinConfig> skinConfigs) {
        int count = 0;
        for (int i = 0; i < skinConfigs.size(); i++) {
            count += skinConfigs.get(i).countItems();
        }
        return count;
    }

    /**
     * Loads are issued for head, body, tail, food and wreck URLs, the same items countItems
     * counts. Callbacks for empty or cached URLs arrive synchronously during this loop, and the
     * others arrive later from the loader.
     */
    public void loadSkins(ArrayList<SkinConfig> skinConfigs, LoadCallback callback) {
        retryCounts.clear();
        int size = skinConfigs.size();
        for (int i = 0; i < size; i++) {
            SkinConfig skin = skinConfigs.get(i);
            loadUrl(skin.snakeHeadImgUrl, callback);
            loadUrlList(skin.snakeBodyImgUrls, callback);
            loadUrl(skin.snakeTailImgUrl, callback);
            loadUrl(skin.snakeFoodImgUrl, callback);
            loadUrlList(skin.snakeWreckImgUrls, callback);
        }
    }

    public void loadUrls(ArrayList<String> urls, LoadCallback callback) {
        retryCounts.clear();
        int size = urls.size();
        for (int i = 0; i < size; i++) {
            String url = urls.get(i);
            loadUrl(url, callback);
        }
    }

    private void loadUrl(String url, LoadCallback callback) {
        loadUrlWithRetry(url, MAX_RETRY, callback);
    }

    private void loadUrlList(ArrayList<String> urls, LoadCallback callback) {
        for (String url : urls) {
            loadUrl(url, callback);
        }
    }

    private void loadUrlWithRetry(final String url, final int maxRetry, final SkinLoadUtil.LoadCallback callback) {
        // An empty or null URL counts as loaded, which keeps the callback total equal to
        // countItems.
        if (TextUtils.isEmpty(url)) {
            callback.onSuccess();
        } else {
            if (isCached(url)) {
                callback.onSuccess();
            } else {
                class RetryLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
                    final String url;
                    final int retryLimit;
                    final SkinLoadUtil.LoadCallback callback;

                    RetryLoadListener(String url, int retryLimit, SkinLoadUtil.LoadCallback callback) {
                        this.url = url;
                        this.retryLimit = retryLimit;
                        this.callback = callback;
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, android.view.View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, android.view.View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        // With no network, it fails at once without retrying.
                        if (NetworkUtil.isNetworkAvailable()) {
                            if (!retryCounts.containsKey(url)) {
                                retryCounts.put(url, 0);
                            }

                            // With a limit of 3, failures one to three store 1, 2 and 3 and
                            // reload. The fourth failure gives 4 > 3 and calls onFail.
                            int retryCount = retryCounts.get(url) + 1;

                            if (retryCount > retryLimit) {
                                if (failReason != null) {
                                    Log.i("999", "----->SkinLoadUtil onLoadingFailed. url=" + url + " failReason=" + failReason.toString());
                                }
                                callback.onFail();
                            } else {
                                retryCounts.put(url, retryCount);
                                // The reload goes through the cache check again, so a file that
                                // reached the disk in the meantime succeeds without another
                                // request.
                                loadUrlWithRetry(url, retryLimit, callback);
                            }
                        } else {
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
                        callback.onSuccess();
                    }

                    /**
                     * A cancelled load is reported as success, so a batch does not fail on
                     * cancellation.
                     */
                    @Override
                    public void onLoadingCancelled(String imageUri, android.view.View view) {
                        callback.onSuccess();
                    }
                }

                imageLoader.loadImage(url, displayOptions, new RetryLoadListener(url, maxRetry, callback));
            }
        }
    }

    /**
     * Returns null when the disk cache has no existing file for the URL.
     */
    public static String getCachedPath(String url) {
        File diskFile = SkinLoadUtil.imageLoader.getDiskCache().get(url);
        if (diskFile == null || !diskFile.exists()) {
            return null;
        }
        return diskFile.getAbsolutePath();
    }

    private static boolean isCached(String url) {
        File diskFile = SkinLoadUtil.imageLoader.getDiskCache().get(url);
        if (diskFile != null) {
            return diskFile.exists();
        } else {
            return false;
        }
    }

    /**
     * Uses the loader's default options rather than the disk-only options above.
     */
    public static void loadImage(String imgUrl, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        imageLoader.loadImage(imgUrl, listener);
    }

    /**
     * Never fetches from the network. An uncached URL yields BitmapUtil's 20 by 20 blank bitmap,
     * and a cached one is decoded synchronously from its file, blocking the calling thread.
     */
    public static Bitmap loadBitmap(String url) {
        String path = getCachedPath(url);
        if (TextUtils.isEmpty(path)) {
            return BitmapUtil.createBlankBitmap(20, 20);
        } else {
            path = "file://" + path;
            return imageLoader.loadImageSync(path);
        }
    }
}
