/*
 * Loads a bitmap for a url off the main thread, trying a locally cached file first and falling
 * back to SkinLoadUtil's loader. loadImage starts a new worker thread on each call. notifyCallback
 * is the only route back to the caller, so BitmapCallback methods always run on the main looper.
 */
package com.seltatro.snake.module.share;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.seltatro.snake.helper.clip.BitmapUtil;
import com.seltatro.snake.helper.config.SkinLoadUtil;

public class ImageLoader {

    public static void loadImage(final String url, final BitmapCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Try the cached file first, then fall back to loading the url
                String filepath = null;
                // Any exception while resolving the cache path is logged and treated as a cache
                // miss.
                try {
                    filepath = SkinLoadUtil.getCachedPath(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bitmap bitmap = null;

                if (filepath != null) {
                    // A decode failure, like a null path, leaves bitmap null and sends the request
                    // down the loader path.
                    try {
                        bitmap = BitmapUtil.decodeSampledBitmap(filepath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (bitmap != null) {
                    notifyCallback(callback, true, bitmap);
                } else {
                    // The started event is ignored. Failed and cancelled both map to onFailure, so
                    // the caller cannot tell them apart.
                    SkinLoadUtil.loadImage(url, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            notifyCallback(callback, false, null);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            notifyCallback(callback, true, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            notifyCallback(callback, false, null);
                        }
                    });
                }
            }
        }).start();
    }

    private static void notifyCallback(final BitmapCallback callback, final boolean success, final Bitmap bitmap) {
        // Posting through a main-looper Handler lets the callback touch views whichever thread
        // finished the load. The flag chooses between onLoaded with the bitmap and onFailure with
        // no argument.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onLoaded(bitmap);
                } else {
                    callback.onFailure();
                }
            }
        });
    }


    public interface BitmapCallback {
        void onFailure();

        void onLoaded(Bitmap bitmap);
    }
}
